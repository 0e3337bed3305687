/*
 * Shows or hides the soft keyboard through InputMethodManager; both calls do nothing when the
 * service lookup returns null.
 */
package com.cyderel.bullguardvpn.general.utilities.extensions

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

fun View.showKeyboard() {
    requestFocus()
    ContextCompat.getSystemService(context, InputMethodManager::class.java)
        ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun Activity.hideKeyboard() {
    val inputMethodManager =
        ContextCompat.getSystemService(this, InputMethodManager::class.java)
    // With nothing focused, an unattached new View is used, whose windowToken is null.
    val view = currentFocus ?: View(this)

    inputMethodManager
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}
