/*
 * Checks that a token refresh sends the token to the theme server, and that the
 * last_token_upload_failed preference reflects the most recent upload. The test first waits for
 * the upload made at app start to record its result. It then starts the server, refreshes the
 * token, and expects the flag to be false and the token to be in the server's records. Finally it
 * stops the server, uploads again and expects the flag to turn true.
 */
package com.renrafen.callerlive.fcm;

import com.renrafen.callerlive.StoreTestSupport;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import themeserver.ThemeServer;

import static com.renrafen.callerlive.PushAdsTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

/** A refreshed push token goes to the theme server; whether the last upload failed is remembered. */
@RunWith(RobolectricTestRunner.class)
public class TokenUploadTest {

    @Test
    public void tokenIsUploadedAndAFailedUploadIsRecorded() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("callerlive", Context.MODE_PRIVATE);
        // The server is not up yet at this point, so the test waits only for the key to exist, not
        // for a particular value.
        waitFor(() -> prefs.contains("last_token_upload_failed"));   // the upload the app's start made
        String base = StoreTestSupport.startThemeServer();
        String token = TokenHelper.getToken();
        try {
            Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
            // The default of true makes a missing key count as a failure, so only a recorded
            // success ends the wait.
            waitFor(() -> !prefs.getBoolean("last_token_upload_failed", true));
            try (InputStream in = new URL(base + "records").openStream()) {
                // The \A delimiter makes next() return the whole response body as a single token.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(token));
            }
        } finally {
            ThemeServer.stop();
        }
        TokenHelper.uploadToken(token);
        // The server is stopped, so this upload fails; the default of false means only a recorded
        // failure ends the wait.
        waitFor(() -> prefs.getBoolean("last_token_upload_failed", false));
    }
}
