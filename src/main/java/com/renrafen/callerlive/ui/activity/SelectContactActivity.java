/*
 * Lists the device's contacts so the user can either tick contacts to attach or detach the passed
 * theme (multi-choice mode) or tap one contact to open its preview (single mode). onCreate
 * validates the launch bundle, initView wires the views, and initData asks for READ_CONTACTS and
 * runs fetchData on an io thread, which fills the contact list, header map and alphabet index.
 * changeDataStatus is the central state switch for the loading, empty, list and search screens,
 * and changeFilterStatus swaps adapter data and header decoration per filter. Ticks are kept as
 * pending differences in setList and deleteList until the set button writes them.
 */
package com.renrafen.callerlive.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.rightnavi.AlphabetRightView;
import com.renrafen.callerlive.rightnavi.SectionDrawable;
import com.renrafen.callerlive.rightnavi.TextSectionDrawable;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.InputKeyboardUtil;
import com.renrafen.callerlive.utils.StatusBarUtil;
import com.renrafen.callerlive.utils.ToastUtil;
import com.renrafen.callerlive.utils.itemdecoration.ContactItemDecoration;
import com.renrafen.callerlive.utils.permission_guide.EvaluationHandleCloseShowStrategy;
import com.renrafen.callerlive.utils.permission_guide.PreviewPermissionGuideManager;
import com.renrafen.callerlive.utils.rxhelper.ARxObserver;
import com.renrafen.callerlive.utils.rxhelper.SchedulersCompat;
import com.renrafen.lib.statistical.StatisticalManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.ObservableOnSubscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own listener for three sources: section taps on the alphabet bar, clicks on several
 * views, and text changes in the search box.
 */
public class SelectContactActivity extends BaseAppCompatActivity implements AlphabetRightView.OnSectionChangeListener, View.OnClickListener, TextWatcher {

    private RecyclerView recyclerView;
    /**
     * Built once with the row layout; filters and searches only swap its data with setNewData.
     */
    private ContactAdapter adapter = new ContactAdapter(R.layout.list_item_4_fragment_contact);
    /**
     * Stays null until fetchData runs on the io thread, and is then read on the main thread; it
     * arrives sorted, so contacts sharing a letter form one run.
     */
    private List<ContactInfo> mAllContactInfoList;

    //固定条目
    private SparseArray<String> mAllHeaderMap = new SparseArray<>();
    /**
     * Both header maps key the adapter position of each group's first contact to its letter; this
     * one is used by the decoration in the frequency filter.
     */
    private SparseArray<String> mFrequencyHeaderMap = new SparseArray<>();
    /**
     * Starts out sharing the mAllHeaderMap instance, so filling that map in fetchData later
     * changes the headers without rebuilding the decoration.
     */
    private ContactItemDecoration floatingBarItemDecoration;

    /**
     * Data for the frequency and most-recent filters; fetchData clears both before a reload.
     */
    private List<ContactInfo> mFrequencyContactInfoList = new ArrayList<>();
    private List<ContactInfo> mMostRecentContactInfoList = new ArrayList<>();
    private PopupWindow mPopupWindow;
    /**
     * Defaults to true and is overridden by the bundle key "isContactMultiChoice".
     */
    private boolean isMultiChoice = true;

    private AVLoadingIndicatorView loadingView;
    private AlphabetRightView alphabetRightView;
    /**
     * Maps a section index of the alphabet bar to the list position of the first contact with that
     * letter; keys run 0, 1, 2 in the same order as allTextSectionDrawableList.
     */
    private Map<Integer, Integer> allAlphabetIndexMap = new HashMap<>();
    private List<SectionDrawable> allTextSectionDrawableList = new ArrayList<>();

    private TextView titleNameView;
    private ImageView filterIconView;
    private EditText searchEditView;


    private ImageView emptyView;
    private TextView emptyTipView;

    private TextView searchCountView;

    private TextView filterAllView;
    private TextView filterFrequencyView;
    private TextView filterMostRecentView;
    private LinearLayout filterContainerView;

    private ImageView searchIconView;

    private Button setButton;

    private ThemeItem mThemeItem;

    private PreviewPermissionGuideManager permissionGuideManager;

    /**
     * 联系人分类
     */
    public static final int TYPE_FILTER_ALL = 0;
    public static final int TYPE_FILTER_FREQUENCY = 1;
    public static final int TYPE_FILTER_MOST_RECENT = 2;
    /**
     * The filter values also index the children of filterContainerView and are stored as tags on
     * the filter views, so their order must match the popup layout.
     */
    @IntDef({TYPE_FILTER_ALL, TYPE_FILTER_FREQUENCY, TYPE_FILTER_MOST_RECENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE_FILTER {}

    /**
     * 页面状态
     */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_FILL_DATA = 3;
    public static final int STATUS_SEARCH_START = 4;
    public static final int STATUS_SEARCHING = 5;
    public static final int STATUS_SEARCH_EMPTY = 6;
    /**
     * The first three values describe how loading ended and are remembered in contactStatus; the
     * last three are search screens, and leaving search restores contactStatus.
     */
    @IntDef({STATUS_LOADING, STATUS_EMPTY, STATUS_FILL_DATA, STATUS_SEARCH_START, STATUS_SEARCHING, STATUS_SEARCH_EMPTY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    /**
     * ARGB colours shared by the filter icon tint and the filter popup texts.
     */
    private int filterNormalColor = 0xFF333333;
    private int filterFocusColor = 0xFF5E35FF;

    private int filterType = TYPE_FILTER_ALL;
    /**
     * -1 matches no filter, which makes the next changeFilterStatus call apply filterType.
     */
    private int lastFilterType = -1;

    /**
     * Starts equal to STATUS_LOADING, so the changeDataStatus(STATUS_LOADING) call in initView
     * returns at once and the layout's own visibilities stand until loading ends.
     */
    private int status = STATUS_LOADING;
    /**
     * Last non-search status; back from search returns to it.
     */
    private int contactStatus = STATUS_LOADING;

    /**
     * Contacts newly ticked but not yet saved; deleteList holds contacts newly unticked. Both are
     * checked with contains, so matching relies on ContactInfo.equals.
     */
    private List<ContactInfo> setList = new ArrayList<>();
    private List<ContactInfo> deleteList = new ArrayList<>();

    /**
     * Only assigned in multi-choice mode, where onCreate guarantees it is non-empty.
     */
    private String themeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        StatusBarUtil.setStatusBar(this, null);
        Intent intent = getIntent();
        // Everything comes in a nested Bundle under the key "bundle"; without it the activity
        // reports an event and closes.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            // The class loader must be set before getParcelable, or the ThemeItem parcelable
            // cannot be unmarshalled from the nested bundle.
            bundle.setClassLoader(ThemeItem.class.getClassLoader());
            isMultiChoice = bundle.getBoolean("isContactMultiChoice", isMultiChoice);
            mThemeItem = bundle.getParcelable("themeItem");
            filterType = bundle.getInt("contactChoiceFilterType", filterType);
            // Only multi-choice needs a theme with a non-empty id; single-choice runs without one.
            if (isMultiChoice) {
                if (mThemeItem == null) {
                    StatisticalManager.getInstance().sendAllEvent(this, "SelectContactActivity->ThemeItem is null!");
                    // finish plus return keeps initView and initData from running on an activity
                    // that is closing.
                    finish();
                    return;
                }
                themeId = mThemeItem.getId();
                if (TextUtils.isEmpty(themeId)) {
                    StatisticalManager.getInstance().sendAllEvent(this, "SelectContactActivity->themeId is empty!");
                    finish();
                    return;
                }
            }
        } else {
            StatisticalManager.getInstance().sendAllEvent(this, "SelectContactActivity->Bundle is null!");
            finish();
            return;
        }
        // Views must exist before initData, because its async callbacks update them.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.backView).setOnClickListener(this);
        titleNameView = findViewById(R.id.titleNameView);
        filterIconView = findViewById(R.id.filterView);
        searchEditView = findViewById(R.id.searchView);
        searchIconView = findViewById(R.id.searchIconView);
        emptyView = findViewById(R.id.emptyView);
        emptyTipView = findViewById(R.id.emptyTipView);
        loadingView = findViewById(R.id.loadingView);
        recyclerView = findViewById(R.id.recyclerView);
        alphabetRightView = findViewById(R.id.alphabetRightView);
        setButton = findViewById(R.id.setButton);

        filterIconView.setOnClickListener(this);

        searchEditView.addTextChangedListener(this);
        // The first focus gain switches to the search prompt even with empty text; later entries
        // into search go through the click handler instead.
        searchEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            private boolean justOnce = true;
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (justOnce) {
                    changeDataStatus(STATUS_SEARCH_START);
                    justOnce = false;
                }
            }
        });
        searchEditView.setOnClickListener(this);

        alphabetRightView.setOnSelectionChangedListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Pauses Glide loads while the user drags and resumes them once scrolling is idle, and
        // hides the keyboard on scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Keeps Glide.with from being called for an activity that is finishing or
                // destroyed.
                if (SelectContactActivity.this == null || SelectContactActivity.this.isFinishing() || SelectContactActivity.this.isDestroyed()) {
                    return;
                }
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        RequestManager requestManager = Glide.with(SelectContactActivity.this);
                        if (requestManager.isPaused()) {
                            // Restarts the requests that Glide.with(...).onStop() paused in the
                            // dragging case.
                            requestManager.onStart();
                        }
                        InputKeyboardUtil.hideKeyboard(SelectContactActivity.this);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(SelectContactActivity.this).onStop();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any vertical movement, in either direction, hides the keyboard.
                if (Math.abs(dy) > 0) {
                    InputKeyboardUtil.hideKeyboard(SelectContactActivity.this);
                }
            }
        });
        floatingBarItemDecoration = new ContactItemDecoration(this, mAllHeaderMap);
        recyclerView.addItemDecoration(floatingBarItemDecoration);
        // Both pending lists are empty here, so initSetButton leaves the button in its disabled
        // look.
        if (isMultiChoice) {
            initSetButton();
        } else {
            setButton.setVisibility(View.GONE);
        }

        // In multi-choice a row tap flips the checkbox, which fires the listener set in convert
        // and so records the change; in single choice the tapped contact opens the preview screen.
        adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            if (isMultiChoice) {
                CheckBox checkBox = view.findViewById(R.id.contactCheckbox);
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            } else {
                ActivityUtil.goPreviewActivity(SelectContactActivity.this, null, (ContactInfo) adapter.getData().get(position),  true);
            }
        });
        recyclerView.setAdapter(adapter);

        // 初始化选择框颜色
        changeFilterIconColor(true);

        changeDataStatus(STATUS_LOADING);
    }

    private void initData() {
        // Grant loads contacts in the background; denial closes the screen.
        GPermission.getInstance().requestPermission(this, Manifest.permission.READ_CONTACTS, new SimpleRationaleCallbacks(), new SimplePermissionCallbacks() {
            @Override
            public void onPermissionGranted(int requestCode, @NonNull List<String> perms, boolean allGranted) {
                // The emitted list is only a completion signal: fetchData's real results live in
                // the activity's fields, and onNext reads those fields back on the main thread.
                io.reactivex.Observable.create((ObservableOnSubscribe<List<ContactInfo>>) emitter -> {
                    if (emitter != null && !emitter.isDisposed()) {
                        fetchData();
                        emitter.onNext(new ArrayList<>());
                        emitter.onComplete();
                    }
                }).compose(SchedulersCompat.applyIoSchedulers())
                        .subscribe(new ARxObserver<List<ContactInfo>>(SelectContactActivity.this) {
                            @Override
                            public void onNext(List<ContactInfo> data) {
                                super.onNext(data);
                                // An empty or missing contact list shows the empty screen;
                                // otherwise STATUS_FILL_DATA applies the current filter.
                                changeDataStatus(mAllContactInfoList == null || mAllContactInfoList.size() == 0 ? STATUS_EMPTY : STATUS_FILL_DATA);
                                // Re-evaluates the alphabet bar now that the list size and section
                                // drawables are known.
                                changeAlphabetStatus(filterType);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                // A load failure falls back to the empty screen.
                                changeDataStatus(STATUS_EMPTY);
                            }
                        });
            }

            @Override
            public void onPermissionDenied(int requestCode, @NonNull List<String> permissions, @NonNull List<String> deniedPermanently) {
                super.onPermissionDenied(requestCode, permissions, deniedPermanently);
                finish();
            }
        }, getString(R.string.permission_grant_tip, String.format("\n%s\n", getString(R.string.permission_contacts))));
    }

    /**
     * Picks one of six dot drawables uniformly with a new Random each call, so a row can get a
     * different colour each time it is bound.
     */
    private int getRandomColorDot() {
        switch (new Random().nextInt(6)) {
            case 0:return R.drawable.dot_blue;
            case 1:return R.drawable.dot_green;
            case 2:return R.drawable.dot_light_blue;
            case 3:return R.drawable.dot_orange;
            case 4:return R.drawable.dot_purple;
            case 5:return R.drawable.dot_red;
            default:return R.drawable.dot_blue;
        }
    }

    /**
     * Runs on the io thread. Example header map: letters A, A, B, C give {0:"A", 2:"B", 3:"C"}.
     */
    private void fetchData() {
        mAllContactInfoList = ContactUtils.getAllSortedContacts(this);
        // An empty result returns before the lists and maps are cleared, and leaves the alphabet
        // index unbuilt.
        if (mAllContactInfoList == null || mAllContactInfoList.size() == 0) {
            return;
        }
        mFrequencyContactInfoList.clear();
        mMostRecentContactInfoList.clear();
        mAllHeaderMap.clear();
        mFrequencyHeaderMap.clear();
        // A header entry is added at index 0 and wherever the letter differs from the previous
        // contact's, which relies on the list being sorted.
        for (int i = 0; i < mAllContactInfoList.size(); i++) {
            ContactInfo contactInfo = mAllContactInfoList.get(i);
            if (i == 0) {
                mAllHeaderMap.put(0, contactInfo.getAlphabet4ContactName());
            } else if (!TextUtils.equals(contactInfo.getAlphabet4ContactName(), mAllContactInfoList.get(i - 1).getAlphabet4ContactName())) {
                mAllHeaderMap.put(i, contactInfo.getAlphabet4ContactName());
            }
        }
        // Builds the alphabet bar data from the same list after the header map is built.
        handleAlphabetIndex();
    }



    /**
     * Inner class because binding reads the activity's setList, deleteList, themeId and
     * isMultiChoice.
     */
    private class ContactAdapter extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {

        public ContactAdapter(int res) {
            super(res);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContactInfo contactInfo) {
            String name = contactInfo.getContactName();
            if (!TextUtils.isEmpty(name)) {
                helper.setText(R.id.contactName, name);
            }
            helper.setText(R.id.contactNumber, contactInfo.getContactPhoneNum());
            // The dot serves as placeholder while a photo loads, and without a photo it is itself
            // the circle image, with the name letter drawn over it.
            int dot = getRandomColorDot();
            Uri uri = contactInfo.getPhotoThumbnailUri();
            if (uri != null) {
                // Clears the letter so it does not show over a real photo on a recycled row.
                helper.setText(R.id.contactPhotoText, "");
                Glide.with(SelectContactActivity.this)
                        .load(uri)
                        .apply(new RequestOptions()
                                .placeholder(dot)
                                .circleCrop())
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into((ImageView) helper.getView(R.id.contactPhoto));
            } else {
                helper.setText(R.id.contactPhotoText, contactInfo.getAlphabet4ContactName());
                Glide.with(SelectContactActivity.this)
                        .load(dot)
                        .apply(new RequestOptions()
                                .placeholder(dot)
                                .circleCrop())
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into((ImageView) helper.getView(R.id.contactPhoto));
            }
            if (isMultiChoice) {
                helper.setVisible(R.id.contactCheckbox, true);
                // The theme currently stored for this contact, used when no pending change exists.
                ThemeItem themeItem = ContactHelper.getThemeByContact(contactInfo);
                // The old listener is detached before setChecked; otherwise restoring a recycled
                // row's state would fire recordCheckChange and record a change the user never made.
                helper.setOnCheckedChangeListener(R.id.contactCheckbox, null);
                // Precedence: a pending delete shows unchecked, a pending set shows checked,
                // otherwise the box is checked only when the stored theme id equals themeId.
                if (deleteList.contains(contactInfo)) {
                    helper.setChecked(R.id.contactCheckbox, false);
                } else {
                    if (setList.contains(contactInfo)) {
                        helper.setChecked(R.id.contactCheckbox, true);
                    } else {
                        if (themeItem != null && TextUtils.equals(themeItem.getId(), themeId)) {
                            helper.setChecked(R.id.contactCheckbox, true);
                        } else {
                            helper.setChecked(R.id.contactCheckbox, false);
                        }
                    }
                }
                // Each user toggle updates the pending lists and then refreshes the set button's
                // enabled look.
                helper.setOnCheckedChangeListener(R.id.contactCheckbox, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        InputKeyboardUtil.hideKeyboard(SelectContactActivity.this);
                        recordCheckChange(contactInfo, isChecked);
                        initSetButton();
                    }
                });
            } else {
                // Single choice shows the select indicator instead of a checkbox.
                helper.setVisible(R.id.contactSelectView, true);
            }
        }
    }

    /**
     * Only the full list has an alphabet index, so other filters ignore section taps. Example:
     * with sections A, B and B's first contact at position 2, index 1 scrolls to 2.
     */
    @Override
    public void onSectionChanged(int index) {
        if (filterType != TYPE_FILTER_ALL) {
            return;
        }
        if (mAllContactInfoList != null && mAllContactInfoList.size() > 100) {
            recyclerView.scrollToPosition(allAlphabetIndexMap.get(index));
        } else {
            // 数据量少，直接滚动
            recyclerView.scrollToPosition(allAlphabetIndexMap.get(index));
        }
    }

    /**
     * Called from fetchData on the io thread.
     */
    private void handleAlphabetIndex() {
        if (mAllContactInfoList == null || mAllContactInfoList.size() == 0) {
            alphabetRightView.setVisibility(View.GONE);
            return;
        }
        List<String> letters = new ArrayList<>();
        allAlphabetIndexMap.clear();
        allTextSectionDrawableList.clear();
        int index = 0;
        for (int i = 0; i < mAllContactInfoList.size(); i++) {
            String letter = mAllContactInfoList.get(i).getAlphabet4ContactName();
            // Empty letters are skipped and only a letter's first occurrence counts. Example:
            // letters A, A, B, "", C give sections A, B, C and the map {0:0, 1:2, 2:4}.
            if (!TextUtils.isEmpty(letter) && !letters.contains(letter)) {
                letters.add(letter);
                allTextSectionDrawableList.add(new TextSectionDrawable(letter));
                allAlphabetIndexMap.put(index, i);
                index++;
            }
        }
    }


    /**
     * The popup is built once and reused; later calls only show it again.
     */
    private void showFilterDialog() {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_select_filter, null);
            mPopupWindow.setContentView(view);
            filterContainerView = view.findViewById(R.id.filterContainerView);
            filterAllView = view.findViewById(R.id.filterAllView);
            filterFrequencyView = view.findViewById(R.id.filterFrequencyView);
            filterMostRecentView = view.findViewById(R.id.filterMostRecentView);
            filterAllView.setOnClickListener(this);
            filterFrequencyView.setOnClickListener(this);
            filterMostRecentView.setOnClickListener(this);
            filterAllView.setTag(TYPE_FILTER_ALL);
            filterFrequencyView.setTag(TYPE_FILTER_FREQUENCY);
            filterMostRecentView.setTag(TYPE_FILTER_MOST_RECENT);

            ((TextView)filterContainerView.getChildAt(filterType)).setTextColor(filterFocusColor);

            // Closing the popup, by a choice or otherwise, resets the icon tint and applies any
            // new filter, so a choice takes effect on dismiss rather than on click.
            mPopupWindow.setOnDismissListener(() -> {
                changeFilterIconColor(true);
                changeFilterStatus();
            });
        }
        // Shown as a drop-down anchored under the filter icon.
        mPopupWindow.showAsDropDown(filterIconView);
    }

    /**
     * Does nothing until contacts have loaded, or when the filter has not changed. STATUS_FILL_DATA
     * sets lastFilterType to -1 first, so each call from it applies the current filter.
     */
    private void changeFilterStatus() {
        // Stops here while contacts are still loading.
        if (mAllContactInfoList == null || mFrequencyContactInfoList == null || mMostRecentContactInfoList == null) {
            return;
        }
        if (filterType != lastFilterType) {
            switch (filterType) {
                case TYPE_FILTER_ALL:
                    changeSearchViewStatus(true, true);
                    // The decoration is removed and re-added so the list redraws with the new
                    // header map and the decoration is never attached twice.
                    floatingBarItemDecoration.setHeaderMap(mAllHeaderMap);
                    recyclerView.removeItemDecoration(floatingBarItemDecoration);
                    recyclerView.addItemDecoration(floatingBarItemDecoration);
                    adapter.setNewData(mAllContactInfoList);
                    break;
                case TYPE_FILTER_FREQUENCY:
                    changeSearchViewStatus(false, false);
                    floatingBarItemDecoration.setHeaderMap(mFrequencyHeaderMap);
                    recyclerView.removeItemDecoration(floatingBarItemDecoration);
                    recyclerView.addItemDecoration(floatingBarItemDecoration);
                    adapter.setNewData(mFrequencyContactInfoList);
                    break;
                case TYPE_FILTER_MOST_RECENT:
                    changeSearchViewStatus(false, false);
                    // Most-recent removes the decoration without re-adding it, so that list has no
                    // group headers.
                    recyclerView.removeItemDecoration(floatingBarItemDecoration);
                    adapter.setNewData(mMostRecentContactInfoList);
                    break;
            }
            // Called with the new filter so the alphabet bar hides for filters other than all.
            changeAlphabetStatus(filterType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterView:
                // The icon takes the focus colour while the popup is open.
                changeFilterIconColor(false);
                showFilterDialog();
                break;
            case R.id.filterAllView:
            case R.id.filterFrequencyView:
            case R.id.filterMostRecentView:
                // The previous value lets its text revert to the normal colour and makes
                // changeFilterStatus see a change.
                lastFilterType = filterType;
                // The tag holds the filter type set in showFilterDialog.
                filterType = (int) v.getTag();
                ((TextView)filterContainerView.getChildAt(lastFilterType)).setTextColor(filterNormalColor);
                ((TextView)filterContainerView.getChildAt(filterType)).setTextColor(filterFocusColor);
                // Dismissing runs the popup's dismiss listener, which applies the chosen filter.
                mPopupWindow.dismiss();
                break;
            case R.id.searchView:
                Editable editable = searchEditView.getText();
                // Clicking the box with empty text goes back to the search prompt; with text the
                // current results stay.
                if (editable == null || TextUtils.isEmpty(editable.toString())) {
                    changeDataStatus(STATUS_SEARCH_START);
                }
                break;
            case R.id.backView:
                // Leaving search restores the previous status, and the watcher is detached while
                // the text is cleared so the clearing does not call goSearch and reopen search.
                if (isShowSearchStatus()) {
                    changeDataStatus(contactStatus);
                    searchEditView.removeTextChangedListener(this);
                    searchEditView.setText("");
                    searchEditView.addTextChangedListener(this);
                } else {
                    StatisticalManager.getInstance().sendAllEvent(SelectContactActivity.this, "SelectContactActivity_top_back");
                    finish();
                }
                break;
        }
    }

    /**
     * mutate gives this drawable its own state, so tinting it does not recolour other users of the
     * icon.
     */
    private void changeFilterIconColor(boolean isNormal) {
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.icon_filter).mutate();
        DrawableCompat.setTint(drawable, isNormal ? filterNormalColor : filterFocusColor);
        filterIconView.setImageDrawable(drawable);
    }

    /**
     * The bar shows only for the all filter, outside the search screens, and with more than 30
     * contacts; for example 30 contacts hide it and 31 show it.
     */
    public void changeAlphabetStatus(@TYPE_FILTER int filterType) {
        switch (filterType) {
            case TYPE_FILTER_ALL:
                if (status == STATUS_SEARCH_EMPTY || status == STATUS_SEARCH_START || status == STATUS_SEARCHING) {
                    alphabetRightView.setVisibility(View.GONE);
                } else {
                    if (mAllContactInfoList == null || mAllContactInfoList.size() <= 30) {
                        alphabetRightView.setVisibility(View.GONE);
                    } else {
                        alphabetRightView.setVisibility(View.VISIBLE);
                        alphabetRightView.setSections(allTextSectionDrawableList);
                        alphabetRightView.setRightTouchWidth(80);
                        alphabetRightView.requestLayout();
                    }
                }
                break;
            case TYPE_FILTER_FREQUENCY:
                alphabetRightView.setVisibility(View.GONE);
                break;
            case TYPE_FILTER_MOST_RECENT:
                alphabetRightView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Repeating the current status is a no-op, so each screen's setup runs only on a real change.
     */
    public void changeDataStatus(@Status int status) {
        if (this.status == status) {
            return;
        }
        this.status = status;
        // Runs first so the bar follows the new status, such as hiding when search starts.
        changeAlphabetStatus(filterType);
        switch (status) {
            case STATUS_LOADING:
                // Only the three load-result states update contactStatus; search states leave it
                // as the place to return to.
                contactStatus = STATUS_LOADING;
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                setButton.setVisibility(View.GONE);
                changeSearchViewStatus(false, false);
                break;
            case STATUS_EMPTY:
                contactStatus = STATUS_EMPTY;
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setImageResource(R.mipmap.icon_empty_call_log);
                emptyTipView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                setButton.setVisibility(View.GONE);
                changeSearchViewStatus(false, false);
                break;
            case STATUS_FILL_DATA:
                contactStatus = STATUS_FILL_DATA;
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Removes the result-count header that goSearch may have added.
                adapter.removeAllHeaderView();
                setButton.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
                // Forces changeFilterStatus to reapply the filter's data and decoration, which a
                // search may have replaced.
                lastFilterType = -1;
                changeFilterStatus();
                break;
            case STATUS_SEARCH_START:
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyTipView.setVisibility(View.VISIBLE);
                emptyView.setImageResource(R.mipmap.icon_empty_call_log);
                emptyTipView.setText(getString(R.string.contact_search_tip));
                recyclerView.setVisibility(View.GONE);
                setButton.setVisibility(View.GONE);
                changeSearchViewStatus(true, false);
                break;
            case STATUS_SEARCHING:
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                setButton.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
                changeSearchViewStatus(true, false);
                break;
            case STATUS_SEARCH_EMPTY:
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyTipView.setVisibility(View.VISIBLE);
                emptyView.setImageResource(R.mipmap.icon_empty_search);
                emptyTipView.setText(getString(R.string.contact_search_empty_tip));
                recyclerView.setVisibility(View.GONE);
                setButton.setVisibility(View.GONE);
                changeSearchViewStatus(true, false);
                break;
        }

        // On search screens the search box moves into the title row beside the back button and the
        // title hides; otherwise it sits below the back button with 20dp top and 18dp left
        // margins.
        if (isShowSearchStatus()) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) searchEditView.getLayoutParams();
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.leftToRight = R.id.backView;
            layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.topToTop = R.id.backView;
            layoutParams.bottomToBottom = R.id.backView;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            searchEditView.setLayoutParams(layoutParams);
            titleNameView.setVisibility(View.GONE);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) searchEditView.getLayoutParams();
            layoutParams.leftToLeft = 0;
            layoutParams.leftToRight = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.topToBottom = R.id.backView;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.topMargin = ConvertUtils.dip2px(this, 20);
            layoutParams.leftMargin = ConvertUtils.dip2px(this, 18);
            searchEditView.setLayoutParams(layoutParams);
            titleNameView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isShowSearchStatus() {
        return status == STATUS_SEARCH_START || status == STATUS_SEARCHING || status == STATUS_SEARCH_EMPTY;
    }

    /**
     * Creates the permission guide manager lazily on first use.
     */
    private void initSetButton() {
        if (permissionGuideManager == null) {
            permissionGuideManager = new PreviewPermissionGuideManager(this);
        }
        // With no pending changes the button gets the disabled look and no click listener.
        if (setList.size() == 0 && deleteList.size() == 0) {
            setButton.setOnClickListener(null);
            setButton.setBackgroundResource(R.drawable.contact_set_button_disable);
            setButton.setTextColor(0xFF333333);
            return;
        }
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mThemeItem != null) {
                    mThemeItem.getOrigin();
                }

                // Adds are written before removals. A contact is never in both lists, because
                // recordCheckChange moves it out of one instead of adding it to the other.
                if (setList.size() > 0) {
                    ContactHelper.setThemeToContacts(setList, themeId);
                }
                if (deleteList.size() > 0) {
                    ContactHelper.deleteThemeByContacts(deleteList);
                }
                /**
                 * 通知更新我的数据
                 */
                EventBus.getDefault().post(new UpdateMineEvent(mThemeItem));
                // The counts are read before the lists are cleared below.
                HashMap<String, String> map = new HashMap<>();
                map.put("themeId", themeId);
                // mThemeItem is non-null here because multi-choice mode, the only one with this
                // button, finishes in onCreate without it.
                map.put("themeName", mThemeItem.getName());
                map.put("deleteNum", String.valueOf(deleteList.size()));
                map.put("setNum", String.valueOf(setList.size()));
                StatisticalManager.getInstance().sendAllEvent(SelectContactActivity.this, "SelectContact_set_btn_click", map);
                // The changes are now stored, so later checks count from the new state.
                setList.clear();
                deleteList.clear();
                // Both lists are now empty, so this puts the button back in its disabled look.
                initSetButton();
                ToastUtil.showToast(SelectContactActivity.this, getResources().getString(R.string.preview_set_default_success));

                // Stays "-1" when no contact holds this theme after saving; otherwise it is the
                // number of the first such contact in list order.
                String phoneNumber = "-1";
                for (ContactInfo contactInfo : mAllContactInfoList) {
                    ThemeItem themeItem = ContactHelper.getThemeByContact(contactInfo);
                    if (themeItem != null && TextUtils.equals(themeId, themeItem.getId())) {
                        phoneNumber = contactInfo.getContactPhoneNum();
                        break;
                    }
                }
                showSetThemeSuccessDialog(mThemeItem, phoneNumber);
            }
        });
        setButton.setBackgroundResource(R.drawable.selector_contact_set_bg);
        setButton.setTextColor(0xFFFFFFFF);
    }


    /**
     * Creates a new guide manager each time, replacing the one made in initSetButton; a null theme
     * gives an empty id and false flags.
     */
    private void showSetThemeSuccessDialog(ThemeItem themeItem, String phoneNumber) {
        permissionGuideManager = new PreviewPermissionGuideManager(SelectContactActivity.this);
        permissionGuideManager.setData(new PreviewPermissionGuideManager.Data()
                .setThemeId(themeItem == null ? "" : themeItem.getId())
                .setPhoneNumber(phoneNumber)
                .setFromLwp(themeItem == null ? false : (themeItem.getOrigin() == ThemeOrigin.WALLPAPER_IMPORT))
                .setHasAudioTrackSelector(themeItem == null ? false : themeItem.isHasAudioTrackSelector())
        );
        permissionGuideManager.setEvaluationShowStrategy(
                new EvaluationHandleCloseShowStrategy(
                        themeItem == null ? false : (themeItem.isDiy() || themeItem.isAlbum()),
                        themeItem == null ? false : (ThemeOrigin.SENT == themeItem.getOrigin())
                )
        );
        permissionGuideManager.showPermissionGuideDialog();
    }

    /**
     * Keeps only net changes. Example: unticking a contact that already has the theme puts it in
     * deleteList; ticking it again removes it from there, both lists end empty, and the button
     * goes back to disabled.
     */
    private void recordCheckChange(ContactInfo contactInfo, boolean isAdd) {
        if (isAdd) {
            if (deleteList.contains(contactInfo)) {
                deleteList.remove(contactInfo);
            } else {
                setList.add(contactInfo);
            }
        } else {
            if (setList.contains(contactInfo)) {
                setList.remove(contactInfo);
            } else {
                deleteList.add(contactInfo);
            }
        }
    }

    /**
     * The first flag controls the text box and the second the search icon.
     */
    private void changeSearchViewStatus(boolean isShowEditView, boolean isShowIconView) {
        searchEditView.setVisibility(isShowEditView ? View.VISIBLE : View.GONE);
        searchIconView.setVisibility(isShowIconView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every text change searches the full list again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        goSearch(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Search works only under the all filter; other filters ignore typing.
     */
    private void goSearch(CharSequence key) {
        if (filterType != TYPE_FILTER_ALL) {
            return;
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.toString())) {
            changeDataStatus(STATUS_SEARCH_START);
            return;
        }
        // No loaded contacts means any non-empty key finds nothing.
        if (mAllContactInfoList == null || mAllContactInfoList.size() == 0) {
            changeDataStatus(STATUS_SEARCH_EMPTY);
            return;
        }
        List<ContactInfo> searchContactInfoList = new ArrayList<>();
        // Linear scan in list order; ContactInfo.contains decides what matches the key.
        for (int i = 0; i < mAllContactInfoList.size(); i++) {
            ContactInfo contactInfo = mAllContactInfoList.get(i);
            if (contactInfo.contains(key)) {
                searchContactInfoList.add(contactInfo);
            }
        }
        if (searchContactInfoList.size() == 0) {
            changeDataStatus(STATUS_SEARCH_EMPTY);
            return;
        }
        // The status is set first so the list becomes visible, then the decoration is dropped
        // because header positions do not fit the filtered list.
        changeDataStatus(STATUS_SEARCHING);
        recyclerView.removeItemDecoration(floatingBarItemDecoration);
        // The header view is inflated once and reused for every search.
        if (searchHeaderView == null) {
            searchHeaderView = (LinearLayout) getLayoutInflater().inflate(R.layout.header_contact_serach, null);
            searchCountView = searchHeaderView.findViewById(R.id.searchCountView);
        }
        searchCountView.setText("" + searchContactInfoList.size());
        // Added only when the adapter has no header yet, so repeated searches do not stack
        // headers.
        if (adapter.getHeaderLayoutCount() == 0) {
            adapter.setHeaderView(searchHeaderView);
        }
        adapter.setNewData(searchContactInfoList);
    }

    /**
     * Lazily inflated result-count header, shared across searches.
     */
    private LinearLayout searchHeaderView;

    /**
     * Each resume reports a page-view event and starts the umeng page session, which onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // umeng 页面分析
        MobclickAgent.onResume(this);
        //计数器照常
        StatisticalManager.getInstance().sendAllEvent(this, "pv_" + SelectContactActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // umeng 页面分析
        MobclickAgent.onPause(this);
    }

    /**
     * Like the back view, leaving search takes priority over closing, and the back event is
     * reported only when the activity actually closes.
     */
    @Override
    public void onBackPressed() {
        if (isShowSearchStatus()) {
            changeDataStatus(contactStatus);
            searchEditView.removeTextChangedListener(this);
            searchEditView.setText("");
            searchEditView.addTextChangedListener(this);
            return;
        }
        super.onBackPressed();
        StatisticalManager.getInstance().sendAllEvent(SelectContactActivity.this, "SelectContactActivity_back");
    }
}
