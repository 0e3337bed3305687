/*
 * Turns connection statuses and traffic amounts into localized display strings from app resources.
 * Status text is a fixed lookup per status. Traffic is scaled to the largest unit up to giga and
 * formatted with the matching unit string.
 */
package com.valtavo.network.general.utilities;

import android.content.Context;
import android.content.res.Resources;

import com.valtavo.network.R;
import com.valtavo.network.general.entities.OpenVPNConnectionStatus;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

public final class StatusFormatter {

    public static final StatusFormatter INSTANCE = new StatusFormatter();

    private StatusFormatter() {
    }

    public static String getStatusText(Context context, OpenVPNConnectionStatus connectionStatus) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(connectionStatus, "connectionStatus");
        String statusText;
        // Each listed status maps to one string. The default branch throws for any enum value not
        // listed here, so every new status needs its own case.
        switch (connectionStatus) {
            case START:
                statusText = context.getString(R.string.building_configration);
                break;
            case CONNECTED:
                statusText = context.getString(R.string.state_connected);
                break;
            case CONNECTING_NO_SERVER_REPLY_YET:
                statusText = context.getString(R.string.state_waitconnectretry);
                break;
            case NOT_CONNECTED:
                statusText = context.getString(R.string.state_not_connected);
                break;
            case CONNECTING_SERVER_REPLIED:
                statusText = context.getString(R.string.state_assign_ip);
                break;
            case NO_NETWORK:
                statusText = context.getString(R.string.state_nonetwork);
                break;
            case AUTH_FAILED:
                statusText = context.getString(R.string.state_auth_failed);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return statusText;
    }

    public static String formatTraffic(long volume, boolean bits, Resources res) {
        Intrinsics.checkParameterIsNotNull(res, "res");
        // Bit rates use decimal steps of 1000, and byte volumes use binary steps of 1024.
        int unit = bits ? 1000 : 1024;
        // Shifting left by 3 multiplies by 8, which turns bytes into bits.
        double volumeBits = bits ? (volume << 3) : volume;

        // The logarithm in base unit gives the unit exponent. For example, 1500 bytes gives a log
        // of about 1.05, so exp is 1 and the value shown is 1500/1024 ≈ 1.46 kilobytes.
        double log = Math.log(volumeBits) / Math.log(unit);
        // Clamped to 0..3, so amounts of a tera unit or more stay in giga: 2 TiB of bytes shows as
        // 2048 GB. For zero, log is negative infinity, the int cast gives Integer.MIN_VALUE and
        // the clamp makes it 0.
        int exp = Math.max(0, Math.min((int) log, 3));
        float volumeAdjusted = (float) (volumeBits / Math.pow(unit, exp));

        int stringId;
        Object[] args;
        // Bit amounts use per-second rate strings, while byte amounts use plain volume strings. In
        // both switches, exp 3 falls to the default branch.
        if (bits) {
            switch (exp) {
                case 0:
                    stringId = R.string.bits_per_second;
                    args = new Object[]{volumeAdjusted};
                    break;
                case 1:
                    stringId = R.string.kbits_per_second;
                    args = new Object[]{volumeAdjusted};
                    break;
                case 2:
                    stringId = R.string.mbits_per_second;
                    args = new Object[]{volumeAdjusted};
                    break;
                default:
                    stringId = R.string.gbits_per_second;
                    args = new Object[]{volumeAdjusted};
                    break;
            }
        } else {
            switch (exp) {
                case 0:
                    stringId = R.string.volume_byte;
                    args = new Object[]{volumeAdjusted};
                    break;
                case 1:
                    stringId = R.string.volume_kbyte;
                    args = new Object[]{volumeAdjusted};
                    break;
                case 2:
                    stringId = R.string.volume_mbyte;
                    args = new Object[]{volumeAdjusted};
                    break;
                default:
                    stringId = R.string.volume_gbyte;
                    args = new Object[]{volumeAdjusted};
                    break;
            }
        }

        // The scaled float is the only format argument passed to the chosen resource string.
        return res.getString(stringId, args);
    }
}
