package com.cyderel.bullguardvpn.general.utilities

import java.net.URLEncoder

object TrackingUrls {

    /**
     * All three links share host and affiliate parameters, so a change to the shared part must be
     * made in each. The e-mail address is URL-encoded, so a "+" or "&" in it stays part of it.
     */
    fun getInstallTrackingUrl(locale: String, email: String): String {
        return "https://www.vendor.example/bg/tracking.aspx?" +
            "subaffiliate=appbutton&buyaffiliate=VPNMob1" +
            "&email=${URLEncoder.encode(email, "UTF-8")}&clicktype=1&apptype=2" +
            "&language=$locale&installedpid=43&mvtlink=purl-bgvpninapp"
    }

    /**
     * The url parameter comes last and carries its own address.
     */
    fun getSupportTrackingUrl(locale: String, email: String): String {
        return "https://www.vendor.example/bg/tracking.aspx?" +
            "affiliate=vendor&subaffiliate=appbutton&buyaffiliate=VPNMob1" +
            "&email=${URLEncoder.encode(email, "UTF-8")}&clicktype=3&apptype=1" +
            "&language=$locale&installedpid=43&apptype2=3&" +
            "url=https://www.vendor.example/support.aspx"
    }

    fun getBuyTrackingUrl(locale: String): String {
        return "https://www.vendor.example/bg/tracking.aspx?" +
            "affiliate=vendor&subaffiliate=appbutton&buyaffiliate=VPNMob1" +
            "&clicktype=4&apptype=1" +
            "&language=$locale&installedpid=43&apptype2=3"
    }
}
