/*
 * Forwards each LiveData value, null included, to the callback given by observe.
 */
package com.cyderel.bullguardvpn.general.utilities.extensions

import androidx.lifecycle.Observer

internal class LiveDataObserver<T>(
    private val callback: (T?) -> Unit
) : Observer<T> {

    override fun onChanged(value: T?) {
        callback(value)
    }
}
