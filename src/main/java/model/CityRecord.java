package model;

/**
 * A place weather is shown for: its name, where it lies and the key its weather is cached under
 * (built from the coordinates by GeoUtils.toLocationKey).
 */
public class CityRecord {
    private String locationKey;
    private String name;
    private String latitude;
    private String longitude;
    private String countryId;
    private String countryName;
    private String region;

    public String getCityKey() {
        return locationKey;
    }

    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }

    public void setKey(String key) {
        setLocationKey(key);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountry() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /** The state or province one search service names administrative area is the region. */
    public void setAdministrativeArea(String administrativeArea) {
        setRegion(administrativeArea);
    }
}
