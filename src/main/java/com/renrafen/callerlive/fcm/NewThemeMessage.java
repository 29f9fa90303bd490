/*
 * Parsed form of a new_theme push. It is built from the message's data map and handed to the
 * load-image job as Gson JSON, and it also implements Parcelable.
 */
package com.renrafen.callerlive.fcm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Map;

public class NewThemeMessage implements Parcelable {
    public String title;
    public String message;
    public String imageUrl;
    public Theme theme;

    public class Theme {
        public String channelId;
        public String id;
        public String name;
        public String resource;
    }

    /**
     * Never returns null. A null map yields an empty message. A theme value Gson cannot parse
     * discards the fields already read and also returns an empty message. A missing "theme" key
     * just leaves theme null.
     */
    public static NewThemeMessage fromMap(Map<String, String> map) {
        NewThemeMessage message = new NewThemeMessage();
        if (map == null) {
            return message;
        }
        message.title = map.get("notify_title");
        message.message = map.get("notify_message");
        message.imageUrl = map.get("notify_large_icon_url");
        try {
            String themeJson = map.get("theme");
            message.theme = new Gson().fromJson(themeJson, Theme.class);
        } catch (Exception e) {
            e.printStackTrace();
            // 解析错误，重新返回一个空对象

            message = new NewThemeMessage();
        }
        return message;
    }

    public NewThemeMessage() {
    }

    /**
     * Reads title, message and imageUrl in the same order that writeToParcel writes them, so the
     * two must stay in step. The theme field is not part of the parcel form.
     */
    protected NewThemeMessage(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.imageUrl);
    }

    public static final Parcelable.Creator<NewThemeMessage> CREATOR = new Parcelable.Creator<NewThemeMessage>() {
        @Override
        public NewThemeMessage createFromParcel(Parcel source) {
            return new NewThemeMessage(source);
        }

        @Override
        public NewThemeMessage[] newArray(int size) {
            return new NewThemeMessage[size];
        }
    };
}
