/*
 * String values of a push's type, compared against notify_type or against the invite JSON's type
 * field.
 */
package com.renrafen.callerlive.fcm;

public class MessageType {
    public static final String NEW_THEME = "new_theme";
    public static final String INVITE_UPLOAD = "invite_upload";
    public static final String UPLOAD_VERIFY_RESULT = "upload_verify_result";
}
