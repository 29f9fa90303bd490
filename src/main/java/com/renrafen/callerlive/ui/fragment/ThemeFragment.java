/*
 * Shows a two-column grid of call themes, filled first from the local database and then from the
 * server page by page, with one video player that floats over the grid. Once the root view has a
 * screen position, that offset goes to VideoManager and getDataFromDB runs: it writes the built-in
 * theme, appends the cached page, then calls getDataFromServer, whose replies are saved, merged
 * into mThemeList and move the request to its next page. mThemeList is the adapter's own list, and
 * the code changes it on the main thread before each refresh. EventBus events keep default,
 * favorite, sound and download state in step, and a header row asks for missing permissions until
 * both are granted.
 */
package com.renrafen.callerlive.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.bean.ThemeList;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.db.bean.ThemeEntity;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.download.DownloadState;
import com.renrafen.callerlive.event.ChangeFavoriteEvent;
import com.renrafen.callerlive.event.DownloadUpdateEvent;
import com.renrafen.callerlive.event.NotifyPermiSetSuccessEvent;
import com.renrafen.callerlive.event.UpdateDefaultThemeEvent;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.event.UpdateVideoEditItemEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.permissonguide.FloatWindowPermissionUtils;
import com.renrafen.callerlive.permissonguide.FloatingWindowManager;
import com.renrafen.callerlive.permissonguide.NotifSettingGuideUtils;
import com.renrafen.callerlive.player.APlayerView;
import com.renrafen.callerlive.player.VideoManager;
import com.renrafen.callerlive.restapi.RestApiProvider;
import com.renrafen.callerlive.restapi.ThemesRequest;
import com.renrafen.callerlive.store.LoadMoreBottomView;
import com.renrafen.callerlive.store.StoreEmptyView;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.ui.adapter.ThemeAdapter;
import com.renrafen.callerlive.ui.dialog.PermissionGuideDialog;
import com.renrafen.callerlive.ui.view.NotifyHeadView;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.AmberAdControl;
import com.renrafen.callerlive.utils.AmberInterstitialAdLoader;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.DataManager;
import com.renrafen.callerlive.utils.ItemClickCounter;
import com.renrafen.callerlive.utils.LogUtil;
import com.renrafen.callerlive.utils.NameAndIconRandomUtil;
import com.renrafen.callerlive.utils.Network;
import com.renrafen.callerlive.utils.ThemeContactsFetcher;
import com.renrafen.callerlive.utils.ThreadHelper;
import com.renrafen.callerlive.utils.rxhelper.ARxObserver;
import com.renrafen.callerlive.utils.rxhelper.SchedulersCompat;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.tools.AppUtil;
import com.renrafen.net.callback.GenericSuccess;
import com.renrafen.net.callback.IError;
import com.renrafen.net.callback.IFailure;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the store grid and acts as the header's callback, so a tap in NotifyHeadView reopens the
 * permission guide through requestFAndN.
 */
public class ThemeFragment extends BaseFragment implements NotifyHeadView.RequestFloatWindowAndNotification {

    private final String TAG = "ThemeFragment";

    /**
     * Set in onAttach, which runs before onCreate, so the guide dialog in onCreate and the views
     * built in onCreateView receive a non-null context.
     */
    private Context context;

    /**
     * Its on-screen Y position gates the first data load in onViewCreated.
     */
    private FrameLayout themeFragmentRootView;

    // ==== video ====
    private VideoManager videoManager;

    /**
     * The one player that VideoManager moves over the grid cell being previewed; it receives every
     * lifecycle call of this fragment.
     */
    private APlayerView playerView;

    //==== RecyclerView ====
    private RecyclerView mRecyclerView;

    /**
     * Built over mThemeList, so adding to or clearing that list changes what the adapter shows
     * once it is notified.
     */
    private ThemeAdapter mAdapter;

    /**
     * Shared by reference with the adapter; it stays the same list object for the fragment's life,
     * and onEvent(UpdateDefaultThemeEvent) refills it rather than replacing it.
     */
    private List<ThemeItem> mThemeList = new ArrayList<>();

    /**
     * Shown by the adapter only while the list is empty; its state switches between loading and
     * failed.
     */
    private StoreEmptyView mEmptyView;

    /**
     * Holds the current page number and the load-complete flag. It stays null until getDataFromDB
     * builds it, so requestThemeData does nothing before the first cache load.
     */
    private ThemesRequest themesRequest;

    /**
     * True from the moment a server request starts until one of its three callbacks runs, so a
     * second load-more cannot send a duplicate request for the same page.
     */
    private boolean isLoading = false;

    private HashSet<String> hashSet;

    /**
     * Non-null only when a permission was missing at view creation; later checks use it to remove
     * the header once both permissions are present.
     */
    private NotifyHeadView mNotifyHeadView;

    private static final int ONE_PAGE_NUM = 12;

    private static final long STORE_UPDATE_TIME = 3 * 60 * 60 * 1000;

    public ThemeFragment() {
    }

    /**
     * Registers for events here and unregisters in onDestroy, so the subscribers stay active for
     * the whole fragment life, even after its view is gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // On API levels below M this may queue the notification-access guide, which then chains to
        // the overlay guide.
        showNotifyGuideDialog(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {

        // Preloads the change-theme interstitial only when AmberAdControl.needLoadAndShowAd()
        // returns false.
        if (!AmberAdControl.needLoadAndShowAd()) {
            Utils.e("第一次打开app，不需要加载广告");
            AmberInterstitialAdLoader.load(getContext(), Constant.AMBER_AD_CHANGETHEME_ID);
        }

        themeFragmentRootView = rootView.findViewById(R.id.themeFragmentRootView);

        //==== for RecyclerView ====
        mRecyclerView = rootView.findViewById(R.id.rv_theme_fragment);
        // Item size does not depend on adapter content, so RecyclerView can skip re-measuring
        // itself on each data change.
        mRecyclerView.setHasFixedSize(true);

        // Two columns; onViewCreated sizes playerView to match the width of one column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        //==== for APlayerView ====
        playerView = rootView.findViewById(R.id.playerView);

        //==== for VideoManager ini====
        videoManager = new VideoManager(context);

        // ==== for adapter ini ====
        mAdapter = new ThemeAdapter(R.layout.item_store_theme, mThemeList, context, videoManager);


        //give videoManager  the collaborator
        videoManager.attachView(mRecyclerView, playerView, mAdapter);

        //==== for empty view ini ====
        mEmptyView = new StoreEmptyView(context);
        // A tap on the failed empty state shows loading again and retries through
        // requestThemeData, which does nothing if the request has not been built yet.
        mEmptyView.setOnclickListenerOnEmptyState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyView.setState(StoreEmptyView.STATE_LOADING);
                requestThemeData();
            }
        });


        // The header is added only if a must-check permission or overlay permission is missing;
        // onResume and onEvent(NotifyPermiSetSuccessEvent) remove it once both are granted.
        if (!GPermission.getInstance().hasAllMustCheckPermissions(context)
                || !FloatWindowPermissionUtils.canDrawOverlayViews(context)) {
            mNotifyHeadView = new NotifyHeadView(context);
            mNotifyHeadView.setRequestFloatWindowAndNotification(this);
            mAdapter.setHeaderView(mNotifyHeadView);
        }

        // With no items the adapter shows mEmptyView, and LoadMoreBottomView becomes its footer
        // for loading, failed and end states.
        mAdapter.setEmptyView(mEmptyView);
        mAdapter.setLoadMoreView(new LoadMoreBottomView());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                clickItem(position);
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
            }
        });

        // This listener is bound to mRecyclerView; reaching the footer calls requestThemeData,
        // which either fetches the next page or shows the end footer.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestThemeData();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Using the observable is providing the mThemeList data in the mAdapter
     */
    private void getDataFromDB() {
        // The request is built here on the first call, starting at the page it was built with;
        // later calls reuse it, so its page counter carries across loads.
        if (themesRequest == null) {
            themesRequest = new ThemesRequest.ThemesRequestBuilder()
                    .build();
        }
        if (context == null) {
            return;
        }
        if (mAdapter != null) {
            // Load-more is turned off while the cache is read, so the footer cannot start a server
            // fetch before the cached page is in the list; it is turned back on in onComplete.
            mAdapter.setEnableLoadMore(false);
        }
        // Runs on the IO scheduler. The default theme is written first, so it is in the table
        // before the cached page is read. The page is appended to mThemeList, which the adapter
        // shares, on the main thread just before the refresh.
        final List<ThemeItem> cachedPage = new ArrayList<>();
        Observable.<String>create(emitter -> {
            addDefaultTheme(getContext());

            List<ThemeItem> themesByPage = ThemeHelper.getThemesByPage(themesRequest.getPage());
            if (themesByPage != null && themesByPage.size() > 0) {
                cachedPage.addAll(themesByPage);
            }
            emitter.onNext("");
            emitter.onComplete();
        }).compose(SchedulersCompat.applyIoSchedulers())
                .subscribe(new ARxObserver<String>(getActivity()) {
                    @Override
                    public void onComplete() {
                        super.onComplete();

                        mThemeList.addAll(cachedPage);
                        if (mAdapter != null) {
                            mAdapter.setEnableLoadMore(true);
                            mAdapter.notifyDataSetChanged();
                        }
                        // The server fetch starts only after the cached page is shown, so page 1
                        // from the server can replace the cached copy in handleDataFromServer.
                        getDataFromServer();
                    }
                });
    }

    /**
     * Tells the mine screen to refresh when ThemeContactsFetcher reports at least one recommended
     * theme; it runs after every successful server page.
     */
    private void handleRecommendedItems() {
        HashSet<String> recommendThemes = ThemeContactsFetcher.getRecommendThemes();
        if (recommendThemes != null && recommendThemes.size() > 0) {
            EventBus.getDefault().post(new UpdateMineEvent(null));
        }
    }

    /**
     * getting data from servers
     * and updating the mThemeList
     */
    private void getDataFromServer() {
        // When a request is already running, the call returns without touching the footer; the
        // running request clears the flag when it finishes.
        if (isLoading) {
            return;
        }
        //检查网络
        if (getContext() != null && !Network.isAvailable(getContext())) {
            // Offline, the footer spinner is stopped at once and isLoading stays false, so a later
            // scroll can try again. A null context skips this check and goes on to fetch.
            mAdapter.loadMoreComplete();
            return;
        }
        // Cleared in the success post and in both failure callbacks.
        isLoading = true;
        RestApiProvider.fetchStoreData(themesRequest, new GenericSuccess<ThemeList>() {
            @Override
            public void onGenericSuccess(ThemeList themeList) {
                // Parsing and saving run on the DB thread, and the adapter is refreshed in the
                // posted callback. mThemeList is changed on the main thread just before that
                // refresh.
                ThreadHelper.postToDbThread(() -> {
                    handleDataFromServer(themesRequest, themeList);
                    ThreadHelper.post(() -> {
                        // The flag is cleared only after the DB work and list update are queued,
                        // so a new load-more cannot start while this page is still being merged.
                        isLoading = false;
                        mAdapter.loadMoreComplete();
                        mAdapter.notifyDataSetChanged();
                        handleRecommendedItems();
                    });
                });
            }
        }, new IFailure() {
            @Override
            public void onFailure() {
                isLoading = false;
                // The failed state shows only while the list is empty; loadMoreFail turns the
                // footer into a retry prompt for a non-empty list.
                mEmptyView.setState(StoreEmptyView.STATE_FAILED);
                mAdapter.loadMoreFail();
                // When cached items beyond the built-in theme "0" already fill the list and the
                // page is still 1, the page is advanced. The next load-more then asks for page 2
                // instead of page 1 again.
                if (mThemeList != null && mThemeList.size() > 1) {
                    if (themesRequest == null) {
                        themesRequest = new ThemesRequest.ThemesRequestBuilder()
                                .build();
                    }
                    if (themesRequest.getPage() == 1) {
                        themesRequest.nextPage();
                    }
                }
            }
        }, new IError() {
            @Override
            public void onError(int i, String s) {
                // Handles an error reply the same way as onFailure, including moving page 1 on to
                // page 2 when cached items exist.
                isLoading = false;
                mEmptyView.setState(StoreEmptyView.STATE_FAILED);
                mAdapter.loadMoreFail();
                if (mThemeList != null && mThemeList.size() > 1) {
                    if (themesRequest == null) {
                        themesRequest = new ThemesRequest.ThemesRequestBuilder()
                                .build();
                    }
                    if (themesRequest.getPage() == 1) {
                        themesRequest.nextPage();
                    }
                }
            }
        });
    }

    /**
     * handle the data from server
     **/
    private void handleDataFromServer(ThemesRequest request, ThemeList themeList) {
        // Runs on the DB thread. A null reply, or one without a theme list, leaves the page and
        // list unchanged but still hands them to DataManager.
        if (themeList != null && themeList.getThemes() != null) {
            // Completion is judged on the raw count, before effect items are removed. For example,
            // if getSegment() returns 12 and 7 themes arrive, the request is marked complete and
            // the next requestThemeData shows the end footer.
            if (themeList.getThemes().size() < ThemesRequest.getSegment()) {
                request.setLoadComplete(true);
            }
            List<ThemeItem> themes = themeList.getThemes();
            if (themes != null && themes.size() > 0) {
                // Walks backwards so removing an item never shifts an index that has not been
                // checked yet.
                for (int i = themes.size() - 1; i >= 0; i--) {
                    if (themes.get(i).getRes_type() == ThemeItem.TYPE_SPECIAL_EFFECT) {
                        themes.remove(i);
                    }
                }
                for (ThemeItem themeItem : themes) {
                    LogUtil.i("ThemeFragment", "get theme data from server: " + themeItem.toString());
                    // Each server theme gets a display name and avatar from NameAndIconRandomUtil,
                    // chosen from the theme's name, before it is saved.
                    NameAndIconRandomUtil.NameTxWrapper wrapper
                            = NameAndIconRandomUtil.getNameAndTx(context, themeItem.getName());
                    themeItem.setAvartarRes(wrapper.avartarRes);
                    themeItem.setContactName(wrapper.name);
                }
            }
            // Saved under the current page number before the page advances, so getDataFromDB can
            // read this page back on a later start. This also runs when the filtered list is
            // empty.
            ThemeHelper.saveList(themes, request.getPage(), context);

            if (themes != null && themes.size() > 0) {
                // On page 1, only the first entry already in the list is kept. The rest of the
                // cached page is replaced by server data, so page 1 is not listed twice. The
                // adapter reads mThemeList on the main thread, so it is changed there, ahead of
                // the refresh the caller posts next.
                final boolean firstPage = request.getPage() == 1;
                ThreadHelper.post(() -> {
                    if(firstPage && mThemeList.size() > 0){
                        ThemeItem firstItem = mThemeList.get(0);
                        mThemeList.clear();
                        mThemeList.add(firstItem);
                    }
                    mThemeList.addAll(themes);
                });
            }
            // The page advances only when at least one theme is left after filtering.
            if (themes != null && themes.size() > 0 && request != null) {
                request.nextPage();
            }
        }
        // DataManager receives the list and the request after each reply, so other screens can
        // read the same themes and page state.
        DataManager dataManager = DataManager.getInstance();
        dataManager.setThemeList(mThemeList);
        dataManager.setThemeRequest(request);
    }

    /**
     * Add default Theme to database
     */
    private static void addDefaultTheme(Context context) {
        // Runs on the IO thread from getDataFromDB before the cached page is read, so the built-in
        // theme is stored on page 1 and comes back with that page.
        ThemeEntity themeEntity = new ThemeEntity();
        themeEntity.setId(ThemeItem.DEFAULT_THEME_ID);
        themeEntity.setPage(1);
        themeEntity.setExpand(-1);
        themeEntity.setRes_type(ThemeItem.TYPE_VIDEO);
        themeEntity.setIs_ourproduct(true);
        themeEntity.setIsFavorited(false);
        themeEntity.setName(ThemeItem.DEFAULT_THEME_NAME);
        themeEntity.setDownloads("689");
        themeEntity.setProgress(100);
        themeEntity.setPaused(false);
        themeEntity.setIsComplete(true);
        themeEntity.setDownloadState(DownloadState.COMPLETE);
        themeEntity.setAvartarRes(19);
        themeEntity.setRandomContactName("Lily");
        themeEntity.setFilePath("asset:///video/star.mp4");

        ThemeItem themeItem = ThemeHelper.getItemFromDb(ThemeItem.DEFAULT_THEME_ID);
        ThemeItem defaultItem = ThemeHelper.getDefault();
        // Keeps the default and favorite flags the stored row already has, so rewriting the row on
        // each start does not reset the user's choices.
        if (themeItem != null) {
            themeEntity.setIsDefault(themeItem.isDefault());
            themeEntity.setIsFavorited(themeItem.isFavorited());
        }
        // If no theme is marked default, the built-in one becomes default. On a first start there
        // is no row and no default, so it is saved with isDefault true.
        if (defaultItem == null) {
            themeEntity.setIsDefault(true);
        }
        ThemeHelper.insert(themeEntity);
        LogUtil.e("AddThemeDefault", " " + Thread.currentThread().toString());
    }

    /**
     * Ignores positions outside the adapter's item count and positions whose item lookup returns
     * null.
     */
    private void clickItem(int position) {
        if (position < 0 || position >= mAdapter.getItemCount()) {
            return;
        }
        StatisticalManager.getInstance().sendAllEvent(context, "store_theme_item_click");

        ThemeItem themeItem = mAdapter.getItem(position);
        if (themeItem == null) {
            return;
        }
        // The click is counted before the preview opens.
        ItemClickCounter.add();
        ActivityUtil.goPreviewActivityFromHome(getActivity(), themeItem);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void checkIfEmpty() {
        if (mAdapter.getData().isEmpty()) {
            if (mAdapter.getEmptyView() != null) {
                mEmptyView.setState(StoreEmptyView.STATE_FAILED);
            }
        }

    }

    /**
     * Called by load-more and by the empty-view retry. A null request means the cache load has not
     * begun yet.
     */
    private void requestThemeData() {
        if (themesRequest == null) {
            return;
        }
        if (themesRequest.isLoadComplete()) {
            // Once the server has sent a short page, the footer shows its end state and no request
            // is sent.
            mAdapter.loadMoreEnd();
            return;
        }
        getDataFromServer();
    }

    /**
     * if changed default Theme
     * <p>
     * 1. refresh MyFragment
     * 2. Refresh current page
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateDefaultThemeEvent event) {
        //1.if default changed, hide playerView
        playerView.setVisibility(View.GONE);

        // Records that a default has now been chosen; the hidden player stops any preview that
        // could show the old default.
        if (context != null) {
            CallerPreference.setHasSetDefault(context, true);
        }
        //2. let mine update
        EventBus.getDefault().post(new UpdateMineEvent(null));
        //3.update ui
        if (event.curDefault != null) {
            // When the event names the new default, only two rows are rebound; otherwise the whole
            // list is reloaded from the database into the same mThemeList object.
            updateUI(event.curDefault, event.lastDefault);
        } else if (mAdapter != null) {
            // The stored themes refill mThemeList, which stays the adapter's list, so later pages
            // and edit events still reach what is shown.
            List<ThemeItem> themesFromDb = ThemeHelper.getThemesFromDb();
            mThemeList.clear();
            if (themesFromDb != null) {
                mThemeList.addAll(themesFromDb);
            }
            mAdapter.setNewData(mThemeList);
        }
    }

    /**
     * Swaps the event's items into the list, with their default flags updated, and rebinds just
     * those rows; if either is not in the list, that half is skipped.
     */
    private void updateUI(ThemeItem curDefault, ThemeItem lastDefault) {
        // If the current mThemeList is not loading the completed data from the server,
        // and the adapter has not set the mThemeList data, then the adapter would be empty
        // and update the UI would have problems
        if (mAdapter == null) {
            return;
        }
        List<ThemeItem> themes = mAdapter.getData();
        if (themes == null || themes.size() == 0) {
            return;
        }
        int curPosition = getPosition(themes, curDefault);
        int lastPosition = getPosition(themes, lastDefault);
        if (curPosition != -1) {
            curDefault.setDefault(true);
            themes.set(curPosition, curDefault);
            // Adapter positions include the header row. With the header present (count 1), a theme
            // at data index 3 is rebound at adapter position 4.
            mAdapter.notifyItemChanged(curPosition + mAdapter.getHeaderLayoutCount());
        }
        if (lastPosition != -1) {
            lastDefault.setDefault(false);
            themes.set(lastPosition, lastDefault);
            mAdapter.notifyItemChanged(lastPosition + mAdapter.getHeaderLayoutCount());
        }
    }

    /**
     * get the position of the given mThemeList object
     */
    private int getPosition(List<ThemeItem> themes, ThemeItem theme) {
        // Matches on id with TextUtils.equals, which treats two null ids as equal; the first match
        // wins, and -1 means not found or empty input.
        if (themes == null || themes.size() == 0 || theme == null) {
            return -1;
        }
        for (int i = 0; i < themes.size(); i++) {
            if (TextUtils.equals(theme.getId(), themes.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Download progress is matched to a row inside the adapter by the event's URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadUpdateEvent event) {
        if (event == null || mAdapter == null) {
            return;
        }
        mAdapter.updateDownloadState(event.url, event.state, event.progress, event.hasAudioTrackSelector, event.hasSound);
    }

    /**
     * Removes the permission header only when the must-check permissions and the overlay
     * permission are both granted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyPermiSetSuccessEvent event) {
        if (mNotifyHeadView != null && mAdapter != null) {
            if (GPermission.getInstance().hasAllMustCheckPermissions(context)) {
                if (FloatWindowPermissionUtils.canDrawOverlayViews(context)) {
                    mAdapter.removeHeaderView(mNotifyHeadView);

                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // size the player to one grid column
        int width = (int) ((AppUtil.getPhoneScreenWidth(context)
                - ConvertUtils.dip2px(context, 24)) / 2.0f + 0.5f);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
        // Width is half of the screen width minus 24dp, rounded. If 24dp converts to 72px on a
        // 1080px screen, (1080 - 72) / 2.0 + 0.5 = 504.5, which gives 504.
        layoutParams.width = width;
        // Height is width / 0.5667, rounded; with width 504 that is about 889.4 + 0.5, which gives
        // 889.
        layoutParams.height = (int) (width / 0.5667f + 0.5f);
        playerView.setLayoutParams(layoutParams);

        // The position check waits until layout has run, since an unlaid view reports Y 0.
        themeFragmentRootView.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                //获取localLocation
                int[] location = new int[2];
                themeFragmentRootView.getLocationOnScreen(location);
                // While the root is still at or above the top of the screen, the runnable posts
                // itself again and checks on a later pass, so the data load waits for a real
                // position.
                if (location[1] <= 0) {
                    themeFragmentRootView.post(this);
                    return;
                }

                // VideoManager gets the grid's screen Y before any items exist, so floating
                // previews line up with the cells; the cache load starts only after that.
                videoManager.setVideoFloatContainerY(location[1]);
                getDataFromDB();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateVideoEditItemEvent event) {
        if (event == null) {
            return;
        }
        // Only volume edits are handled; they set hasSound on the first item whose id matches,
        // without rebinding the row.
        if (event.getType() == UpdateVideoEditItemEvent.TYPE_VOLUME) {
            if (event.getThemeItem() == null || mThemeList == null || mThemeList.size() == 0) {
                return;
            }
            ThemeItem cloudItem = event.getThemeItem();
            for (int i = 0; i < mThemeList.size(); i++) {
                ThemeItem item = mThemeList.get(i);
                if (item != null && TextUtils.equals(cloudItem.getId(),
                        item.getId())) {
                    if (item.isHasSound() != event.getThemeItem().isHasSound()) {
                        item.setHasSound(event.getThemeItem().isHasSound());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Keeps the shown favorite count in step with a favorite toggle made elsewhere; items that are
     * not in the list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeFavoriteEvent event) {
        if(event == null) return;
        int index = getPosition(mAdapter.getData(), event.mThemeItem);
        if (index != -1) {
            int downloads = 0;
            // The downloads string is used as the count shown. A null or non-numeric value gives
            // 0, and a negative value is raised to 0.
            try {
                downloads = Integer.valueOf(mAdapter.getData().get(index).getDownloads());
            } catch (NumberFormatException e) {
                LogUtil.i("NumberFormatException");
            }
            if (downloads < 0) {
                downloads = 0;
            }
            mAdapter.getData().get(index).setFavorited(event.mThemeItem.isFavorited());
            // Favoriting adds one and unfavoriting takes one away, never going below zero: "5"
            // becomes "6", "0" stays "0", and a non-numeric value becomes "1" when favorited.
            if(event.mThemeItem.isFavorited()) {
                mAdapter.getData().get(index).setDownloads(downloads + 1 + "");
            } else {
                int realDownloads = downloads - 1 < 0 ? 0 : downloads - 1;
                mAdapter.getData().get(index).setDownloads(realDownloads + "");
            }
            // The header count is added because getPosition returns a data index, not an adapter
            // position.
            mAdapter.notifyItemChanged(index + mAdapter.getHeaderLayoutCount());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player's inner view follows the fragment lifecycle from onStart through onDestroy.
        playerView.getPurePlayerView().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerView.getPurePlayerView().onResume();

        // Checked on each resume because the user may grant the permissions in system settings and
        // come back.
        if (mNotifyHeadView != null && mAdapter != null) {
            if (GPermission.getInstance().hasAllMustCheckPermissions(context)) {
                if (FloatWindowPermissionUtils.canDrawOverlayViews(context)) {
                    mAdapter.removeHeaderView(mNotifyHeadView);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        playerView.getPurePlayerView().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        playerView.getPurePlayerView().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerView.getPurePlayerView().onDestroy();
        // Matches the register call in onCreate; without it the bus would keep this fragment alive
        // and keep calling its handlers.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by the header view; the guide shows again only under the same API-level and listener
     * checks as in onCreate.
     */
    @Override
    public void requestFAndN() {
        showNotifyGuideDialog(context);
    }

    private void showFloatPermissionDialog(final Context context) {
        // After 500 ms, the overlay guide is shown only if overlay permission is still missing at
        // that point.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!FloatWindowPermissionUtils.canDrawOverlayViews(context)) {
                    FloatingWindowManager.getInstance().showSettingFloatingDialog(context);
                    StatisticalManager.getInstance().sendAllEvent(context, "float_window_pm_guide_show");
                }
            }
        }, 500);
    }

    private void showNotifyGuideDialog(final Context context) {
        // On API levels M and above this does nothing. Below M, the guide shows 500 ms later, and
        // only if the notification listener service is off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!NotifSettingGuideUtils.isNotificationListenerServiceEnabled(context)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PermissionGuideDialog dialog = new PermissionGuideDialog(context);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                        dialog.show();
                        StatisticalManager.getInstance().sendAllEvent(context, "permission_notify_guide_show");
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Closing the notification guide leads into the overlay-permission
                                // guide, so the two prompts show one after the other.
                                showFloatPermissionDialog(context);
                            }
                        });
                    }
                }, 500);
            }
        }
    }
}
