package com.cyderel.bullguardvpn.general.utilities.providers

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Extension of the Android [FileProvider] class.
 */
class FileUriProvider : FileProvider() {

    /**
     * The authority is the package name plus ".provider". getUriForFile throws if no provider
     * declares that authority or the file is outside its configured paths.
     */
    companion object Factory {
        /**
         * Allows the creation of uri for a target file.
         *
         * @param context context used for the uri creation.
         * @param file {@link File} the path of the file to be shared.
         *
         * @return uri of the file.
         */
        fun createUri(context: Context, file: File): Uri =
            getUriForFile(context, "${context.applicationContext.packageName}.provider", file)
    }
}
