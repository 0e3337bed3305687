/*
 * Gson deserializer that turns a JSON array into a List of ServerBundle. It hands each element
 * back to the Gson context, so each ServerBundle is parsed by whatever adapter that context uses
 * for the type. deserialize only delegates to parseServerBundles.
 */
package bridavex.com.clientapisdk.servers.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import bridavex.com.clientapisdk.servers.entities.ServerBundle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ServerBundleListDeserializer implements JsonDeserializer {

    public List<ServerBundle> parseServerBundles(JsonElement json, Type typeOfT,
                                                 JsonDeserializationContext context) {
        // Throws IllegalStateException if the top-level element is not an array. An empty array
        // gives an empty list, and the list keeps the array's order.
        final JsonArray servers = json.getAsJsonArray();
        final List<ServerBundle> serverBundles = new ArrayList<>();

        for (JsonElement server : servers) {
            serverBundles.add((ServerBundle) context.deserialize(server, ServerBundle.class));
        }

        return serverBundles;
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type,
                              JsonDeserializationContext jsonDeserializationContext) {
        return parseServerBundles(jsonElement, type, jsonDeserializationContext);
    }
}
