/*
 * Turns the second comma field of a state line into a connection state and dispatches it, unless
 * the handler was built for shutdown.
 */
package com.valtavo.network.vpn.connection.auth;

import com.valtavo.network.general.status.connection.ConnectionStatusDispatcher;
import com.valtavo.network.general.utilities.ConnectionStateParser;

import kotlin.text.Regex;

import java.util.List;

public final class StatusLogCommand implements CommandHandler {

    private final boolean shuttingDown;

    public StatusLogCommand(boolean shuttingDown) {
        this.shuttingDown = shuttingDown;
    }

    @Override
    public String[] handle(final String command) {
        // While shutting down, state lines are ignored.
        if (!shuttingDown) {
            // Example: "170,CONNECTED,SUCCESS,..." gives fields[1] = "CONNECTED"; a line with no
            // comma makes get(1) throw.
            final List<String> fields = new Regex(",").split(command, 3);
            ConnectionStatusDispatcher.dispatchStatus(ConnectionStateParser.parseState(fields.get(1)));
        }
        return new String[0];
    }

}
