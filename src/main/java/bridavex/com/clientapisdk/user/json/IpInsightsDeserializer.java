/*
 * Gson deserializer that builds IpInsights from a JSON object. It reads ip and protected directly
 * from the object and reads the coordinates and text fields through ClientUtilsKt helpers. The
 * JSON key protected feeds the isProtected constructor argument. deserialize only delegates to
 * parseIpInsights.
 */
package bridavex.com.clientapisdk.user.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import bridavex.com.clientapisdk.general.ClientUtilsKt;
import bridavex.com.clientapisdk.ip.entities.IpInsights;

import java.lang.reflect.Type;

public final class IpInsightsDeserializer implements JsonDeserializer {

    public IpInsights parseIpInsights(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context) {
        // A missing ip key makes get return null, so getAsString throws and the whole parse fails.
        final String ip = json.getAsJsonObject().get("ip").getAsString();

        // The helper gives 0 for a missing or unreadable coordinate, so these are never null.
        final Integer longitude = ClientUtilsKt.getIntSafely(json.getAsJsonObject(), "longitude");
        final Integer latitude = ClientUtilsKt.getIntSafely(json.getAsJsonObject(), "latitude");

        final String countryCode = ClientUtilsKt.getStringSafely(json.getAsJsonObject(), "country_code");

        final String country = ClientUtilsKt.getStringSafely(json.getAsJsonObject(), "country");

        final String city = ClientUtilsKt.getStringSafely(json.getAsJsonObject(), "city");
        final String isp = ClientUtilsKt.getStringSafely(json.getAsJsonObject(), "isp");

        // A missing key throws just as for ip. A string value goes through Boolean.parseBoolean,
        // so "true" gives true and any other text gives false.
        final boolean protectedIp = json.getAsJsonObject().get("protected").getAsBoolean();

        // The constructor takes country before countryCode and longitude before latitude, which is
        // not the order the values are read above, so keep the arguments aligned.
        return new IpInsights(ip, country, countryCode, city, isp, protectedIp,
                longitude, latitude);
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type,
                              JsonDeserializationContext jsonDeserializationContext) {
        return parseIpInsights(jsonElement, type, jsonDeserializationContext);
    }
}
