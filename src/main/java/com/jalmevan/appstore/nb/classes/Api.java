/*
 * Declares Retrofit GET calls that fetch a caller-given URL and parse the body into IPINFO or
 * IpLocation.
 */
package com.jalmevan.appstore.nb.classes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface Api {

    String BASE_URL = "http://ip-api.com/";

    @GET
    Call<IPINFO> getIPINFO(@Url String url);

    @GET
    Call<IpLocation> getIpLocation(@Url String url);
}
