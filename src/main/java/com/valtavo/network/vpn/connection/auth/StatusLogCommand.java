package com.valtavo.network.vpn.connection.auth;

import com.valtavo.network.general.status.connection.ConnectionStatusDispatcher;
import com.valtavo.network.general.utilities.ConnectionStateParser;

import kotlin.text.Regex;

import java.util.List;

public final class StatusLogCommand implements CommandHandler {

    private final boolean enabled;

    public StatusLogCommand(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String[] handle(final String command) {
        // When enabled, state lines are ignored.
        if (!enabled) {
            final List<String> linesep = new Regex(",").split(command, 3);
            // The second comma field holds the state; fewer than two fields throws.
            ConnectionStatusDispatcher.dispatchStatus(ConnectionStateParser.parseState(linesep.get(1)));
        }
        return new String[0];
    }

}
