/*
 * A frame layout that wraps an ExoPlayer PlayerView and an image mask that covers the video until
 * its first frame renders. The view owns its SimpleExoPlayer: initializePlayer builds it if needed
 * and prepares the stored path, and releasePlayer frees it. The onStart, onResume, onPause, onStop
 * and onDestroy methods are meant to be called from the host's lifecycle. Through EventBus it also
 * reacts to PhoneCallEvent: it frees the player while the phone rings and rebuilds it when the
 * call ends, but only if playback was requested.
 */
package com.renrafen.callerlive.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.renrafen.callerlive.event.PhoneCallEvent;
import com.renrafen.callerlive.lite.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurePlayerView extends FrameLayout implements VideoListener {
    /**
     * Maps the integer scale-type attribute to a ScaleType by position. For example, a value of 6
     * selects CENTER_CROP.
     */
    private final static ScaleType[] sScaleTypeArray = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE,
    };
    /**
     * One meter shared by every instance, so bandwidth estimates carry over between players.
     */
    private final static DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private DefaultTrackSelector trackSelector;
    /**
     * Remembered so that a player rebuilt after a release starts with the latest play or pause
     * choice.
     */
    private boolean playWhenReady = true;

    private ImageView maskView;
    private SimpleExoPlayer player;
    private PlayerView playerView;

    private String videoPath;
    private boolean isSilent = false;

    public PurePlayerView(@NonNull Context context) {
        this(context, null);
    }

    public PurePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        Drawable maskBg = null;
        // -1 means the attribute was not given, so the mask keeps the scale type from its layout.
        int scaleTypeIndex = -1;
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PurePlayerView);
            // index 0: mask background, index 1: mask scale type
            maskBg = array.getDrawable(0);
            scaleTypeIndex = array.getInt(1, -1);
            array.recycle();
        }

        LayoutInflater.from(getContext()).inflate(R.layout.view_pure_player, this, true);
        maskView = findViewById(R.id.maskView);
        if (maskBg != null) {
            maskView.setBackground(maskBg);
        }
        if (scaleTypeIndex >= 0) {
            maskView.setScaleType(sScaleTypeArray[scaleTypeIndex]);
        }

        playerView = findViewById(R.id.exoPlayerView);
        // Registered at construction and again on each re-attach; unregistered on detach.
        EventBus.getDefault().register(this);
    }

    /**
     * Clears the old image first, so an empty cover leaves the mask blank instead of showing the
     * previous one. Any value that does not start with "http" is treated as a local file path. Its
     * signature is the file's last-modified time, so replacing the file at the same path
     * invalidates Glide's caches; for example, a time of 1000 gives the key "1000". Http covers
     * always use the key "0". Load failures are only printed.
     */
    public void setMaskViewImg(Context context, String videoCover) {
        maskView.setImageDrawable(null);
        if(context == null || TextUtils.isEmpty(videoCover)) {
            return;
        }
        try {
            String time = "0";
            if (!videoCover.startsWith("http")) {
                time = String.valueOf(new File(videoCover).lastModified());
            }

            Glide.with(context)
                    .load(!videoCover.startsWith("http") ? Uri.fromFile(new File(videoCover)) : videoCover)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey(time))).into(maskView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty path is ignored, and the previous path is kept. If no player exists yet, the path
     * is only stored, and initializePlayer prepares it later.
     */
    public void setVideoPath(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        this.videoPath = videoPath;
        if (player != null) {
            // The mask is shown again for the new source and hidden by onRenderedFirstFrame.
            maskView.setVisibility(View.VISIBLE);
            MediaSource mediaSource = PlayerProvider.provideMediaSource(getContext(), Uri.parse(videoPath));
            player.prepare(mediaSource);
        }
    }

    public void setPlayWhenReady(boolean play) {
        this.playWhenReady = play;
        if (player != null) {
            player.setPlayWhenReady(play);
        }
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
        if (player != null) {
            // Volume is either fully off (0) or full (1).
            player.setVolume(silent ? 0 : 1);
        }
    }

    public void initializePlayer() {
        initializePlayer(true);
    }

    public void releasePlayer() {
        releasePlayer(true);
    }

    /**
     * True between the public initializePlayer and releasePlayer calls. The phone-call handler
     * uses the private overloads with false, so it never changes this flag, and that is how it
     * knows whether to resume.
     */
    private boolean isVideoPlaying = false;

    private void initializePlayer(boolean setPlaying) {
        if (setPlaying) {
            isVideoPlaying = true;
        }

        // The player is built once and reused until a release sets it back to null.
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
            // A single video loops without end.
            player.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE);
            player.setPlayWhenReady(playWhenReady);
            player.setVolume(isSilent ? 0 : 1);
            // Removing the listener before adding it keeps this view from being registered twice
            // with the same player.
            player.removeVideoListener(this);
            player.addVideoListener(this);
            playerView.setPlayer(player);
        }
        // Runs on every call, even when the player already existed, so each call prepares the
        // source again from the stored path.
        if (!TextUtils.isEmpty(videoPath)) {
            maskView.setVisibility(View.VISIBLE);
            MediaSource mediaSource = PlayerProvider.provideMediaSource(getContext(), Uri.parse(videoPath));
            player.prepare(mediaSource);
        }
    }

    /**
     * When the flag is false, the player is freed but the request to play is kept, so it can be
     * restored later.
     */
    private void releasePlayer(boolean setPauseOrRelease) {
        if (setPauseOrRelease) {
            isVideoPlaying = false;
        }

        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * On API levels above M the player is built in onStart. Otherwise onResume builds it. onResume
     * also rebuilds the player when onPause has released it.
     */
    public void onStart() {
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    public void onResume() {
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
        }
    }

    /**
     * onPause, onStop and onDestroy all free the player and clear the request to play.
     */
    public void onPause() {
        releasePlayer();
    }

    public void onStop() {
        releasePlayer();
    }

    public void onDestroy() {
        releasePlayer();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onRenderedFirstFrame() {
        maskView.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread. RINGING frees the player but keeps the request to play. IDLE
     * rebuilds the player only if playback had been requested. Any other call state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneCallEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                releasePlayer(false);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (isVideoPlaying) {
                    initializePlayer(false);
                }
                break;
        }
    }

    /**
     * The constructor has already registered the view, so the check stops a second registration on
     * the first attach. The view registers again when it is re-attached after a detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
