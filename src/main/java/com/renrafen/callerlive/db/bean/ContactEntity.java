/*
 * Plain bean for a contact together with the theme assigned to it: name, contact id, phone number,
 * theme name, id and path, two theme flags and a thumbnail photo URI string. The full constructor
 * sets every field in one step. The no-arg one leaves all Strings null and both flags false, for
 * filling through setters. Accessors follow the underscored field names, for example
 * getDisplay_name.
 */
package com.renrafen.callerlive.db.bean;

/**
 *  数据库对象
 */
public class ContactEntity {
    // 当前联系人的名字
    private String display_name;
    // 当前联系人的id值
    private String  contact_id;
    // 当前联系人的 电话
    private String phone_number;
    // 当前联系人的主题 名称
    private String theme_name;
    // 当前联系人的主题 id
    private String theme_id;
    // 当前联系人的主题 路径
    private String theme_path;
    // 当前联系人的主题 是否为默认的
    private boolean theme_is_default;
    // 当前联系人的主题 (是否收藏)
    private boolean theme_is_favorited;
    // 当前联系人的 头像
    private String photoThumbnailUriString;

    /**
     * Seven String parameters and two booleans sit next to each other, so swapped arguments of the
     * same type compile without error and land in the wrong fields.
     */
    public ContactEntity(String display_name, String contact_id, String phone_number,
                         String theme_name, String theme_id, String theme_path,
                         boolean theme_is_default, boolean theme_is_favorited
            , String photoThumbnailUriString) {
        this.display_name = display_name;
        this.contact_id = contact_id;
        this.phone_number = phone_number;
        this.theme_name = theme_name;
        this.theme_id = theme_id;
        this.theme_path = theme_path;
        this.theme_is_default = theme_is_default;
        this.theme_is_favorited = theme_is_favorited;
        this.photoThumbnailUriString = photoThumbnailUriString;
    }

    public ContactEntity() {
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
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

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getTheme_is_default() {
        return theme_is_default;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException. A call with a Boolean
     * object picks this overload, while a boolean literal picks the primitive one below.
     */
    public void setTheme_is_default(Boolean theme_is_default) {
        this.theme_is_default = theme_is_default;
    }

    public Boolean getTheme_is_favorited() {
        return theme_is_favorited;
    }

    public void setTheme_is_favorited(Boolean theme_is_favorited) {
        this.theme_is_favorited = theme_is_favorited;
    }

    public String getPhotoThumbnailUriString() {
        return photoThumbnailUriString;
    }

    public void setPhotoThumbnailUriString(String photoThumbnailUriString) {
        this.photoThumbnailUriString = photoThumbnailUriString;
    }

    public void setTheme_is_default(boolean theme_is_default) {
        this.theme_is_default = theme_is_default;
    }

    public void setTheme_is_favorited(boolean theme_is_favorited) {
        this.theme_is_favorited = theme_is_favorited;
    }
}
