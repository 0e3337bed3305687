/*
 * Parses an "in,out" byte-count line into two longs and reports them to the traffic monitor, with
 * no reply.
 */
package com.valtavo.network.vpn.connection.auth;

import com.valtavo.network.general.status.traffic.TrafficMonitor;

public final class ByteCountCommand implements CommandHandler {

    @Override
    public String[] handle(final String command) {
        // Example: "1200,340" gives comma 4, bytesIn 1200, bytesOut 340; a line without a comma
        // makes substring throw.
        final int commaPosition = command.indexOf(',');

        final long bytesIn = Long.parseLong(command.substring(0, commaPosition));
        final long bytesOut = Long.parseLong(command.substring(commaPosition + 1));

        TrafficMonitor.reportTraffic(bytesIn, bytesOut);
        return new String[0];
    }

}
