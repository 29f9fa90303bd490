/*
 * Builds the JSON body of the tag upload, adding the app package and the locale to the number and
 * tag; Gson writes the field names as keys.
 */
package com.renrafen.callerlive.restapi;

import android.content.Context;

import java.util.Locale;

/**
 * Body of the tag upload: the number, the tag the user chose and where it comes from.
 */
public class TagRequest {

    private String phone_number;
    private String tag;
    private String package_name;
    private String language;
    private String country;

    public static TagRequest createTagRequest(Context context, String phoneNumber, String tag) {
        TagRequest request = new TagRequest();
        request.phone_number = phoneNumber;
        request.tag = tag;
        request.package_name = context.getPackageName();
        Locale locale = context.getResources().getConfiguration().locale;
        // Both parts come from the configuration locale, for example "en" and "US" for English
        // (United States).
        request.language = locale.getLanguage();
        request.country = locale.getCountry();
        return request;
    }
}
