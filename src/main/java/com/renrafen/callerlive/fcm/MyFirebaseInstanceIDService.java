/*
 * Receives Firebase instance-ID token refreshes and sends each new token to the server through
 * TokenHelper.
 */
package com.renrafen.callerlive.fcm;

import com.renrafen.callerlive.utils.LogUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only whether a token exists is logged, never its value; a null token is still passed on
        // to uploadToken.
        LogUtil.d(TAG, "Refreshed token: " + (refreshedToken != null ? "<redacted>" : null));
        TokenHelper.uploadToken(refreshedToken);
    }
}
