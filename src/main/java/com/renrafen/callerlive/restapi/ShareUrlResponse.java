/*
 * Holds a reply's status text, its errno number and, under data, a url.
 */
package com.renrafen.callerlive.restapi;

public class ShareUrlResponse {

    public String status;
    public int errno;
    public Data data;

    public static class Data {
        public String url;
    }
}
