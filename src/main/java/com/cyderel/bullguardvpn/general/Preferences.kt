/*
 * Exposes named settings as delegated properties, each with a key string and a default value, plus
 * a reset for two of them.
 */
package com.cyderel.bullguardvpn.general

import android.content.Context
import b.a.a.a
import b.a.a.c_2

class Preferences(context: Context) : c_2(context) {
    var isTCPEnabled by a("isTCPEnabled", false)
    var isAutoConnectWifi by a("isAutoConnectWifi", false)
    var isAutoConnectCellular by a("isAutoConnectCellular", false)

    var lastRenewalDialogShownTimeStamp by a("renewalDialogLastShown", 0L)
    /**
     * The timestamp default is evaluated once, when Preferences is constructed, not when the value
     * is read.
     */
    var userServicesTimestamp by a("userServicesTimestamp", System.currentTimeMillis())
    var serverBundlesTimestamp by a("serverBundlesTimestamp", System.currentTimeMillis())
    var shouldAnimateSelectionSheet by a("shouldAnimateBottomSheet", true)

    /**
     * Sets both values back to the defaults declared above and leaves every other setting
     * unchanged.
     */
    fun reset() {
        shouldAnimateSelectionSheet = true
        lastRenewalDialogShownTimeStamp = 0L
    }
}
