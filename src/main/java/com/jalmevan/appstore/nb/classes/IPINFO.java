/*
 * Gson fills status from the JSON field of the same name, and any other fields in the answer are
 * ignored.
 */
package com.jalmevan.appstore.nb.classes;

/**
 * The answer of the IP lookup (ip-api JSON), mapped by Gson. Only the status is read.
 */
public class IPINFO {
    private String status;

    public String getStatus() {
        return status;
    }
}
