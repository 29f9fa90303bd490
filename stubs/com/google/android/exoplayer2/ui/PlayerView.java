// Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), not served by any registry: only the members this app calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Plain surface holder: the stand-in player renders nothing into it.
 */
public class PlayerView extends FrameLayout {
    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps no reference here, while the library attaches the player's video output and controls
     * to this view.
     */
    public void setPlayer(Player player) {
    }
}
