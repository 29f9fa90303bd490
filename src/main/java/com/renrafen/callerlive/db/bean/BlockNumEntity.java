/*
 * A block-list number plus two display-only fields; the two-argument constructor sets only the
 * stored id and number.
 */
package com.renrafen.callerlive.db.bean;

/**
 * A number in the block list. contact_name and tag are filled in for display only and are not
 * stored.
 */
public class BlockNumEntity {
    private Long id;
    private String phone_number;
    private String contact_name;
    private String tag;

    /**
     * Leaves contact_name and tag null until their setters are called.
     */
    public BlockNumEntity(Long id, String phone_number) {
        this.id = id;
        this.phone_number = phone_number;
    }

    public BlockNumEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    /**
     * Null unless it was set after the row was loaded.
     */
    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
