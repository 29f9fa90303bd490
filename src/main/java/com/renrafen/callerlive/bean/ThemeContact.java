/*
 * Flat record that joins a contact's display name, ID, number, photo color and thumbnail with the
 * name, ID and file path of the theme assigned to it, plus flags for default and favorite. Field
 * and accessor names use snake_case. There is no logic beyond plain accessors, a conversion of the
 * thumbnail string to a Uri, and toString.
 */
package com.renrafen.callerlive.bean;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class ThemeContact {
    private String display_name;
    private int contact_id;
    private String phone_number;
    private String theme_name;
    private String theme_id;
    private String theme_path;
    /**
     * These are boxed Booleans, so they are null until set, and using them directly in a condition
     * would throw on unboxing.
     */
    private Boolean theme_is_default;
    private Boolean theme_is_favorited;
    /**
     * A plain int that defaults to 0 when never set. toString does not include it.
     */
    private int photoColor;
    private String photoThumbnailUriString;

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public int getContact_id() {
        return contact_id;
    }

    public void setContact_id(int contact_id) {
        this.contact_id = contact_id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public void setTheme_name(String theme_name) {
        this.theme_name = theme_name;
    }

    public String getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(String theme_id) {
        this.theme_id = theme_id;
    }

    public String getTheme_path() {
        return theme_path;
    }

    public void setTheme_path(String theme_path) {
        this.theme_path = theme_path;
    }

    public Boolean getTheme_is_default() {
        return theme_is_default;
    }

    public void setTheme_is_default(Boolean theme_is_default) {
        this.theme_is_default = theme_is_default;
    }

    public Boolean getTheme_is_favorited() {
        return theme_is_favorited;
    }

    public void setTheme_is_favorited(Boolean theme_is_favorited) {
        this.theme_is_favorited = theme_is_favorited;
    }

    public int getPhotoColor() {
        return photoColor;
    }

    public void setPhotoColor(int photoColor) {
        this.photoColor = photoColor;
    }

    public String getPhotoThumbnailUriString() {
        return photoThumbnailUriString;
    }

    public void setPhotoThumbnailUriString(@Nullable String photoThumbnailUriString) {
        this.photoThumbnailUriString = photoThumbnailUriString;
    }

    /**
     * A null or empty string yields null instead of a parsed Uri, which matches
     * ContactInfo.getPhotoThumbnailUri.
     */
    public Uri getPhotoThumbnailUri() {
        return TextUtils.isEmpty(photoThumbnailUriString) ? null : Uri.parse(photoThumbnailUriString);
    }


    @Override
    public String toString() {
        // contact_id is printed inside quotes even though it is an int, and photoColor is left
        // out.
        return "ThemeContact{" +
                "display_name='" + display_name + '\'' +
                ", contact_id='" + contact_id + '\'' +
                ", phone_number='" + phone_number + '\'' +
                ", theme_name='" + theme_name + '\'' +
                ", theme_id='" + theme_id + '\'' +
                ", theme_path='" + theme_path + '\'' +
                ", theme_is_default=" + theme_is_default +
                ", theme_is_favorited=" + theme_is_favorited +
                ", photoThumbnailUriString=" + photoThumbnailUriString +
                '}';
    }
}
