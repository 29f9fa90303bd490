/*
 * Shows the contacts tab as a three-column grid of theme cards grouped under titles, and opens the
 * preview, contact picker or contact-theme list when a card or title is tapped. The view builds an
 * adapter over an empty list, then initData asks for the phone-state and contacts permissions and,
 * once that request finishes, starts ThemeContactFetcher, whose result replaces the adapter's
 * data. A `calculating` flag keeps a second fetch from starting while one is running. Theme,
 * call-log and completed-download events received through EventBus rerun initData, so the grid
 * reloads when any of those change.
 */
package com.renrafen.callerlive.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.callerlive.bean.ThemeCallLogContactWrapper;
import com.renrafen.callerlive.callservice.PhoneStateListenerManager;
import com.renrafen.callerlive.callservice.ThemeContactFetcher;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.download.DownloadState;
import com.renrafen.callerlive.event.CallLogUpdateEvent;
import com.renrafen.callerlive.event.DownloadUpdateEvent;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.event.UpdateVideoEditItemEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;
import com.renrafen.callerlive.ui.activity.SelectContactActivity;
import com.renrafen.callerlive.ui.adapter.ThemeContactAdapter;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactThemeFragment extends BaseFragment implements ThemeContactAdapter.CallBack {

    private View root;
    private RecyclerView rv_contact_themes;
    private ThemeContactAdapter mThemeContactAdapter;
    private GridLayoutManager mGridLayoutManager;
    private AVLoadingIndicatorView loadingView;
    private List<ThemeCallLogContactWrapper> mData;
    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isRegistered is checked first because EventBus throws when the same subscriber is
        // registered twice; the matching unregister is in onDestroy.
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that initView, the fetch and the click handlers have a Context; onAttach runs
        // before onCreateView, so the value is set by the time the view is built.
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_contact_theme, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initView so the adapter and loading view exist before the fetch callback
        // writes to them.
        initData();

    }

    private void initView(View root) {
        rv_contact_themes = root.findViewById(R.id.rv_contact_themes);
        loadingView = root.findViewById(R.id.loadingView);
        // Three columns; the span lookup below gives each card 1 span and every other row type all
        // 3.
        mGridLayoutManager = new GridLayoutManager(mContext, 3);
        rv_contact_themes.setLayoutManager(mGridLayoutManager);
        mData = new ArrayList<>();
        // Starts with an empty list; the list is only replaced later, by setNewData, once fetched
        // data arrives.
        mThemeContactAdapter = new ThemeContactAdapter(mData, mContext);
        mThemeContactAdapter.setCallBack(this);
        // Items of type 2 take one column, all others span the whole row
        mThemeContactAdapter.setSpanSizeLookup((gridLayoutManager, position) -> {
            List<ThemeCallLogContactWrapper> data = mThemeContactAdapter.getData();
            // Positions outside the current data get a span of 0 rather than throwing on data.get.
            if (data == null || position < 0 || position >= data.size()) {
                return 0;
            }
            ThemeCallLogContactWrapper wrapper = data.get(position);
            return wrapper.getType() == ThemeCallLogContactWrapper.TYPE_ITEM ? 1 : 3;
        });
        mThemeContactAdapter.bindToRecyclerView(rv_contact_themes);
    }

    /**
     * True from the start of a fetch until its onDataGotten runs; while it is set, later reload
     * requests do not start another fetch.
     */
    private boolean calculating;

    private synchronized void initData() {
        // 读取手机状态和联系人权限
        GPermission.getInstance().requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS}, new SimpleRationaleCallbacks(),
                new SimplePermissionCallbacks() {
                    @Override
                    public void onPermissionGranted(int requestCode, @NonNull List<String> perms, boolean all) {
                        super.onPermissionGranted(requestCode, perms, all);
                        // Phone-state listening starts only when READ_PHONE_STATE is among the
                        // granted permissions; a contacts-only grant skips it.
                        if (perms != null && perms.contains(Manifest.permission.READ_PHONE_STATE)) {
                            PhoneStateListenerManager.getInstance().listenPhoneState();
                        }
                    }

                    @Override
                    public void onFinishPermissionRequest(int requestCode) {
                        // The fetch does not depend on which permissions were granted. It is
                        // skipped when a fetch is already running or the fragment has no Context.
                        if (!calculating && mContext != null) {
                            Utils.e("ContactThemeFragment initData ......Start");
                            calculating = true;
                            ThemeContactFetcher.fetchData(mContext, new ThemeContactFetcher.Callback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onDataGotten(List<ThemeCallLogContactWrapper> data) {
                                    // The loading indicator is hidden even when the result is
                                    // empty.
                                    loadingView.setVisibility(View.GONE);
                                    calculating = false;
                                    // A null or empty result keeps whatever the grid already shows
                                    // instead of clearing it, so a failed reload leaves the
                                    // previous cards visible.
                                    if (data != null && data.size() > 0) {
                                        mThemeContactAdapter.setNewData(data);
                                    }
                                    Utils.e("ContactThemeFragment initData ......END");
                                }
                            });
                        }
                    }
                }, getString(R.string.permission_grant_tip,
                        String.format("\n1.%s\n2.%s\n", getString(R.string.permission_contacts), getString(R.string.permission_phone))));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateMineEvent updateMineEvent) {
        // Each reload event goes back through initData, so the permission request runs again
        // before any refetch.
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateVideoEditItemEvent event) {
        if (event == null) {
            return;
        }
        // Only volume changes trigger a reload; other edit types are ignored.
        switch (event.getType()) {
            case UpdateVideoEditItemEvent.TYPE_VOLUME:
                initData();
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallLogUpdateEvent callLogUpdateEvent) {
        initData();
    }

    @Override
    public void onDefaultItemClick(ThemeCallLogContactWrapper wrapper, int position) {
        // Cards without a theme item do nothing, and nothing is logged for them.
        if (wrapper.getThemeItem() != null && mContext != null) {
            StatisticsUtil.EventMapBuilder mapBuilder = new StatisticsUtil.EventMapBuilder();
            mapBuilder.append("from", "default");
            StatisticsUtil.sendEvent(mContext, "MINE_CARD_CLICK", mapBuilder.build());
            // The two extra true flags separate a default card's preview from the single-flag call
            // used by onItemClick.
            ActivityUtil.goPreviewActivity(mContext, wrapper.getThemeItem(), wrapper.getContactInfo(), true, true);
        }
    }

    @Override
    public void onItemClick(ThemeCallLogContactWrapper wrapper, int position) {
        if (mContext != null) {
            ActivityUtil.goPreviewActivity(getContext(), wrapper.getThemeItem(), wrapper.getContactInfo(), true);
            StatisticsUtil.EventMapBuilder mapBuilder = new StatisticsUtil.EventMapBuilder();
            // The statistics origin is the wrapper's own group value, whereas default cards always
            // report "default".
            mapBuilder.append("from", wrapper.getBelongTo());
            StatisticsUtil.sendEvent(mContext, "MINE_CARD_CLICK", mapBuilder.build());
        }

    }

    @Override
    public void onTitleClick(String title) {
        if (mContext != null) {
            // The contacts title opens the contact picker, the using-themes title the contact-theme list.
            if (TextUtils.equals(title, mContext.getString(R.string.title_theme_for_contacts))) {
                StatisticsUtil.sendEvent(mContext, "MINE_THEME_FOR_CONTACTS");
                ActivityUtil.goSelectSingleContactActivity(mContext, SelectContactActivity.TYPE_FILTER_ALL);
            } else if (TextUtils.equals(title, mContext.getString(R.string.title_using_themes))) {
                ActivityUtil.goContactTopicActivity(mContext);
            }
        }
    }

    @Override
    public void onAllContactClick() {
        if (mContext != null) {
            StatisticsUtil.sendEvent(mContext, "MINE_ALL_CONTACT_CLICK");
            ActivityUtil.goSelectSingleContactActivity(mContext, SelectContactActivity.TYPE_FILTER_ALL);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadUpdateEvent event) {
        if (event != null) {
            // Only a finished download reloads the grid; progress and other states are ignored.
            switch (event.state) {
                case DownloadState.COMPLETE:
                    initData();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
