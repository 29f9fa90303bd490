/*
 * Builds theme-server requests with OkHttp and sends every reply through one enqueue path to one
 * of four callback kinds. Each public call only shapes its URL or JSON body. enqueue runs the call
 * asynchronously, reads the whole body, and then picks error, raw success or parsed success by the
 * status and by whether a result type was given. All calls share the client and the Gson instance.
 */
package com.renrafen.callerlive.restapi;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.bean.ThemeList;
import com.renrafen.callerlive.utils.ThreadHelper;
import com.renrafen.net.callback.GenericSuccess;
import com.renrafen.net.callback.IError;
import com.renrafen.net.callback.IFailure;
import com.renrafen.net.callback.ISuccess;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls of the theme server. The base URL is the system property "callerlive.api" (default: the
 * stand-in theme server on this machine). Every callback runs on the main thread: IFailure when
 * the server can't be reached, IError(status, body) on an error status or an unreadable body.
 *
 * GET themes?page=&size=, GET theme/{id}, POST invite, POST share, POST tag, POST token (JSON).
 */
public class RestApiProvider {

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private static HttpUrl url(String path) {
        // The property is read on every call, so a change takes effect for later requests. resolve
        // follows URL rules, so the base needs a trailing slash: a base of host/api resolved with
        // "themes" gives host/themes, not host/api/themes. A malformed property makes HttpUrl.get
        // throw.
        return HttpUrl.get(System.getProperty("callerlive.api", DEFAULT_BASE_URL)).resolve(path);
    }

    public static void fetchStoreData(ThemesRequest request, GenericSuccess<ThemeList> success,
                                      IFailure failure, IError error) {
        // Only the page number varies; the size is always the fixed segment, so page 2 sends
        // page=2&size=12.
        HttpUrl url = url("themes").newBuilder()
                .addQueryParameter("page", String.valueOf(request.getPage()))
                .addQueryParameter("size", String.valueOf(ThemesRequest.getSegment()))
                .build();
        enqueue(new Request.Builder().url(url).build(), ThemeList.class, success, null, failure, error);
    }

    public static void getThemeById(String id, GenericSuccess<ThemeItem> success,
                                    IFailure failure, IError error) {
        // addPathSegment percent-encodes the id, so an id containing a slash or a space stays one
        // path segment.
        HttpUrl url = url("theme").newBuilder().addPathSegment(id).build();
        enqueue(new Request.Builder().url(url).build(), ThemeItem.class, success, null, failure, error);
    }

    public static void getInviteUrl(String token, String contactName, String contactPhone,
                                    GenericSuccess<FetchShareUrlResponse> success,
                                    IFailure failure, IError error) {
        // LinkedHashMap keeps the JSON keys in insertion order: token, contact_name,
        // contact_phone.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("token", token);
        body.put("contact_name", contactName);
        body.put("contact_phone", contactPhone);
        enqueue(post("invite", body), FetchShareUrlResponse.class, success, null, failure, error);
    }

    public static void getShareUrlData(ShareUrlRequest request, GenericSuccess<ShareUrlResponse> success,
                                       IFailure failure, IError error) {
        enqueue(post("share", request), ShareUrlResponse.class, success, null, failure, error);
    }

    public static void uploadTag(TagRequest request, ISuccess success, IFailure failure, IError error) {
        // No result type, so the raw reply body goes to the ISuccess.
        enqueue(post("tag", request), null, null, success, failure, error);
    }

    public static void sendTokenToServer(String token, ISuccess success, IFailure failure, IError error) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("token", token);
        enqueue(post("token", body), null, null, success, failure, error);
    }

    private static Request post(String path, Object body) {
        // Gson writes the object's field names as JSON keys, so the request classes' snake_case
        // fields are the keys that get sent.
        return new Request.Builder().url(url(path))
                .post(RequestBody.create(JSON, GSON.toJson(body))).build();
    }

    /**
     * With a type the body is parsed by Gson (off the main thread) for the GenericSuccess,
     * without one the raw body goes to the ISuccess.
     */
    private static <T> void enqueue(Request request, Class<T> type, GenericSuccess<T> generic,
                                    ISuccess success, IFailure failure, IError error) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs when the request could not complete, for example on no connection or a
                // timeout; the exception itself is not passed on.
                ThreadHelper.post(failure::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The body is read before the status check so that error replies also deliver
                // their text to IError.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    ThreadHelper.post(() -> error.onError(code, body));
                } else if (type == null) {
                    ThreadHelper.post(() -> success.onSuccess(body));
                } else {
                    try {
                        // Parsing runs here on OkHttp's background thread; only the finished
                        // object is posted.
                        T data = GSON.fromJson(body, type);
                        ThreadHelper.post(() -> generic.onGenericSuccess(data));
                    } catch (JsonParseException e) {
                        // A 2xx reply that Gson can't parse reaches IError with its success code,
                        // for example 200, and the parser's message in place of the body.
                        ThreadHelper.post(() -> error.onError(code, e.getMessage()));
                    }
                }
            }
        });
    }
}
