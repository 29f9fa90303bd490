/*
 * Exercises RestApiProvider and DownloadManager against the local theme server. Every callback
 * appends to the shared results list, and each step waits for the list to reach a given size, so
 * positions in the list follow the order in which answers arrived. The first test reads two store
 * pages, then an unknown id and then a dead server. The second fakes a half-finished download and
 * checks that the resumed request asks only for the missing bytes. The third expects a particle
 * theme whose archive is really an mp4 to end in the failure state.
 */
package com.renrafen.callerlive.restapi;


import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.bean.ThemeList;
import com.renrafen.callerlive.db.bean.DownloadEntity;
import com.renrafen.callerlive.db.util.DownloadHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.DownloadManager;
import com.renrafen.callerlive.download.DownloadTask;
import com.renrafen.callerlive.download.file.FileStorageManager;
import com.renrafen.callerlive.download.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import themeserver.ThemeServer;

import static com.renrafen.callerlive.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Issue 5: the server calls' pages and error paths, a download cut midway and resumed, an archive that won't unzip. */
@RunWith(RobolectricTestRunner.class)
public class ThemeServerApiTest {
    private String base;
    /**
     * One list shared by all callbacks in a test; waitUntil polls its size while answers arrive
     * from other threads.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        base = StoreTestSupport.startThemeServer();
        // Runs after the server is started, and the later downloads depend on it.
        StoreTestSupport.hostMedia(); // the download probes the clip's sound and length
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
        // Clears the callerlive.api system property so the next test starts without it.
        System.clearProperty("callerlive.api");
    }

    @Test
    public void pagesComeInOrderAndErrorsReachTheirCallbacks() throws Exception {
        ThemesRequest request = new ThemesRequest.ThemesRequestBuilder().build();
        // Only the success callback is given here; both the failure and the error callbacks are
        // null.
        RestApiProvider.fetchStoreData(request, results::add, null, null);
        waitUntil("the answer", 10000, () -> results.size() == 1);
        // Moves the same request on to the next page, whose first theme must be 1013 while the
        // first page starts at 1001.
        request.nextPage();
        RestApiProvider.fetchStoreData(request, results::add, null, null);
        waitUntil("the answer", 10000, () -> results.size() == 2);
        List<ThemeItem> first = ((ThemeList) results.get(0)).getThemes();
        List<ThemeItem> second = ((ThemeList) results.get(1)).getThemes();
        assertEquals(ThemesRequest.getSegment(), first.size());
        assertEquals("1001", first.get(0).getId());
        assertEquals("1013", second.get(0).getId());

        // The error callback receives the HTTP code, which is boxed as an Integer, so it equals
        // the boxed 404 that assertEquals(Object, Object) compares it with.
        RestApiProvider.getThemeById("9999", results::add, null, (code, message) -> results.add(code));
        waitUntil("the answer", 10000, () -> results.size() == 3);
        assertEquals(404, results.get(2));

        // With the server stopped, the failure runnable must run rather than the error callback.
        ThemeServer.stop(); // nobody answers any more
        RestApiProvider.getThemeById("1001", results::add, () -> results.add("failure"), null);
        waitUntil("the answer", 10000, () -> results.size() == 4);
        assertEquals("failure", results.get(3));
    }

    @Test
    public void downloadCutMidwayResumesToTheCompleteFile() throws Exception {
        RestApiProvider.getThemeById("1024", results::add, null, null);
        waitUntil("the answer", 10000, () -> results.size() == 1);
        ThemeItem theme = (ThemeItem) results.get(0);
        ThemeHelper.saveList(Arrays.asList(theme), 1, RuntimeEnvironment.getApplication());
        byte[] whole;
        // The complete file is read straight from the server, so the test knows the exact bytes a
        // resumed download must end up with.
        try (InputStream in = new URL(theme.getResource()).openStream()) {
            whole = readAll(in);
        }
        // what the first try left: half the file and its row
        File file = FileStorageManager.getInstance().getFileByName(theme.getId(), 1);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes exactly the first half. For a 1000-byte file that is bytes 0 to 499.
            out.write(whole, 0, whole.length / 2);
        }
        // The row for the interrupted download covers bytes 0 to length-1 with progress at half.
        // For a 1000-byte file that is 0 to 999 with progress 500, so the resume should send Range
        // bytes=500-999.
        DownloadHelper.insert(new DownloadEntity(null, theme.getResource(), 0L, (long) whole.length - 1, 0,
                (long) whole.length / 2));

        List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        // HttpManager's private client is swapped for a copy that records every request's Range
        // header; the finally block puts the original back even if the wait fails.
        OkHttpClient client = ReflectionHelpers.getField(HttpManager.getInstance(), "mClient");
        ReflectionHelpers.setField(HttpManager.getInstance(), "mClient", client.newBuilder().addInterceptor(chain -> {
            ranges.add(chain.request().header("Range"));
            return chain.proceed(chain.request());
        }).build());
        try {
            DownloadManager.getInstance().download(new DownloadTask(theme.getResource(), 1, theme.getId(), theme.getName(), 50));
            // Polls until the stored download state of theme 1024 becomes 2, which is the value
            // this test waits for as completion.
            waitUntil("the answer", 10000, () -> Integer.valueOf(2).equals(ThemeHelper.getThemeEntityById("1024").getDownloadState()));
        } finally {
            ReflectionHelpers.setField(HttpManager.getInstance(), "mClient", client);
        }
        // Exactly one request may be made, and it must ask only for the missing second half.
        assertEquals(Collections.singletonList("bytes=" + whole.length / 2 + "-" + (whole.length - 1)), ranges);
        // The file on disk must equal the whole download: the half written earlier followed by the
        // resumed bytes.
        assertArrayEquals(whole, Files.readAllBytes(new File(ThemeHelper.getFilePath("1024")).toPath()));
    }

    @Test
    public void particleThemeWhoseArchiveIsNoZipFails() throws Exception {
        RestApiProvider.getThemeById("1019", results::add, null, null);
        waitUntil("the answer", 10000, () -> results.size() == 1);
        ThemeItem theme = (ThemeItem) results.get(0);
        ThemeHelper.saveList(Arrays.asList(theme), 1, RuntimeEnvironment.getApplication());
        // The mp4 is passed as a type-2 task's archive, so unpacking it has to fail.
        String url = base + "files/1019.mp4";

        DownloadManager.getInstance().download(new DownloadTask(url, 2, theme.getId(), theme.getName(), 0));
        // State 4 is the value this test waits for, and its label calls it the failure.
        waitUntil("the failure", 10000, () -> Integer.valueOf(4).equals(ThemeHelper.getThemeEntityById("1019").getDownloadState()));
        // Once the task has failed, its URL is no longer reported as downloading.
        assertFalse(DownloadManager.getInstance().isDownloading(url));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192 bytes is
        // appended in order.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
