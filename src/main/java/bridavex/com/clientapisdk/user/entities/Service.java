/*
 * Immutable record of a service name and its expiry Date. ServiceListDeserializer builds it from
 * expires_at and the nested service name.
 */
package bridavex.com.clientapisdk.user.entities;

import java.util.Date;

public final class Service {
    private final String name;
    private final Date expirationDate;

    public Service(String name, Date expirationDate) {
        this.name = name;
        this.expirationDate = expirationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public String getName() {
        return name;
    }
}
