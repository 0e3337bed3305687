/*
 * Adapts a lambda to b_2.b_3; a() runs it.
 */
package com.cyderel.bullguardvpn.general.utilities.extensions

import com.a.a.a.b_2

internal class EndActionListener(
    private val action: () -> Unit
) : b_2.b_3 {

    override fun a() {
        action()
    }
}
