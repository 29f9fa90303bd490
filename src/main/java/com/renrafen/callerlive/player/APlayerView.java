/*
 * A card view that inflates one layout holding a muted video player, a caller avatar and name, and
 * an answer image that shakes on its own. setVideoPath fills the avatar and name, then passes the
 * cover image and the video path to the inner player. getPurePlayerView returns that inner player
 * so callers can control playback and its lifecycle.
 */
package com.renrafen.callerlive.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.view.AutoShakeImageView;

public class APlayerView extends CardView {
    private PurePlayerView purePlayerView;
    private ImageView iv_caller_avatar;
    private TextView tv_caller_name;

    public APlayerView(@NonNull Context context) {
        this(context, null);
    }

    public APlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public APlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.store_player_view, this, true);
        purePlayerView = findViewById(R.id.purePlayerView);
        // setSilent stores the flag, so a player that is only built later by initializePlayer also
        // starts at volume zero.
        purePlayerView.setSilent(true);

        iv_caller_avatar = findViewById(R.id.iv_caller_avatar);
        tv_caller_name = findViewById(R.id.tv_caller_name);

        AutoShakeImageView iv_answer = findViewById(R.id.iv_answer);
        iv_answer.setAutoShake(true);
    }

    public void setVideoPath(String videoPath, String videoCover, String callerName, int avatarId) {
        // avatarId must be a drawable resource id, because it goes straight to setImageResource.
        iv_caller_avatar.setImageResource(avatarId);
        tv_caller_name.setText(callerName);

        // The cover becomes the inner view's mask image, which stays visible over the video until
        // the first frame is rendered.
        purePlayerView.setMaskViewImg(getContext(), videoCover);
        purePlayerView.setVideoPath(videoPath);
    }

    public PurePlayerView getPurePlayerView() {
        return purePlayerView;
    }
}
