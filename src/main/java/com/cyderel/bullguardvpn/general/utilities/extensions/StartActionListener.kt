/*
 * Adapts a lambda to b_2.a_2; a() runs it.
 */
package com.cyderel.bullguardvpn.general.utilities.extensions

import com.a.a.a.b_2

internal class StartActionListener(
    private val action: () -> Unit
) : b_2.a_2 {

    override fun a() {
        action()
    }
}
