/*
 * Loads X.509 certificates from PEM text holding one or more certificates, or from a file path,
 * depending on whether VpnProfile.isPemContent accepts the string.
 */
package com.valtavo.network.general.utilities

import com.valtavo.network.VpnProfile
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.Vector

object CertificateLoader {

    @JvmStatic
    @Throws(FileNotFoundException::class, CertificateException::class)
    fun loadCertificates(certificateName: String): Array<Certificate> {
        var inStream: InputStream? = null

        val cf = CertificateFactory.getInstance("X.509")
        val certs = Vector<Certificate>()

        if (VpnProfile.isPemContent(certificateName)) {
            var index = certificateName.indexOf("-----BEGIN CERTIFICATE-----", 0)
            do {
                // When no marker is found, index is -1, so parsing starts at the beginning of the
                // string.
                index = maxOf(0, index)
                val cut = certificateName.substring(index)
                inStream = ByteArrayInputStream(cut.toByteArray())
                // Each cut runs from a marker to the end of the text, and the factory reads only
                // the first certificate in it.
                certs.add(cf.generateCertificate(inStream))
                index = certificateName.indexOf("-----BEGIN CERTIFICATE-----", index + 1)
            } while (index > 0)
            return certs.toTypedArray()
        } else {
            inStream = FileInputStream(certificateName)
            val cert = cf.generateCertificate(inStream)
            return Array(1) {cert}
        }
    }
}
