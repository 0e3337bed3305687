/*
 * Immutable results of an IP lookup: the address, country, country code, city, ISP, a protected
 * flag and whole-degree coordinates that may be null. All values are set once in the constructor.
 * getLocation turns the two nullable coordinates into a Location, putting 0 in place of any
 * missing one.
 */
package bridavex.com.clientapisdk.ip.entities;

import com.google.gson.annotations.SerializedName;

import bridavex.com.clientapisdk.servers.entities.Location;

public final class IpInsights {
    private final String ip;
    private final String country;
    /**
     * The annotation maps the JSON key country_code onto this field when Gson fills the object by
     * reflection.
     */
    @SerializedName("country_code") private final String countryCode;
    private final String city;
    private final String isp;
    /**
     * IpInsightsDeserializer fills this from the JSON key protected, not isProtected.
     */
    private final boolean isProtected;
    /**
     * Integer rather than int, so a missing coordinate can stay null here, unlike in getLocation.
     */
    private final Integer longitude;
    private final Integer latitude;

    public IpInsights(String ip, String country, String countryCode, String city,
                      String isp, boolean isProtected, Integer longitude, Integer latitude) {
        this.ip = ip;
        this.country = country;
        this.countryCode = countryCode;
        this.city = city;
        this.isp = isp;
        this.isProtected = isProtected;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIp() {
        return ip;
    }

    public String getIsp() {
        return isp;
    }

    public Integer getLatitude() {
        return latitude;
    }

    /**
     * A missing coordinate becomes 0. For example, longitude null and latitude 52 give Location(52,
     * 0), so a real 0 looks the same as a missing one.
     */
    public Location getLocation() {
        final int NULL_LAT_LON = 0;
        return new Location(
                latitude != null ? latitude : NULL_LAT_LON,
                longitude != null ? longitude : NULL_LAT_LON
        );
    }

    /**
     * Returns the raw value, which may be null; getLocation gives a non-null pair.
     */
    public Integer getLongitude() {
        return longitude;
    }

    public boolean isProtected() {
        return isProtected;
    }
}
