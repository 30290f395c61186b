/*
 * Value object that is built once through its constructor and only read afterwards. There are no
 * setters, so each field keeps the string it was given, and any field is null if the caller passed
 * null.
 */
package com.jalmevan.appstore.nb.classes;

/**
 * Holds the IP lookup result. Every field, including latitude and longitude, is kept as a string.
 */
public class IpLocation {
    public String getMetro_code() {
        return metro_code;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getZip_code() {
        return zip_code;
    }

    public String getCity() {
        return city;
    }

    public String getRegion_name() {
        return region_name;
    }

    public String getRegion_code() {
        return region_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getIp() {
        return ip;
    }

    public String getTime_zone() {
        return time_zone;
    }

    /**
     * All eleven fields share one declaration placed after the getters, and only the constructor
     * assigns them.
     */
    private String  ip,country_code,country_name,region_code,region_name,city,zip_code,time_zone,latitude,longitude,metro_code;


    /**
     * Argument order follows the field list: ip, country, region, city, zip, time zone,
     * coordinates, metro code.
     */
    public IpLocation(String ip, String country_code, String country_name, String region_code, String region_name, String city, String zip_code, String time_zone, String latitude, String longitude, String metro_code) {
        this.ip = ip;
        this.country_code = country_code;
        this.country_name = country_name;
        // The assignments do not follow parameter order (region_name before region_code, time_zone
        // last). Each field still takes the parameter of its own name, so the result matches the
        // argument order.
        this.region_name = region_name;
    this.region_code=region_code;
        this.city = city;
        this.zip_code = zip_code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.metro_code = metro_code;
        this.time_zone =time_zone;
    }
}
