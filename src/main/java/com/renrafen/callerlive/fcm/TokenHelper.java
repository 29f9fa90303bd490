/*
 * Reads the current Firebase token and uploads a token to the server, recording the outcome under
 * the preference key "last_token_upload_failed".
 */
package com.renrafen.callerlive.fcm;

import com.renrafen.callerlive.restapi.RestApiProvider;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.net.callback.IError;
import com.renrafen.net.callback.IFailure;
import com.renrafen.net.callback.ISuccess;
import com.google.firebase.iid.FirebaseInstanceId;

public class TokenHelper {

    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Success stores false, and a failure or an error response stores true, so the flag reflects
     * only the most recent upload attempt that completed.
     */
    public static void uploadToken(String token) {
        RestApiProvider.sendTokenToServer(token, new ISuccess() {
            @Override
            public void onSuccess(String response) {
                CallerPreference.store("last_token_upload_failed", false);
            }
        }, new IFailure() {
            @Override
            public void onFailure() {
                CallerPreference.store("last_token_upload_failed", true);
            }
        }, new IError() {
            @Override
            public void onError(int code, String msg) {
                CallerPreference.store("last_token_upload_failed", true);
            }
        });
    }
}
