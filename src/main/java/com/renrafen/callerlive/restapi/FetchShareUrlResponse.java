/*
 * Gson-filled invite reply; the link sits in data.url, and data is null if absent.
 */
package com.renrafen.callerlive.restapi;

public class FetchShareUrlResponse {

    public String status;
    public Data data;

    public static class Data {
        public String url;
    }
}
