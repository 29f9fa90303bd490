/*
 * Lists local videos in a three-column grid, grouped under DIY and ALBUM header rows, once storage
 * read permission is granted, and opens a preview when a video cell is tapped. VideoFetcher hands
 * back a map of the two groups, which is flattened into one adapter list where header rows have
 * item type 1 or 2 and video cells type 0. The activity keeps shared state: the adapter, the
 * selected position and the two header items. EventBus handlers use that state to drop the
 * selected video, update sound flags or move the default badge. Another handler assigns a chosen
 * theme to a contact, optionally makes it the default, and then finishes.
 */
package com.renrafen.callerlive.ui.activity;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.event.PreviewUpdateEvent;
import com.renrafen.callerlive.event.ThemeChooseEvent;
import com.renrafen.callerlive.event.UpdateDefaultThemeEvent;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.event.UpdateVideoEditItemEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;
import com.renrafen.callerlive.utils.ActivityUtil;
import com.renrafen.callerlive.utils.CallerConstants;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.StatusBarUtil;
import com.renrafen.callerlive.utils.VideoFetcher;
import com.renrafen.lib.statistical.StatisticalManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditActivity extends BaseAppCompatActivity {

    private AVLoadingIndicatorView loadingView;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;

    private MultipleItemQuickAdapter adapter;
    /**
     * Adapter position of the last tapped video cell, or -1 when nothing is selected; convert pads
     * that cell, and event type 1 removes the item at this position.
     */
    private int selectPosition = -1;

    /**
     * Header rows for each group; null means the group was never shown or its header has since
     * been removed, and event type 1 uses this null pattern to tell whether one or both groups are
     * on screen.
     */
    private ThemeItem diyTitleThemeItem = null;
    private ThemeItem albumTitleThemeItem = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        StatusBarUtil.setStatusBar(this, findViewById(R.id.layout_toolbar));
        // Registered here and unregistered in onDestroy, so the onEvent handlers below only
        // receive events while this activity is alive.
        EventBus.getDefault().register(this);
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoEditActivity.this.finish();
            }
        });

        loadingView = findViewById(R.id.loadingView);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);

        // Three spans per row; the span lookup gives header rows all three so each header fills
        // its own row, while video cells sit three to a row.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);

        final VideoFetcher videoFetcher = new VideoFetcher();
        // Videos are fetched only after READ_EXTERNAL_STORAGE is granted, and a denial finishes
        // the activity; the last argument is the rationale text with the storage permission name
        // wrapped in newlines.
        GPermission.getInstance().requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                new SimpleRationaleCallbacks(), new SimplePermissionCallbacks() {
                    @Override
                    public void onPermissionGranted(int requestCode, @NonNull List<String> perms, boolean allGranted) {
                        videoFetcher.fetchVideos(VideoEditActivity.this,
                                new VideoFetcher.Callback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onDataGotten(Map<Integer, List<ThemeItem>> videoMap) {
                                // A null map means nothing could be fetched, so the empty view
                                // replaces the loading indicator.
                                if (videoMap == null) {
                                    toggleEmpty(true);
                                    return;
                                }

                                // Built in the order DIY header, DIY videos, ALBUM header, ALBUM
                                // videos; a group with a null or empty list adds no header, e.g.
                                // two DIY videos and no album videos give [DIY header, d1, d2].
                                final List<ThemeItem> dataList = new ArrayList<>();
                                List<ThemeItem> diyList = videoMap.get(VideoFetcher.TYPE_DIY);
                                List<ThemeItem> albumList = videoMap.get(VideoFetcher.TYPE_ALBUM);

                                if (diyList != null && diyList.size() > 0) {
                                    diyTitleThemeItem = new ThemeItem();
                                    diyTitleThemeItem.setItemType(1);
                                    dataList.add(diyTitleThemeItem);
                                    dataList.addAll(diyList);
                                }

                                if (albumList != null && albumList.size() > 0) {
                                    albumTitleThemeItem = new ThemeItem();
                                    albumTitleThemeItem.setItemType(2);
                                    dataList.add(albumTitleThemeItem);
                                    dataList.addAll(albumList);
                                }

                                // Both groups were missing or empty, so there is nothing to show.
                                if (dataList.size() == 0) {
                                    toggleEmpty(true);
                                    return;
                                }

                                // The adapter exists only after data arrives; the event handlers
                                // check for null because events can come before this point or when
                                // the list was empty.
                                adapter = new MultipleItemQuickAdapter(dataList);
                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int pos) {

                                        // Header rows (type 1 or 2) ignore taps.
                                        if (dataList.get(pos).getItemType() != 0) return;

                                        // The old position is refreshed first so convert clears
                                        // its padding, then the new one so convert pads it; both
                                        // depend on selectPosition being updated between the two
                                        // calls.
                                        int lastPos = selectPosition;
                                        if (lastPos != -1) {
                                            quickAdapter.notifyItemChanged(lastPos);
                                        }
                                        selectPosition = pos;
                                        quickAdapter.notifyItemChanged(selectPosition);

                                        final ThemeItem themeItem = dataList.get(selectPosition);

                                        // The statistic name depends on whether the tapped video
                                        // belongs to the DIY group.
                                        StatisticalManager.getInstance().sendAllEvent(VideoEditActivity.this,
                                                themeItem.isDiy() ?
                                                        "diy_album_diy_click" :
                                                            "diy_album_album_click");

                                        ActivityUtil.goPreviewActivity(VideoEditActivity.this,
                                                themeItem);
                                    }
                                });

                                adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(GridLayoutManager gridLayoutManager, int pos) {
                                        // E.g. with [DIY header, d1, d2] position 0 spans 3
                                        // columns and positions 1 and 2 span 1 each.
                                        final int type = dataList.get(pos).getItemType();
                                        return type==1 || type==2 ? 3 : 1;
                                    }
                                });

                                toggleEmpty(false);
                                recyclerView.setAdapter(adapter);
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, @NonNull List<String> perms, @NonNull List<String> permanentlyDeniedPerms) {
                        super.onPermissionDenied(requestCode, perms, permanentlyDeniedPerms);

                        VideoEditActivity.this.finish();
                    }
                },
                getString(R.string.permission_grant_tip, String.format(
                        "\n%s\n", getString(R.string.permission_storage))));
    }

    /**
     * The loading indicator is hidden in both states; the list is made INVISIBLE rather than GONE
     * when empty.
     */
    private void toggleEmpty(boolean isEmpty) {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Dispatches on the event type: 1 removes the selected video and any header left with no
     * videos, 2 syncs a video's sound flag, and 3 moves the default badge; other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateVideoEditItemEvent event) {

        if (event == null) {
            return;
        }

        switch (event.getType()) {
            case 1:

                // Without a selection there is no item to remove.
                if (selectPosition == -1) {
                    return;
                }

                if (adapter == null || adapter.getData() == null) {
                    toggleEmpty(true);
                    return;
                }

                // After removal the selection is reset to -1 so no recycled cell keeps the
                // selected padding.
                if (adapter != null && adapter.getItem(selectPosition) != null) {
                    adapter.getData().remove(selectPosition);
                    adapter.notifyItemRemoved(selectPosition);
                    selectPosition = -1;
                }

                final List<ThemeItem> data = adapter.getData();

                // 只有一个分组时, 仅剩标题即显示空
                if ((diyTitleThemeItem != null && albumTitleThemeItem == null)||
                        (diyTitleThemeItem == null && albumTitleThemeItem != null)) {

                    // With a single group its header sits at position 0, so a size of one or less
                    // means no videos remain; returning here skips the two-group header cleanup
                    // below.
                    if (data.size() <= 1) {
                        toggleEmpty(true);
                    }

                    return;
                }

                // ALBUM. 删除ALBUM最后一个后, ALBUN title 也需要删除
                int position = data.indexOf(albumTitleThemeItem);
                // indexOf gives -1 when the album header is absent; if the header is the last row,
                // no album videos follow it, e.g. [DIY header, d1, ALBUM header] has the header at
                // index 2 == size-1, so it is removed.
                if (position == data.size()-1) {
                    adapter.getData().remove(position);
                    adapter.notifyItemRemoved(position);
                    albumTitleThemeItem = null;
                }

                // ALBUM->DIY. 删除DIY后, DIY title 需要删除
                if (adapter.getData().size() >
                        1 && adapter.getData().get(1).getItemType() == 2) {
                    // When row 1 is the album header, the DIY header at row 0 has no videos left
                    // under it, e.g. [DIY header, ALBUM header, a1] becomes [ALBUM header, a1].
                    adapter.getData().remove(0);
                    adapter.notifyItemRemoved(0);
                    diyTitleThemeItem = null;
                }

                // After the header cleanup, one row or fewer can only be a lone header or nothing,
                // so the empty view is shown.
                if (adapter.getData().size() <= 1) {
                    toggleEmpty(true);
                    return;
                }

                break;

            case 2:

                if (event.getThemeItem() == null || adapter == null || adapter.getData() == null) {
                    return;
                }

                final ThemeItem soundItem = event.getThemeItem();
                final List<ThemeItem> soundData = adapter.getData();
                for (int index=0; index<soundData.size(); index++) {
                    final ThemeItem item = soundData.get(index);
                    if (item == null) {
                        continue;
                    }

                    // Items are matched by file path; only the first match is updated, and it is
                    // redrawn only when its sound flag actually changes.
                    if (soundItem.getFilePath().equals(item.getFilePath())) {
                        if (item.isHasSound() != event.getThemeItem().isHasSound()) {
                            item.setHasSound(event.getThemeItem().isHasSound());
                            adapter.notifyItemChanged(index);
                        }

                        break;
                    }
                }

                break;

            case 3:
                final ThemeItem defaultItem = event.getThemeItem();
                if (defaultItem == null || adapter == null || adapter.getData() == null) {
                    return;
                }

                final List<ThemeItem> defaultData = adapter.getData();
                for (int index=0; index<defaultData.size(); index++) {

                    final ThemeItem indexItem = defaultData.get(index);
                    // Header rows carry no default state and are skipped.
                    if (indexItem.getItemType() != 0) continue;

                    // Any video currently flagged as default is cleared, then the one whose path
                    // matches the event item is flagged; a cell that was already default and
                    // matches is cleared and set again, getting two change notifications.
                    if (indexItem.isDefault()) {
                        indexItem.setDefault(false);
                        adapter.notifyItemChanged(index);
                    }

                    if (indexItem != null && !TextUtils.isEmpty(indexItem.getFilePath()) &&
                            indexItem.getFilePath().equals(defaultItem.getFilePath())) {
                        indexItem.setDefault(true);
                        adapter.notifyItemChanged(index);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Assigns the chosen theme id to the contact held in CallerConstants.contactInfo. When the
     * flow started from the default-theme setting, it also makes the theme the default; otherwise
     * it only notifies the mine screen. It then resets the static state, posts a preview update
     * and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ThemeChooseEvent event) {
        Utils.e("ThemeChooseActivity     onThemeChooseEvent   --------------->");
        if (event == null) return;

        final ThemeItem themeItem = event.themeItem;
        if (themeItem == null || TextUtils.isEmpty(themeItem.getId())) {
            return;
        }

        ContactHelper.setThemeToContact(CallerConstants.contactInfo, themeItem.getId());

        // The flag is cleared right after use so a later theme choice does not change the default
        // again.
        if (CallerConstants.SETTING_THEME_FOR_CONTACT_FROM_DEFAULT) {
            changeDefault(themeItem);
            CallerConstants.SETTING_THEME_FOR_CONTACT_FROM_DEFAULT = false;
        } else {
            EventBus.getDefault().post(new UpdateMineEvent(null));
        }

        //重置静态数据
        CallerConstants.reset();

        EventBus.getDefault().post(new PreviewUpdateEvent(themeItem));

        this.finish();
    }

    /**
     * ThemeHelper.setAsDefault runs on the computation scheduler and returns the previous default;
     * the list carries [new default, old default] to the main thread, where both are posted in an
     * UpdateDefaultThemeEvent followed by an UpdateMineEvent.
     */
    private void changeDefault(final ThemeItem item) {
        Observable.create(new ObservableOnSubscribe<List<ThemeItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ThemeItem>> emitter) throws Exception {
                final ThemeItem oldDefault = ThemeHelper.setAsDefault(item);

                final List<ThemeItem> list = new ArrayList<>();
                list.add(item);
                list.add(oldDefault);
                if (!emitter.isDisposed()) {
                    emitter.onNext(list);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ThemeItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ThemeItem> list) {

                        // The emitted list always has two entries, so index 1 is the previous
                        // default returned by setAsDefault.
                        if (list == null || list.size() == 0) return;

                        final UpdateDefaultThemeEvent event = new UpdateDefaultThemeEvent
                                (item, list.get(1));

                        EventBus.getDefault().post(event);
                        EventBus.getDefault().post(new UpdateMineEvent(null));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate; without it the bus would keep
        // delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Item types 1 and 2 share the title layout and differ only in the text convert sets on it,
     * while type 0 uses the video cell layout.
     */
    public class MultipleItemQuickAdapter extends
            BaseMultiItemQuickAdapter<ThemeItem, BaseViewHolder> {

        public MultipleItemQuickAdapter(List<ThemeItem> data) {
            super(data);
            addItemType(1, R.layout.item_video_list_title);
            addItemType(2, R.layout.item_video_list_title);
            addItemType(0, R.layout.item_video_list_item);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ThemeItem info) {
            switch (baseViewHolder.getItemViewType()) {
                case 1:
                    // The title layout's root view is itself a TextView, so itemView is cast
                    // directly.
                    final TextView diyTv = (TextView) baseViewHolder.itemView;
                    diyTv.setText("DIY");
                    break;

                case 2:
                    final TextView albumTv = (TextView) baseViewHolder.itemView;
                    albumTv.setText("ALBUM");
                    break;

                case 0:

                    // Without a file path a color resource fills the thumbnail; otherwise Glide
                    // loads a frame from the local file with DiskCacheStrategy.ALL.
                    if (TextUtils.isEmpty(info.getFilePath())) {
                        baseViewHolder.setImageResource(R.id.thumpIv, R.color.main_grange_color);
                    } else {
                        Glide.with(VideoEditActivity.this).load(Uri.fromFile(
                                new File(info.getFilePath()))).apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)).into
                                ((ImageView) baseViewHolder.getView(R.id.thumpIv));
                    }

                    baseViewHolder.setText(R.id.durationView, info.getDurationStr());
                    // Holders are recycled, so padding is set in both branches; the selected cell
                    // gets 5dp of padding on its background view and every other cell gets zero.
                    if (baseViewHolder.getAdapterPosition() == selectPosition) {
                        final int pad = ConvertUtils.dip2px(VideoEditActivity.this, 5.0F);
                        baseViewHolder.getView(R.id.backgroundView).setPadding(pad, pad, pad, pad);
                    } else {
                        baseViewHolder.getView(R.id.backgroundView).setPadding(0, 0, 0, 0);
                    }

                    // The badge follows isDefault, which event type 3 updates before notifying the
                    // changed cells.
                    baseViewHolder.setVisible(R.id.defaultThemeIv, info.isDefault());
                    break;

                default:
                    break;
            }
        }
    }
}
