/*
 * Gson target for the "data" JSON of an invite-upload push: a type string plus the uploaded
 * video's contact, URL and preview details.
 */
package com.renrafen.callerlive.fcm;

public class InviteUploadMessage {
    public String type;
    public Data data;

    public class Data {
        public String contactName;
        public String phoneNumber;
        public String url;
        public String previewImage;
        public String id;
        public boolean hasAudioTrack;
    }
}
