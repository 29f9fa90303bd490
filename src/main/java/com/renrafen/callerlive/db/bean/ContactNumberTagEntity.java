/*
 * Pairs one phone number with the text of its user tag, plus an optional id.
 */
package com.renrafen.callerlive.db.bean;

/**
 * The tag the user gave a phone number (see ChooseTagDialog).
 */
public class ContactNumberTagEntity {
    private Long id;
    private String phone_number;
    private String phone_number_tag;

    /**
     * Stores all three values as given, with no check that the number or the tag is non-empty.
     */
    public ContactNumberTagEntity(Long id, String phone_number, String phone_number_tag) {
        this.id = id;
        this.phone_number = phone_number;
        this.phone_number_tag = phone_number_tag;
    }

    public ContactNumberTagEntity() {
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
     * Returns the tag text as stored, and null on an object made with the empty constructor.
     */
    public String getPhone_number_tag() {
        return phone_number_tag;
    }

    public void setPhone_number_tag(String phone_number_tag) {
        this.phone_number_tag = phone_number_tag;
    }
}
