/*
 * Handles one command line and returns the lines to reply with.
 */
package com.valtavo.network.vpn.connection.auth;

import java.net.UnknownHostException;

public interface CommandHandler {

    String[] handle(String command) throws UnknownHostException;

}
