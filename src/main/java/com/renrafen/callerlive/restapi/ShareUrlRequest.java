/*
 * Builds the JSON body of the share-link request from a theme, a start-point description and the
 * app's context; the private field names are the keys Gson writes.
 */
package com.renrafen.callerlive.restapi;

import android.content.Context;

import com.renrafen.callerlive.bean.ThemeItem;

import java.util.Locale;

/**
 * Body of the share-link request: the theme to share and where the share starts
 * (description "fromPreview" or "fromSet").
 */
public class ShareUrlRequest {

    private String theme_id;
    private String theme_name;
    private String resource;
    private String promotion_image;
    private int origin;
    private String description;
    private String package_name;
    private String language;

    public static ShareUrlRequest createShareUrlRequest(Context context, ThemeItem themeItem, String description) {
        ShareUrlRequest request = new ShareUrlRequest();
        request.theme_id = themeItem.getId();
        request.theme_name = themeItem.getName();
        request.resource = themeItem.getResource();
        request.promotion_image = themeItem.getPromotion_image();
        request.origin = themeItem.getOrigin();
        request.description = description;
        request.package_name = context.getPackageName();
        // Only the language code is sent, for example "en" for English (United States); unlike
        // TagRequest, the country is not included.
        Locale locale = context.getResources().getConfiguration().locale;
        request.language = locale.getLanguage();
        return request;
    }
}
