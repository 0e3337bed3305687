/*
 * Wraps a lambda as a Runnable for fadeIn's withStartAction.
 */
package com.cyderel.bullguardvpn.general.utilities.extensions

internal class RunnableAction(
    private val action: () -> Unit
) : Runnable {

    override fun run() {
        action()
    }
}
