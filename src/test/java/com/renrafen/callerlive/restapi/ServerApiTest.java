package com.renrafen.callerlive.restapi;

import com.renrafen.callerlive.StoreTestSupport;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.bean.ThemeList;
import com.renrafen.callerlive.db.bean.DownloadEntity;
import com.renrafen.callerlive.db.bean.ThemeEntity;
import com.renrafen.callerlive.db.util.DownloadHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.DownloadManager;
import com.renrafen.callerlive.download.DownloadTask;
import com.renrafen.callerlive.download.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import themeserver.ThemeServer;

import static com.renrafen.callerlive.PushAdsTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The theme server API (paging, HTTP error, unreachable server) and a cut download resumed by Range. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = ThemeServer.start(0);
        System.setProperty("callerlive.api", base);
        StoreTestSupport.hostMedia();
    }

    @After
    public void tearDown() {
        ThemeServer.stop();
    }

    private List<ThemeItem> page(ThemesRequest request) throws InterruptedException {
        List<List<ThemeItem>> got = new ArrayList<>();
        RestApiProvider.fetchStoreData(request, (ThemeList list) -> got.add(list.getThemes()), null, null);
        waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void storePagesComeOnePageAtATime() throws Exception {
        ThemesRequest request = new ThemesRequest.ThemesRequestBuilder().build();
        assertEquals(1, request.getPage());
        List<ThemeItem> first = page(request);
        request.nextPage();
        List<ThemeItem> second = page(request);
        assertEquals(ThemesRequest.getSegment(), first.size());
        assertEquals("1001", first.get(0).getId());
        assertEquals(ThemesRequest.getSegment(), second.size());
        assertEquals("1013", second.get(0).getId());
    }

    @Test
    public void httpErrorReachesIErrorAndAnUnreachableServerIFailure() throws Exception {
        List<Integer> codes = new ArrayList<>();
        RestApiProvider.getThemeById("9999", item -> codes.add(200), () -> codes.add(-1), (code, msg) -> codes.add(code));
        waitFor(() -> !codes.isEmpty());
        assertEquals(Collections.singletonList(404), codes);

        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        System.setProperty("callerlive.api", "http://127.0.0.1:" + closedPort + "/");
        codes.clear();
        RestApiProvider.getThemeById("1001", item -> codes.add(200), () -> codes.add(-1), (code, msg) -> codes.add(code));
        waitFor(() -> !codes.isEmpty());
        assertEquals(Collections.singletonList(-1), codes);
    }

    @Test
    public void cutDownloadResumesWithRangeAndEndsDone() throws Exception {
        String url = base + "files/1002.mp4";
        byte[] whole;
        try (InputStream in = new URL(url).openStream()) {
            whole = readAll(in);
        }
        int half = whole.length / 2;
        // what a download cut at half way leaves: its theme row and file path, half the bytes, and its range row
        ThemeEntity theme = new ThemeEntity();
        theme.setId("1002");
        theme.setName("Ocean Wave");
        theme.setResource(url);
        theme.setRes_type(1);
        ThemeHelper.insert(theme);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "1002.mp4");
        Files.write(file.toPath(), Arrays.copyOf(whole, half));
        ThemeHelper.updateFilePathById("1002", file.getAbsolutePath());
        DownloadEntity range = new DownloadEntity();
        range.setDownload_url(url);
        range.setThread_id(0);
        range.setStart_position(0L);
        range.setEnd_position(whole.length - 1L);
        range.setProgress_position((long) half);
        DownloadHelper.insert(range);

        List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        OkHttpClient client = ReflectionHelpers.getField(HttpManager.getInstance(), "mClient");
        ReflectionHelpers.setField(HttpManager.getInstance(), "mClient", client.newBuilder().addInterceptor(chain -> {
            ranges.add(chain.request().header("Range"));
            return chain.proceed(chain.request());
        }).build());
        try {
            DownloadManager.getInstance().download(new DownloadTask(url, 1, "1002", "Ocean Wave", 50));
            waitFor(() -> ThemeHelper.getThemeEntityListByDownloadState(2).size() == 1);
        } finally {
            ReflectionHelpers.setField(HttpManager.getInstance(), "mClient", client);
        }
        assertEquals(Collections.singletonList("bytes=" + half + "-" + (whole.length - 1)), ranges);
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        assertTrue(ThemeHelper.getItemFromDb("1002").isComplete());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
