/*
 * Shows a modal alert telling the user their session has expired, with one OK button whose shared
 * listener only dismisses the dialog.
 */
package com.cyderel.bullguardvpn.general.dialog

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.cyderel.bullguardvpn.R

object ExpiredSessionDialog {

    fun showExpiredSessionDialog(context: Context) {
        AlertDialog.Builder(context, R.style.DialogTheme)
                .setTitle(R.string.expired_session_dialog_title)
                .setMessage(R.string.expired_session_dialog_description)
                .setPositiveButton(R.string.Ok, DismissClickListener)
                .show()
    }


    /**
     * Holds no state, so one shared instance serves every dialog this object shows.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }
}
