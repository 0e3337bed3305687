/*
 * Gson deserializer that turns a JSON array of service entries into a List of Service. It takes
 * each expiry from the expires_at string and each name from the nested service object. It first
 * collects every element as a JsonObject, then builds the Services in array order. One bad date
 * aborts the whole list.
 */
package bridavex.com.clientapisdk.user.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import bridavex.com.clientapisdk.user.entities.Service;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ServiceListDeserializer implements JsonDeserializer {

    public List<Service> parseServices(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) {
        final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        // A new formatter is made on each call, so no instance is shared between calls. With no
        // time zone set, text is read in the JVM default zone.
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);

        final JsonArray jsonArray = json.getAsJsonArray();
        List<JsonObject> jsonObjects = new ArrayList<>();
        for (JsonElement jsonElement : jsonArray) {
            // Throws IllegalStateException if any element is not an object, before any date is
            // parsed.
            jsonObjects.add(jsonElement.getAsJsonObject());
        }

        final List<Service> services = new ArrayList<>();
        for (JsonObject it : jsonObjects) {
            final Date expirationDate;
            try {
                expirationDate = sdf.parse(it.get("expires_at").getAsString());
            } catch (ParseException e) {
                // The throw keyword only satisfies the compiler, because sneakyThrow throws before
                // it could return.
                throw sneakyThrow(e);
            }
            final String name = it.get("service").getAsJsonObject().get("name").getAsString();
            services.add(new Service(name, expirationDate));
        }

        return services;
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type,
                              JsonDeserializationContext jsonDeserializationContext) {
        return parseServices(jsonElement, type, jsonDeserializationContext);
    }

    // Rethrows a checked exception unchanged, without declaring or wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
