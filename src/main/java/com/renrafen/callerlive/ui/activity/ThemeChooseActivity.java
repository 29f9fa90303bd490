/*
 * Shows a two-column grid of call themes so that one can be picked for the contact held in
 * CallerConstants. The list starts from DataManager's stored list when that list fills a full
 * segment. Otherwise it starts from the local database page, followed by a server fetch. Later
 * pages come through the adapter's load-more callback, and themesRequest carries the page number
 * and the load-complete flag through all of these paths. Database and network work runs off the
 * main thread, while mThemeList, which the adapter shares, is only changed on the main thread.
 * Tapping an item opens the preview; a ThemeChooseEvent then saves the choice to the contact, may
 * make it the default theme, and closes the screen.
 */
package com.renrafen.callerlive.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.bean.ThemeList;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.DownloadUpdateEvent;
import com.renrafen.callerlive.event.PreviewUpdateEvent;
import com.renrafen.callerlive.event.ThemeChooseEvent;
import com.renrafen.callerlive.event.UpdateDefaultThemeEvent;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.player.VideoManager;
import com.renrafen.callerlive.restapi.RestApiProvider;
import com.renrafen.callerlive.restapi.ThemesRequest;
import com.renrafen.callerlive.store.LoadMoreBottomView;
import com.renrafen.callerlive.store.StoreEmptyView;
import com.renrafen.callerlive.ui.adapter.ThemeChooseAdapter;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.CallerConstants;
import com.renrafen.callerlive.utils.DataManager;
import com.renrafen.callerlive.utils.NameAndIconRandomUtil;
import com.renrafen.callerlive.utils.Network;
import com.renrafen.callerlive.utils.ThreadHelper;
import com.renrafen.callerlive.utils.ToastUtil;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.net.callback.GenericSuccess;
import com.renrafen.net.callback.IError;
import com.renrafen.net.callback.IFailure;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: choose theme for contact
 */

public class ThemeChooseActivity extends BaseAppCompatActivity {
    /**
     * Intent extra key under which the contact's current theme is passed as a Parcelable; onCreate
     * reads it.
     */
    public static final String KEY_THEME = "cur_theme_for_this_contact";
    private final String TAG = "ThemeFragment";
    private RecyclerView mRecyclerView;
    /**
     * The adapter shares this backing list, so new items appear by adding to it and notifying the
     * adapter. It is replaced only in initData, before any load starts.
     */
    private List<ThemeItem> mThemeList = new ArrayList<>();
    private static final int ONE_PAGE_NUM = 12;
    private ThemeChooseAdapter mAdapter;
    private StoreEmptyView mEmptyView;
    /**
     * Set while a server request is in flight, so load-more and empty-view retries cannot start a
     * second request. It is cleared on success, failure and error.
     */
    private boolean isLoading = false;
    private Context context;
    /**
     * Paging state for the theme requests: the current page and whether the last page has been
     * reached. It stays null if initData takes the stored list and DataManager returns no request;
     * requestThemeData then does nothing.
     */
    private ThemesRequest themesRequest;
    private static final long STORE_UPDATE_TIME = 1000 * 3600 * 3L;
    /**
     * The theme the contact already uses, taken from the intent. It is marked in the grid unless
     * it is a DIY or album theme.
     */
    private ThemeItem curThemeForThisContact;
    private HashSet<String> hashSet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_choose);
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // toggle the layout-stable and layout-fullscreen flags
        int newUiOptions = uiOptions ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        // This flag exists from Lollipop on; it lets the window paint the system bar backgrounds
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // Must be read before initView, which uses it to mark the current theme in the adapter.
        curThemeForThisContact = getIntent().getParcelableExtra(KEY_THEME);
        initView();
        initData();
    }

    private void initData() {
        List<ThemeItem> listFromSp = DataManager.getInstance().getThemeList();
        // The stored list is used only when it holds at least one segment's worth of items; a
        // shorter or missing list falls back to the database and server.
        if (listFromSp != null && listFromSp.size() >= ThemesRequest.getSegment()) {
            mThemeList = listFromSp;
            mAdapter.setNewData(mThemeList);
            // The stored request keeps the page reached earlier, so load-more continues from there
            // rather than from page 1. No fetch starts on this branch; the next one comes from
            // load-more or the empty-view retry.
            themesRequest = DataManager.getInstance().getThemeRequest();
        } else {
            // Also creates the request when none exists, and ends with a server fetch.
            getDataFromDB();
        }
    }

    private void initView() {
        context = this;
        mRecyclerView = findViewById(R.id.rv_theme_fragment);
        mRecyclerView.setHasFixedSize(true);
        int spanCount = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Change animations are turned off so that notifyDataSetChanged calls and download updates
        // redraw items in place without a cross-fade.
        final SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        VideoManager videoManager = new VideoManager(ThemeChooseActivity.this);
        mAdapter = new ThemeChooseAdapter(R.layout.item_store_theme, mThemeList, context, videoManager);
        if (curThemeForThisContact != null && !curThemeForThisContact.isDiy() && !curThemeForThisContact.isAlbum()) {
            mAdapter.setCurThemeItemForThisContact(curThemeForThisContact);
        }

        mEmptyView = new StoreEmptyView(context);
        mEmptyView.setOnclickListenerOnEmptyState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading state before retrying; a failed fetch sets it back to the
                // failed state.
                mEmptyView.setState(StoreEmptyView.STATE_LOADING);
                requestThemeData();
            }
        });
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
        // This registration is tied to mRecyclerView and replaces the one above, so it is the one
        // in effect. Each load-more request goes through requestThemeData, which honours the
        // load-complete flag.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestThemeData();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getDataFromDB() {
        // Starts from the builder's defaults; the failure handlers and handleDataFromServer
        // compare the page against 1.
        if (themesRequest == null) {
            themesRequest = new ThemesRequest.ThemesRequestBuilder().build();
        }
        if (context == null) {
            return;
        }
        if (mAdapter != null) {
            // Load-more stays off while the database read runs, so scrolling cannot start a server
            // fetch before the database page is shown.
            mAdapter.setEnableLoadMore(false);
        }
        ThreadHelper.postToDbThread(new Runnable() {
            @Override
            public void run() {
                // Reads the page on the database thread; mThemeList, which the adapter shares, is
                // appended to on the main thread just before the adapter is notified. The server
                // fetch always follows, even when the database page is empty.
                final List<ThemeItem> list = ThemeHelper.getThemesByPage(themesRequest.getPage());
                ThreadHelper.post(() -> {
                    if (list != null && list.size() > 0) {
                        mThemeList.addAll(list);
                    }
                    if (mAdapter != null) {
                        mAdapter.setEnableLoadMore(true);
                        mAdapter.notifyDataSetChanged();
                    }
                    getDataFromServer();
                });
            }
        });
    }

    private void getDataFromServer() {
        // A call made while a request runs is dropped, not queued.
        if (isLoading) {
            return;
        }
        // When offline, only the footer is closed and isLoading stays false, so a later scroll or
        // retry tries again.
        if (context != null && !Network.isAvailable(context)) {
            mAdapter.loadMoreComplete();
            return;
        }
        isLoading = true;
        RestApiProvider.fetchStoreData(themesRequest, new GenericSuccess<ThemeList>() {
            @Override
            public void onGenericSuccess(ThemeList data) {
                // Filtering and saving run on the database thread; the list, flag and adapter
                // updates are posted back to the main thread.
                ThreadHelper.postToDbThread(() -> {
                    handleDataFromServer(themesRequest, data);
                    ThreadHelper.post(() -> {
                        isLoading = false;
                        mAdapter.loadMoreComplete();
                        mAdapter.notifyDataSetChanged();
                    });
                });
            }
        }, new IFailure() {
            @Override
            public void onFailure() {
                isLoading = false;
                mEmptyView.setState(StoreEmptyView.STATE_FAILED);
                mAdapter.loadMoreFail();
                // When items beyond the built-in theme "0" are already shown and the request is
                // still on page 1, the page is advanced. A later retry then skips page 1, whose
                // success path trims the list to its first item.
                if (mThemeList != null && mThemeList.size() > 1) {
                    if (themesRequest == null) {
                        themesRequest = new ThemesRequest.ThemesRequestBuilder().build();
                    }
                    if (themesRequest.getPage() == 1) {
                        themesRequest.nextPage();
                    }
                }
            }
        }, new IError() {
            @Override
            public void onError(int statusCode, String msg) {
                // Same handling as onFailure; the status code and message are not used.
                isLoading = false;
                mEmptyView.setState(StoreEmptyView.STATE_FAILED);
                mAdapter.loadMoreFail();
                if (mThemeList != null && mThemeList.size() > 1) {
                    if (themesRequest == null) {
                        themesRequest = new ThemesRequest.ThemesRequestBuilder().build();
                    }
                    if (themesRequest.getPage() == 1) {
                        themesRequest.nextPage();
                    }
                }
            }
        });
    }

    private void handleDataFromServer(ThemesRequest request, ThemeList list) {
        // Returning here still lets onGenericSuccess clear isLoading. The page is neither saved
        // nor advanced, so the next request asks for the same page again.
        if (list == null || list.getThemes() == null) {
            return;
        }

        // Checked before special-effect items are filtered out, so a page that shrinks only
        // through filtering is not taken as the last one.
        if (list.getThemes().size() < ThemesRequest.getSegment()) {
            request.setLoadComplete(true);
        }
        List<ThemeItem> listFromServer = list.getThemes();
        if (listFromServer != null && listFromServer.size() > 0) {
            // Walks backwards so that removing an item does not shift the ones not yet visited.
            // With special-effect items at 3 and 7, index 7 goes first and index 3 stays valid.
            for (int i = listFromServer.size() - 1; i >= 0; i--) {
                if (listFromServer.get(i).getRes_type() == ThemeItem.TYPE_SPECIAL_EFFECT) {
                    listFromServer.remove(i);
                }
            }
            for (ThemeItem themeItem : listFromServer) {
                // Each theme gets a contact name and an avatar chosen from the theme's name.
                NameAndIconRandomUtil.NameTxWrapper nameAndTx = NameAndIconRandomUtil.getNameAndTx(context, themeItem.getName());
                themeItem.setAvartarRes(nameAndTx.avartarRes);
                themeItem.setContactName(nameAndTx.name);
            }
        }
        // Saved under the page number before it is advanced, even when filtering has left the list
        // empty.
        ThemeHelper.saveList(listFromServer, request.getPage(), context);
        if (listFromServer != null && listFromServer.size() > 0) {
            // A page-1 result replaces what the database supplied but keeps the first entry. For
            // example, 12 items from the database plus 12 from the server gives 13, not 24.
            // mThemeList is shared with the adapter, so it is changed on the main thread, ahead of
            // the adapter update that onGenericSuccess posts after this returns.
            final boolean firstPage = request.getPage() == 1;
            ThreadHelper.post(() -> {
                if (firstPage && mThemeList.size() > 0) {
                    ThemeItem firstItem = mThemeList.get(0);
                    mThemeList.clear();
                    mThemeList.add(firstItem);
                }
                mThemeList.addAll(listFromServer);
            });
        }
        if (listFromServer != null && listFromServer.size() > 0 && request != null) {
            // firstPage was captured above because this advance runs on the database thread and
            // may happen before the posted runnable reads the page. The page moves on only when at
            // least one item survived filtering.
            request.nextPage();
        }
    }

    private void clickItem(int pos) {
        // getItemCount can include the empty view or the load-more view, so a position past the
        // data still passes this check; getItem then returns null.
        if (pos < 0 || pos >= mAdapter.getItemCount()) {
            return;
        }
        StatisticalManager.getInstance().sendAllEvent(context, "store_theme_item_click");
        ThemeItem item = mAdapter.getItem(pos);
        if (item == null) {
            return;
        }
        // Only opens the preview for the tapped theme; nothing is saved here.
        ActivityUtil.goPreviewActivity(context, item);
    }

    private void requestThemeData() {
        if (themesRequest != null) {
            // Once the last page is known, the footer shows its end state instead of requesting
            // again.
            if (themesRequest.isLoadComplete()) {
                mAdapter.loadMoreEnd();
            } else {
                getDataFromServer();
            }
        }
    }

    /**
     * Runs on the main thread when a theme is chosen; events without a theme or with an empty ID
     * are ignored. The theme ID is stored on CallerConstants.contactInfo. If the choice started
     * from the default-theme setting, the theme also becomes the default; otherwise
     * UpdateMineEvent is posted at once. Shared state is then reset, PreviewUpdateEvent is posted
     * with the theme, and the screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChooseEvent themeChooseEvent) {
        Utils.e("ThemeChooseActivity     onThemeChooseEvent   --------------->");
        if (themeChooseEvent == null) {
            return;
        }
        ThemeItem themeItem = themeChooseEvent.themeItem;
        if (themeItem == null || TextUtils.isEmpty(themeItem.getId())) {
            return;
        }
        //设置主题信息
        ContactHelper.setThemeToContact(CallerConstants.contactInfo, themeItem.getId());
        if (CallerConstants.SETTING_THEME_FOR_CONTACT_FROM_DEFAULT) {
            //set this theme as default theme
            changeDefault(themeItem);
            // Cleared so that later choices made for a contact take the else branch.
            CallerConstants.SETTING_THEME_FOR_CONTACT_FROM_DEFAULT = false;
        } else {
            EventBus.getDefault().post(new UpdateMineEvent(null));
        }
        CallerConstants.reset();
        EventBus.getDefault().post(new PreviewUpdateEvent(themeItem));
        finish();
    }

    /**
     * Makes item the default theme on a computation thread. ThemeHelper.setAsDefault returns the
     * previous default, which travels to the main thread in a two-item list of new and old. There,
     * UpdateDefaultThemeEvent and UpdateMineEvent are posted. This can run after onEvent has
     * finished the activity, so the failure toast uses the application context.
     */
    private void changeDefault(final ThemeItem item) {
        Observable.create(new ObservableOnSubscribe<List<ThemeItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ThemeItem>> e) throws Exception {
                final ThemeItem oldDefault = ThemeHelper.setAsDefault(item);
                List<ThemeItem> list = new ArrayList<>();
                list.add(item);
                list.add(oldDefault);
                if (!e.isDisposed()) {
                    e.onNext(list);
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ThemeItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<ThemeItem> value) {
                        if (value == null || value.size() == 0) {
                            return;
                        }
                        // Index 1 is the previous default returned by setAsDefault; the emitted
                        // list always has two entries.
                        final UpdateDefaultThemeEvent event = new UpdateDefaultThemeEvent(item, value.get(1));
                        EventBus.getDefault().post(event);
                        EventBus.getDefault().post(new UpdateMineEvent(null));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(getApplicationContext(), R.string.set_default_theme_failed);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadUpdateEvent event) {
        if (event == null) {
            return;
        }
        if (mAdapter != null) {
            // Forwards each download change to the adapter, keyed by URL, with its state, progress
            // and audio flags.
            mAdapter.updateDownloadState(event.url, event.state, event.progress, event.hasAudioTrackSelector, event.hasSound);
        }
    }

    public void onBackClick(View view) {
        // Both back paths call CallerConstants.reset, as the choose path in onEvent also does.
        reset();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reset();
    }

    private void reset() {
        CallerConstants.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
