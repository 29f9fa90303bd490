/*
 * Carries one SMS and its sender's contact details between components as a Parcelable. The Parcel
 * constructor and writeToParcel read and write the fifteen String fields in one fixed order, and
 * CREATOR rebuilds an instance from that order. Most fields have only setters, which the
 * reflective fill uses. Getters exist only for the address, date, body and contact fields.
 */
package com.renrafen.callerlive.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One inbox SMS with its sender's contact. SmsDbUtil fills the first eleven fields by reflection,
 * calling set + column name with the column's text (e.g. "date_sent" calls setDate_sent(String)),
 * so those setters must keep these names and take a String.
 */
public class SmsInfo implements Parcelable {
    /**
     * Row id of the message; it has a setter and travels in the parcel, but no getter reads it.
     */
    private String _id;
    private String address;
    private String person;
    private String date;
    private String date_sent;
    private String read;
    private String status;
    private String type;
    private String subject;
    private String body;
    private String seen;
    /**
     * This field and the three below it are not among the eleven filled by reflection.
     */
    private String date_str;
    private String contactName;
    private String contactId;
    private String photoUri;

    /**
     * Empty constructor for building an instance field by field.
     */
    public SmsInfo() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes; a new field must be added at the same
     * position in both, or every later field gets the wrong value.
     */
    protected SmsInfo(Parcel in) {
        _id = in.readString();
        address = in.readString();
        person = in.readString();
        date = in.readString();
        date_sent = in.readString();
        read = in.readString();
        status = in.readString();
        type = in.readString();
        subject = in.readString();
        body = in.readString();
        seen = in.readString();
        date_str = in.readString();
        contactName = in.readString();
        contactId = in.readString();
        photoUri = in.readString();
    }

    /**
     * Required by the Parcelable contract; createFromParcel rebuilds a sent instance through the
     * Parcel constructor.
     */
    public static final Creator<SmsInfo> CREATOR = new Creator<SmsInfo>() {
        @Override
        public SmsInfo createFromParcel(Parcel in) {
            return new SmsInfo(in);
        }

        @Override
        public SmsInfo[] newArray(int size) {
            return new SmsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, since none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString both accept null, so unset fields come back as null after the
        // round trip.
        dest.writeString(_id);
        dest.writeString(address);
        dest.writeString(person);
        dest.writeString(date);
        dest.writeString(date_sent);
        dest.writeString(read);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(seen);
        dest.writeString(date_str);
        dest.writeString(contactName);
        dest.writeString(contactId);
        dest.writeString(photoUri);
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Keeps the underscore so that set plus the column name date_sent finds this method by
     * reflection.
     */
    public void setDate_sent(String date_sent) {
        this.date_sent = date_sent;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public void setDate_str(String date_str) {
        this.date_str = date_str;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }
}
