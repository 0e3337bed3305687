package com.cyderel.bullguardvpn.general.components

import android.text.TextUtils
import java.io.InputStream

/**
 * Turns the log file (one entry per line) into HTML for the activity log: each line escaped, lines
 * joined with line breaks.
 */
class LogParser(private val inputStream: InputStream) {

    fun parse(): String = inputStream.bufferedReader().use { reader ->
        reader.readLines().joinToString("<br>") { TextUtils.htmlEncode(it) }
    }
}
