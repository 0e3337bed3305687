/*
 * Holds an IPv4 address with a prefix length, converting between dotted-quad strings, 32-bit
 * values kept in a Long, and dotted masks. applyNetworkMask rewrites the address to its network
 * address, and toString renders it in CIDR form.
 */
package com.valtavo.network.general.entities

import java.util.Locale

class Ipv4Subnet {
    var ip: String
        private set
    var prefixLength = 0

    constructor(ip: String, mask: String) {
        this.ip = ip
        prefixLength = maskToPrefix(mask)
    }

    constructor(ip: String, prefixLength: Int) {
        this.ip = ip
        this.prefixLength = prefixLength
    }

    val addressValue: Long
        get() = ipToLong(ip)

    // Clears the host bits of the address; returns true if the address changed.
    fun applyNetworkMask(): Boolean {
        val value = ipToLong(ip)
        val masked =
            value and (0xFFFFFFFFL shl (32 - prefixLength))
        if (masked == value) {
            return false
        } else {
            ip = String.format(
                Locale.US, "%d.%d.%d.%d",
                (masked and 0xFFFFFFL.inv() shr 24),
                (masked and 0x00FF0000L shr 16),
                (masked and 0x0000FF00L) shr 8,
                (masked and 0x000000FFL)
            )
            return true
        }
    }

    override fun toString(): String {
        return String.format(Locale.ENGLISH, "%s/%d", ip, prefixLength)
    }

    companion object {
        @JvmStatic
        fun maskToPrefix(mask: String): Int {
            var test = ipToLong(mask) + 0x100000000L
            var count = 0

            while (test and 1L == 0L) {
                count++
                test = test shr 1
            }

            if (test != 0x1FFFFFFFFL shr count) {
                return 32
            }

            return 32 - count
        }

        fun ipToLong(ipAddress: String): Long {
            val ip = ipAddress.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

            var result: Long = 0
            result += ip[0].toLong() shl 24
            result += ip[1].toInt() shl 16
            result += ip[2].toInt() shl 8
            result += ip[3].toInt()

            return result
        }
    }
}
