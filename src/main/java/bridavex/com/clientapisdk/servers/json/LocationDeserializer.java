/*
 * Gson deserializer that reads the integer latitude and longitude keys of a JSON object and builds
 * a Location from them; deserialize only delegates to parseLocation.
 */
package bridavex.com.clientapisdk.servers.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import bridavex.com.clientapisdk.servers.entities.Location;

import java.lang.reflect.Type;

public final class LocationDeserializer implements JsonDeserializer {

    public Location parseLocation(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Throws if the element is not an object. A missing key makes get return null, so getAsInt
        // then throws a NullPointerException. getAsInt truncates a fraction, so 52.7 becomes 52.
        final int latitude = json.getAsJsonObject().get("latitude").getAsInt();
        final int longitude = json.getAsJsonObject().get("longitude").getAsInt();

        // Location is built with latitude first, as in IpInsights.getLocation.
        return new Location(latitude, longitude);
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type,
                              JsonDeserializationContext jsonDeserializationContext) {
        return parseLocation(jsonElement, type, jsonDeserializationContext);
    }
}
