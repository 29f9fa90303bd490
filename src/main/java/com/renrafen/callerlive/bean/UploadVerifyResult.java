/*
 * Holds the result of an upload verification. It is built from a string map through fromMap and
 * passed between components as a Parcelable. The theme arrives as a JSON string and is parsed with
 * Gson. A parse failure only logs the error and leaves themeItem null, while success and video_id
 * are still filled in.
 */
package com.renrafen.callerlive.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Map;

public class UploadVerifyResult implements Parcelable {

    public static final Creator<UploadVerifyResult> CREATOR = new Creator<UploadVerifyResult>() {
        @Override
        public UploadVerifyResult createFromParcel(Parcel in) {
            return new UploadVerifyResult(in);
        }

        @Override
        public UploadVerifyResult[] newArray(int size) {
            return new UploadVerifyResult[size];
        }
    };
    private String success;
    private String video_id;
    private ThemeItem themeItem;

    private UploadVerifyResult() {
    }

    /**
     * Only the exact lowercase string "true" counts as success, so null, "TRUE" or "1" all read as
     * failure.
     */
    public boolean isSuccess() {
        return "true".equals(success);
    }

    public String getVideoId() {
        return video_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(success);
        dest.writeString(video_id);
        dest.writeParcelable(themeItem, flags);
    }

    /**
     * The read order must match writeToParcel. ThemeItem's class loader is passed so that the
     * nested Parcelable can be rebuilt.
     */
    protected UploadVerifyResult(Parcel in) {
        success = in.readString();
        video_id = in.readString();
        themeItem = in.readParcelable(ThemeItem.class.getClassLoader());
    }

    public static UploadVerifyResult fromMap(Map<String, String> data) {
        // A null map returns null rather than an empty result, so callers must null-check before
        // calling isSuccess.
        if (data == null) {
            return null;
        }
        UploadVerifyResult uploadVerifyResult = new UploadVerifyResult();
        uploadVerifyResult.success = data.get("success");
        uploadVerifyResult.video_id = data.get("video_id");

        try {
            // A missing "theme" key passes null to Gson, which returns null. Malformed JSON throws
            // and is caught below, leaving themeItem null.
            uploadVerifyResult.themeItem = new Gson().fromJson(data.get("theme"), ThemeItem.class);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return uploadVerifyResult;
    }
}
