/*
 * Launches Android share intents: an SMS composer, a plain-text chooser, and a chooser that
 * attaches an image file when one exists. initShareUrl decides, per theme, whether to fetch a
 * share link from the server or to share a fixed download message. It shows a loading indicator
 * until either path ends, and shows a toast on any server or network problem.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.restapi.RestApiProvider;
import com.renrafen.callerlive.restapi.ShareUrlRequest;
import com.renrafen.callerlive.restapi.ShareUrlResponse;
import com.renrafen.net.callback.GenericSuccess;
import com.renrafen.net.callback.IError;
import com.renrafen.net.callback.IFailure;
import com.renrafen.net.loader.LatteLoader;

import java.io.File;

public class ShareUtil {

    public static void shareWithSms(Context context, String phone, String message){
        // The smsto: scheme with the phone number appended addresses the SMS app to that number,
        // and the sms_body extra pre-fills the message text.
        Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", message);
        context.startActivity(intent);
    }

    public static void sharePlainText(Context context, String title, String subject, String message) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, message);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(share, title));
    }

    public static void shareMsg(Context context, String chooseTitle, String subject, String message, String imagePic){
        Intent share = new Intent(Intent.ACTION_SEND);

        // A null or empty image path means a text-only share.
        if(imagePic == null || imagePic.equals("")){
            share.setType("text/plain");
        }else{
            File file = new File(imagePic);
            // An image is attached only when the path names an existing regular file; it is typed
            // image/jpg and passed as a file Uri in EXTRA_STREAM.
            if (file !=null && file.exists() && file.isFile()) {
                share.setType("image/jpg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            }
        }

        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, message);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(share, chooseTitle));
    }

    /**
     * A server link is requested only for themes that are not the default theme and whose origin
     * is INVITE_UPLOAD or OFFICIAL_DOWNLOAD; every other theme shares the fixed
     * share_download_message text.
     */
    public static void initShareUrl(final Context context, final ThemeItem themeItem, final String description, final int shareStrRes) {
        // The loader is shown before the branch, and each exit path (success, failure, error and
        // the local branch) calls stopLoading.
        LatteLoader.showLoading(context);
        if (!ThemeItem.DEFAULT_THEME_ID.equals(themeItem.getId())
                && (ThemeOrigin.INVITE_UPLOAD == themeItem.getOrigin()
                || themeItem.getOrigin() == ThemeOrigin.OFFICIAL_DOWNLOAD)) {
            RestApiProvider.getShareUrlData(ShareUrlRequest.createShareUrlRequest(context, themeItem,
                    description), new GenericSuccess<ShareUrlResponse>() {
                @Override
                public void onGenericSuccess(ShareUrlResponse response) {
                    LatteLoader.stopLoading();
                    // A response is used only if it is non-null, its status is "ok" and its errno
                    // is 0. The shared text is the shareStrRes string, a space, then the URL, so
                    // "Try it" with url u gives "Try it u".
                    if (response != null && "ok".equals(response.status) &&
                            response.errno == 0) {
                        if (!TextUtils.isEmpty(response.data.url)) {
                            ShareUtil.shareMsg(context, context.getString(R.string
                                            .share_share_to),
                                    context.getString(R.string.share_share_title),
                                    context.getString(shareStrRes) + " " + response.data.url, null);
                        } else {
                            // An empty URL in an otherwise good response gets the same
                            // toast_network_error2 message as a bad response, while failure and
                            // error callbacks show toast_network_error instead.
                            ToastUtil.shortToast(context, context.getString(R.string
                                    .toast_network_error2));
                        }
                    } else {
                        ToastUtil.shortToast(context, context.getString(R.string
                                .toast_network_error2));
                    }
                }
            }, new IFailure() {
                @Override
                public void onFailure() {
                    LatteLoader.stopLoading();
                    ToastUtil.shortToast(context, context.getString(R.string.toast_network_error));
                }
            }, new IError() {
                @Override
                public void onError(int code, String msg) {
                    LatteLoader.stopLoading();
                    ToastUtil.shortToast(context, context.getString(R.string.toast_network_error));
                }
            });
        } else {
            ShareUtil.shareMsg(context, context.getString(R.string.share_share_to),
                    context.getString(R.string.share_share_title),
                    context.getString(R.string.share_download_message), null);
            // No asynchronous work runs on this branch, so the loader is stopped right after the
            // chooser is launched.
            LatteLoader.stopLoading();
        }
    }
}
