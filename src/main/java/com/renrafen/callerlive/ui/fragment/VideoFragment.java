/*
 * Shows a full-screen preview of one video theme and downloads the theme's file first when it is
 * not yet stored locally. onCreate reads the theme and entry flags from the arguments and
 * registers with EventBus. onCreateView wires the action view to the player and asks for storage
 * permissions. Only after they are granted does initData fill the action view, pick a mask image,
 * and either start a download or play the stored file. Download updates arrive on the main thread,
 * switch the action view between DOWNLOAD, NORMAL and DOWNLOAD_FAIL, and hide or show the host
 * PreviewActivity's bottom groups; player lifecycle calls follow the fragment's lifecycle.
 */
package com.renrafen.callerlive.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.constant.Keys;
import com.renrafen.callerlive.download.DownloadManager;
import com.renrafen.callerlive.download.DownloadState;
import com.renrafen.callerlive.download.DownloadTask;
import com.renrafen.callerlive.download.file.FileStorageManager;
import com.renrafen.callerlive.event.DownloadUpdateEvent;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.player.PurePlayerView;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;
import com.renrafen.callerlive.ui.activity.PreviewActivity;
import com.renrafen.callerlive.ui.view.PreViewActionView;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.AmberInterstitialAdConsumer;
import com.renrafen.callerlive.utils.AmberInterstitialAdLoader;
import com.renrafen.callerlive.utils.ItemClickCounter;
import com.renrafen.lib.statistical.StatisticalManager;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseFragment implements PreViewActionView.OnActionListener {

    /**
     * Theme being previewed, read from the arguments; download, playback and statistics all read
     * it, and a completed download writes the file path and sound flags back into it.
     */
    private ThemeItem themeItem;

    /**
     * Context stored in onAttach and passed to the mask image loader and to statistics events.
     */
    private Context mContext;
    private PurePlayerView purePlayerView;
    private PreViewActionView mActionView;

    /**
     * Entry flags read in onCreate: fromHome, fromMine, fromDefault and fromThemePush go to the
     * action view with the theme, isFromSent and fromThemePush make onBack open the main activity
     * first, and isFromLwp makes initData call lwpSetDefaultTheme.
     */
    private boolean fromHome = false;
    private boolean fromMine = false;
    private boolean isFromSent;
    private ContactInfo contactInfo;
    private DownloadTask downloadTask;
    private boolean fromThemePush;
    private boolean isContactPreview;
    private boolean isFromLwp;
    private boolean fromDefault;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens before any view exists, so onEvent checks that the fragment is
        // still added before touching views; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The bundle needs this class loader to unmarshal the ThemeItem and ContactInfo
            // parcelables stored in it.
            bundle.setClassLoader(ThemeItem.class.getClassLoader());
            themeItem = bundle.getParcelable(Keys.THEME_ITEM);
            fromHome = bundle.getBoolean("from_home", false);
            fromMine = bundle.getBoolean("from_mine", false);
            fromThemePush = bundle.getBoolean("from_new_theme_push", false);
            isContactPreview = bundle.getBoolean(Keys.IS_CONTACT_PREVIEW, false);
            isFromLwp = bundle.getBoolean("from_lpw", false);
            isFromSent = bundle.getBoolean("from_sent", false);
            fromDefault = bundle.getBoolean("from_default", false);
            contactInfo = bundle.getParcelable(Keys.CONTACT_INFO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_preview, container, false);
        initView(view);
        // initData runs only from the granted callback, so without storage permission nothing is
        // loaded or downloaded, and a denial closes the host activity. The last argument is the
        // explanation text: the grant tip with the storage permission name placed on its own line.
        GPermission.getInstance().requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, new SimpleRationaleCallbacks(),
                new SimplePermissionCallbacks() {
                    @Override
                    public void onPermissionGranted(int requestCode,
                                                    @NonNull List<String> grantedPermission, boolean isAllGranted) {
                        initData();
                    }

                    @Override
                    public void onPermissionDenied(int requestCode,
                                                   @NonNull List<String> deniedPermission, @NonNull List<String> totalDeniedPermission) {
                        super.onPermissionDenied(requestCode, deniedPermission, totalDeniedPermission);
                        // Only a live host activity is finished; one already finishing or
                        // destroyed is left alone.
                        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            getActivity().finish();
                        }
                    }
                }, getString(R.string.permission_grant_tip,
                        String.format("\n%s\n", getString(R.string.permission_storage))));
        return view;
    }

    private void initView(View view) {
        purePlayerView = view.findViewById(R.id.purePlayerView);
        mActionView = view.findViewById(R.id.preview_action);
        // The volume toggle maps straight onto the player's silent flag: volume on means not
        // silent.
        mActionView.setOnToggleVolumeCallback(new PreViewActionView.OnToggleVolumeCallback() {
            @Override
            public void onToggleVolumeChanged(boolean isVolumeOn) {
                purePlayerView.setSilent(!isVolumeOn);
            }
        });
        mActionView.setOnActionListener(this);
    }

    private void initData() {
        // The permission callback can arrive after the fragment is gone, so nothing is touched
        // unless isAlive holds.
        if(!isAlive()){
            return;
        }

        // The action view receives the theme and flags before its status is read further down.
        mActionView.setThemeItem(themeItem, fromHome, fromMine, contactInfo, fromDefault, fromThemePush);
        // The mask image prefers the promotion image, then the local file path; when both are
        // empty the mask is given null.
        String darkImg = null;
        if (!TextUtils.isEmpty(themeItem.getPromotion_image())) {
            darkImg = themeItem.getPromotion_image();
        } else if (!TextUtils.isEmpty(themeItem.getFilePath())) {
            darkImg = themeItem.getFilePath();
        }
        purePlayerView.setMaskViewImg(mContext, darkImg);

        // DIY and album themes recorded without sound start muted; every other theme keeps the
        // player's current volume setting.
        if ((themeItem.isDiy() ||
                themeItem.isAlbum()) && !themeItem.isHasSound()) {
            purePlayerView.setSilent(true);
        }

        // An incomplete resource file for any theme other than the default one hides the bottom
        // groups and shows the saved progress, e.g. progress 40 shows the progress label followed
        // by " 40%".
        if (!FileStorageManager.getInstance().isComplete(themeItem.getResource())
                && !TextUtils.equals(themeItem.getId(), ThemeItem.DEFAULT_THEME_ID)) {
            if(!isAlive()){
                return;
            }
            PreviewActivity activity = (PreviewActivity) getActivity();
            if (activity != null) {
                activity.hideBottomGroups();
            }
            mActionView.updateProgress(themeItem.getProgress(),
                    getResources().getString(R.string.preview_download_progress) + " " +
                            themeItem.getProgress() + "%");
        }

        // DOWNLOAD starts the download 100 ms later through the view's message queue; NORMAL and
        // IS_DEFAULT play the stored file looked up by id and resource type; any other status
        // leaves the player without a path.
        if (mActionView.getStatus() == PreViewActionView.Status.DOWNLOAD) {
            mActionView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toDownload();
                }
            }, 100);
        } else if (mActionView.getStatus() == PreViewActionView.Status.NORMAL || mActionView.getStatus() == PreViewActionView.Status.IS_DEFAULT) {
            purePlayerView.setVideoPath(FileStorageManager.getInstance().getFilePathById(themeItem.getId(), themeItem.getRes_type()));
        }

        if (isFromLwp) {
            mActionView.lwpSetDefaultTheme();
        }
    }

    /**
     * Starts or rejoins the download of the theme's resource. A saved progress from 1 to 100 is
     * first pushed through onEvent as DOWNLOADING so the bar shows it at once. An existing task
     * for the URL is reused instead of being started again. A new task carries the saved progress,
     * and its resource type must parse as an integer or Integer.valueOf throws
     * NumberFormatException.
     */
    private void toDownload() {
        if (themeItem == null)return;
        String url = themeItem.getResource();
        if(TextUtils.isEmpty(url))return;

        if (themeItem.getProgress() > 0 && themeItem.getProgress() <= 100) {
            onEvent(new DownloadUpdateEvent(themeItem.getResource(),
                    DownloadState.DOWNLOADING, themeItem.getProgress()));
        }

        downloadTask = DownloadManager.getInstance().getDownloadTask(url);
        if (downloadTask == null) {
            downloadTask = new DownloadTask(url, Integer.valueOf(themeItem.getRes_type()), themeItem.getId(),
                    themeItem.getName(), themeItem.getProgress());
            DownloadManager.getInstance().download(downloadTask);
        }
    }

    /**
     * Events for other URLs are ignored. Events that arrive while the fragment is detached or not
     * added are also ignored, because the branches below need resources and the host activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadUpdateEvent event) {
        if (event == null || themeItem == null) {
            return;
        }
        if (TextUtils.equals(event.url, themeItem.getResource())) {
            if (isDetached() || !isAdded()) {
                return;
            }
            // 1: downloading, 2: complete, 4: failed
            switch (event.state) {
                case DownloadState.DOWNLOADING:
                    mActionView.updateProgress(event.progress,
                            getResources().getString(R.string.preview_download_progress) + " " +
                                    event.progress + "%");

                    PreviewActivity activity = (PreviewActivity) getActivity();
                    if (activity != null) {
                        activity.hideBottomGroups();
                    }

                    break;
                // Completion stores the path and audio flags on the theme before
                // changeVolumeStatus runs, so the volume control reflects the downloaded file. It
                // then logs the theme name and shows the bottom groups again.
                case DownloadState.COMPLETE:
                    mActionView.changeStatus(PreViewActionView.Status.NORMAL);
                    String filePath = event.filePath;
                    purePlayerView.setVideoPath(filePath);

                    themeItem.setFilePath(filePath);
                    themeItem.setHasAudioTrackSelector(event.hasAudioTrackSelector);
                    themeItem.setHasSound(event.hasSound);

                    mActionView.changeVolumeStatus();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("item_name", themeItem.getName());
                    StatisticalManager.getInstance()
                            .sendAllEvent(mContext, "VideoFragment_download_success", map);
                    activity = (PreviewActivity) getActivity();
                    if (activity != null) {
                        activity.showBottomGroups();
                    }

                    // DIY themes also post an UpdateMineEvent with a null argument.
                    if (themeItem.isDiy()) {
                        EventBus.getDefault().post(new UpdateMineEvent(null));
                    }
                    break;
                // DOWNLOAD_FAIL is the state from which the action view's retry reaches onRetry;
                // the failure is logged with the theme name.
                case DownloadState.DOWNLOAD_ERROR:
                    HashMap<String, String> failureMap = new HashMap<>();
                    failureMap.put("item_name", themeItem.getName());
                    mActionView.changeStatus(PreViewActionView.Status.DOWNLOAD_FAIL);
                    StatisticalManager.getInstance()
                            .sendAllEvent(mContext, "VideoFragment_download_failued", failureMap);
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Opens the success dialog only when the host is a PreviewActivity; under any other host the
     * call does nothing.
     */
    @Override
    public void onSetDefault() {
        if (getActivity() instanceof PreviewActivity) {
            ((PreviewActivity) getActivity()).showSetThemeSuccessDialog(themeItem);
        }
    }

    @Override
    public void onRetry() {
        if (mActionView != null) {
            mActionView.changeStatus(PreViewActionView.Status.DOWNLOAD);
            toDownload();
        }
    }

    /**
     * Entries from a sent item or a theme push open the main activity first. When
     * ItemClickCounter.checkAndReset returns true, a cached interstitial for the change-theme slot
     * is shown; without a cache, one is loaded for later. Each branch logs its own marker, and the
     * host activity finishes in every case.
     */
    @Override
    public void onBack() {
        if (isFromSent || fromThemePush) {
            ActivityUtil.goMainActivity(getActivity());
        }
        if (ItemClickCounter.checkAndReset()) {
            Utils.e("第二次1。。。。。。。。");
            if(AmberInterstitialAdLoader.hasValidCache(getContext(), Constant.AMBER_AD_CHANGETHEME_ID)){
                AmberInterstitialAdConsumer.consume(getContext(), Constant.AMBER_AD_CHANGETHEME_ID, true);
            }else{
                AmberInterstitialAdLoader.load(getContext(), Constant.AMBER_AD_CHANGETHEME_ID);
            }

        }else{
            Utils.e("非第二次1。。。。。。。。");
        }
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle callback is forwarded to the player right after the fragment's own super
        // call.
        purePlayerView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        purePlayerView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        purePlayerView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        purePlayerView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the player and unregistering here end both playback and event delivery for
        // this fragment.
        purePlayerView.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
