/*
 * Keeps one floating APlayerView lined up with the selected item of a two-column RecyclerView
 * grid. A click on an item loads its video and places the player over the item. Scroll callbacks
 * then move the player by the item's on-screen Y, park it above or below the screen when the
 * item's view is missing, and pause playback while the selected position is outside the visible
 * range. attachView and setVideoFloatContainerY must be called before updateClickVideoView,
 * because that method uses the stored player view, adapter and container offset.
 */
package com.renrafen.callerlive.player;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.adapter.ThemeAdapter;
import com.renrafen.lib.tools.AppUtil;

public class VideoManager {
    /**
     * Read once, when the class loads, from the application context. The player is moved this far
     * to park it off screen.
     */
    private static final int screenHeight = AppUtil.getPhoneScreenHeight(CallerLiveApplication.get().getApplicationContext());
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * -1 means nothing is selected yet, so scroll callbacks only set the play state.
     */
    private int currentSelectPosition = -1;

    private APlayerView playerView;
    private ThemeAdapter themeAdapter;

    /**
     * The float container's Y on screen. Subtracting it from an item's screen Y gives the
     * translation inside the container.
     */
    private int mVideoFloatContainerY;
    /**
     * The sum of scroll dy since the scroll state was last idle.
     */
    private int totalDy;
    private float currentPlayerViewTranslationY;
    private float leftTranslationX;
    private float rightTranslationX;

    public VideoManager(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // The left column sits at 12 dp and the right column at half the screen width. For
        // example, at density 3 and a width of 1080 px, the values are 36 px and 540 px.
        leftTranslationX = displayMetrics.density * 12;
        rightTranslationX = displayMetrics.widthPixels / 2f;
    }

    public void attachView(RecyclerView recyclerView, APlayerView playerView, ThemeAdapter themeAdapter) {

        this.recyclerView = recyclerView;
        this.playerView = playerView;
        this.themeAdapter = themeAdapter;
        this.themeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // When exactly the first item is removed, the selection is moved to position 0.
                // After layout, the player snaps to the top if item 0 is fully visible; otherwise
                // it returns to its last translation.
                if (positionStart == 0 && itemCount == 1) {
                    currentSelectPosition = 0;

                    VideoManager.this.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {

                            GridLayoutManager layoutManager = (GridLayoutManager) VideoManager.this.recyclerView.getLayoutManager();
                            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                            if (firstVisiblePosition == 0) {
                                VideoManager.this.playerView.setTranslationY(0);
                            } else {
                                VideoManager.this.playerView.setTranslationY(currentPlayerViewTranslationY);
                            }
                        }
                    });
                }
            }
        });
        layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy == 0) {
                    return;
                }
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Uses partially visible positions, so playback continues while any part of the
                // selected item is on screen.
                boolean isSelectedVisible = currentSelectPosition >= firstVisiblePosition && currentSelectPosition <= lastVisiblePosition;

                playerView.getPurePlayerView().setPlayWhenReady(isSelectedVisible);

                totalDy += dy;

                if (currentSelectPosition == -1) {
                    return;
                }
                View currentSelectPreContainer = themeAdapter.getViewByPosition(currentSelectPosition, R.id.card_item_pre);
                if (currentSelectPreContainer != null) {
                    int[] location = new int[2];
                    currentSelectPreContainer.getLocationOnScreen(location);
                    // For example, an item view at screen Y 900 with the container at 300 gives a
                    // translation of 600.
                    playerView.setTranslationY(location[1] - mVideoFloatContainerY);
                    currentPlayerViewTranslationY = playerView.getTranslationY();
                } else {
                    // The first time the selected item's view is missing, the player is not moved.
                    // This happens only once for the life of this manager.
                    if (justOnce) {
                        justOnce = false;
                        return;
                    }
                    // A selection above the visible range parks the player one screen height up,
                    // and one below parks it one screen height down.
                    if (currentSelectPosition < firstVisiblePosition) {
                        playerView.setTranslationY(-screenHeight);
                    } else if (currentSelectPosition > lastVisiblePosition) {
                        playerView.setTranslationY(screenHeight);
                    }
                    currentPlayerViewTranslationY = playerView.getTranslationY();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // totalDy only counts the current scroll gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    totalDy = 0;
                }
            }
        });
    }

    private boolean justOnce = true;

    public void updateClickVideoView(final View view, int position, String callerName, int avatarId, String videoPath, String videoCover) {
        // Hidden until the posted runnable has measured the clicked view, so it does not show at
        // its old position.
        playerView.setVisibility(View.GONE);
        currentSelectPosition = position;

        playerView.setVideoPath(videoPath, videoCover, callerName, avatarId);


        int headerCount = themeAdapter.getHeaderLayoutCount();
        // Header rows are subtracted so the column parity counts only grid items. With one header,
        // position 1 goes to the left column and position 2 to the right.
        playerView.setTranslationX((currentSelectPosition - headerCount) % 2 == 0 ? leftTranslationX : rightTranslationX);
        playerView.getPurePlayerView().setPlayWhenReady(true);

        view.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Post runs after layout, so the clicked view's screen Y is current. For example,
                // with totalDy 0, the view at 700 and the container at 200, the translation is
                // 500.
                playerView.setTranslationY(totalDy + location[1] - mVideoFloatContainerY);
                playerView.setVisibility(View.VISIBLE);
                currentPlayerViewTranslationY = playerView.getTranslationY();
            }
        });

    }

    /**
     * Until this is called the offset is 0, so translations equal raw screen Y values.
     */
    public void setVideoFloatContainerY(int y) {
        this.mVideoFloatContainerY = y;
    }
}
