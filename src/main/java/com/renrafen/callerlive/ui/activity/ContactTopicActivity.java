/*
 * Lists the contacts loaded from ContactHelper.getAll, each row showing the contact's name, the
 * theme name and a round photo, and lets the user pick rows and delete their themes. Loading runs
 * in DbAsyncTask on the thread pool and comes back through onCallBack, which either fills the
 * adapter or shows the empty view. The status button flips between browse and edit mode. Entering
 * edit mode shows checkboxes, whose listener collects the picked contacts in contactsToDelete.
 * Leaving edit mode deletes each picked contact's theme by contact id, drops that contact from the
 * list and posts one UpdateMineEvent.
 */
package com.renrafen.callerlive.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ThemeContact;
import com.renrafen.callerlive.businessinterface.ContactTopicCallback;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.event.UpdateMineEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.rightnavi.AlphabeticIndexCompat;
import com.renrafen.callerlive.utils.StatusBarUtil;
import com.renrafen.lib.statistical.StatisticalManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class ContactTopicActivity extends BaseAppCompatActivity implements View.OnClickListener,
        ContactTopicCallback, CompoundButton.OnCheckedChangeListener {
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ContactTopicAdapter adapter;
    /**
     * Row photo size in pixels, 40dp rounded to the nearest value: at density 3.0 that is 120.5,
     * cast to 120.
     */
    private int photoSize;
    /**
     * True while the checkboxes are hidden, and it starts true, so the list opens in browse mode.
     */
    private boolean isEditStatus = true;
    private TextView statusView;
    /**
     * Contacts whose checkbox is ticked; onCheckedChanged fills it, and it is emptied as the
     * picked themes are deleted.
     */
    private List<ThemeContact> contactsToDelete = new ArrayList<>();
    /**
     * Null until the load returns a non-empty list.
     */
    private List<ThemeContact> dataList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_topic);
        StatusBarUtil.setStatusBar(this, findViewById(R.id.layout_toolbar));
        photoSize = (int) (getResources().getDisplayMetrics().density * 40 + 0.5f);
        findViewById(R.id.action_bar_include_back_image).setOnClickListener(this);
        statusView = findViewById(R.id.statusView);
        statusView.setOnClickListener(this);
        progressBar = findViewById(R.id.contact_topic_progressbar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // Divider height is 27dp in pixels, for example 54 at density 2.0; the white filter colors
        // the shape drawn between rows.
        drawable.setIntrinsicHeight((int)(27 * getResources().getDisplayMetrics().density + 0.5f));
        decoration.setDrawable(drawable);
        recyclerView.addItemDecoration(decoration);
        adapter = new ContactTopicAdapter(this, R.layout.contact_topic_activity_list_item);
        recyclerView.setAdapter(adapter);
        DbAsyncTask asyncTask = new DbAsyncTask(this, this);
        // Runs on the shared thread pool executor rather than the serial default, so this query
        // does not wait behind other AsyncTasks.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCallBack(List<ThemeContact> data) {
        // Null and empty results both show the empty view, which also hides the status button so
        // edit mode cannot be entered.
        if (data == null || data.size() == 0) {
            showEmptyView();
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            this.dataList = data;
            adapter.setNewData(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_include_back_image:
                StatisticalManager.getInstance().sendAllEvent(this, "ContactTopicActivity_top_back");
                finish();
                break;
            case R.id.statusView:
                // Label and text color are chosen from the mode being left: leaving browse mode
                // shows the delete label, and leaving edit mode brings back the edit label.
                statusView.setText(getString(isEditStatus ? R.string.delete : R.string.contact_theme_edit));
                statusView.setTextColor(isEditStatus ? 0xffE8344D : 0xff23233B);
                // Rebinding happens on a later layout pass, after isEditStatus flips below, so the
                // rows pick up the new checkbox visibility.
                adapter.notifyDataSetChanged();
                if (!isEditStatus) {
                    if (contactsToDelete.size() > 0) {
                        // Walks from the end so that removing the entry just read shifts only
                        // entries already handled; with three picks it reads indexes 2, 1 and 0,
                        // and the list ends empty.
                        for (int i = contactsToDelete.size() - 1; i >= 0; i--) {
                            ThemeContact themeContact = contactsToDelete.get(i);
                            ContactHelper.deleteThemeByContactId(themeContact.getContact_id());
                            contactsToDelete.remove(themeContact);
                            dataList.remove(themeContact);
                        }
                        // Posted once per batch, after the deletions, so the Mine reload sees them.
                        EventBus.getDefault().post(new UpdateMineEvent(null));
                    }
                    // Checked on every exit from edit mode, even when nothing was picked; an
                    // emptied list switches to the empty view instead of rebinding.
                    if (dataList == null || dataList.size() == 0) {
                        showEmptyView();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Flipped last, so every step above reads the mode being left.
                isEditStatus = !isEditStatus;
                break;
            default:
                break;
        }
    }

    private void showEmptyView() {
        // Hides the status button along with the list and the spinner, leaving no way into edit
        // mode.
        statusView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
    }

    /**
     * A static nested class, so it holds no implicit reference to the enclosing activity, only the
     * weak reference and the callback passed in.
     */
    private static class DbAsyncTask extends AsyncTask<Void, Void, List<ThemeContact>> {

        private WeakReference<Activity> weakReference;
        private ContactTopicCallback callBack;

        public DbAsyncTask(Activity activity, ContactTopicCallback callBack) {
            weakReference = new WeakReference<>(activity);
            this.callBack = callBack;
        }

        @Override
        protected List<ThemeContact> doInBackground(Void... params) {
            // Runs on a pool thread; whatever getAll returns, null included, is passed on to
            // onCallBack.
            return ContactHelper.getAll();
        }

        @Override
        protected void onPostExecute(List<ThemeContact> list) {
            super.onPostExecute(list);
            Activity activity = weakReference.get();
            // The result is dropped when the activity has been collected, is finishing or is
            // destroyed, so onCallBack never touches the views of a closed screen.
            if (callBack != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                callBack.onCallBack(list);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The row's ThemeContact is read from the checkbox tag set in convert; any other tag is
        // ignored.
        if (buttonView.getTag() instanceof ThemeContact) {
            if (isChecked) {
                contactsToDelete.add((ThemeContact) buttonView.getTag());
            } else {
                contactsToDelete.remove(buttonView.getTag());
            }
        }
    }

    private class ContactTopicAdapter extends BaseQuickAdapter<ThemeContact, BaseViewHolder> {

        /**
         * Turns the first character of a name into the label shown in place of a missing photo.
         */
        private AlphabeticIndexCompat alphabeticIndexCompat;

        public ContactTopicAdapter(Context context, int layoutResId) {
            super(layoutResId);
            alphabeticIndexCompat = new AlphabeticIndexCompat(context);
        }

        @Override
        protected void convert(BaseViewHolder helper, ThemeContact item) {
            Context context = helper.itemView.getContext();
            String displayName = item.getDisplay_name();
            if (!TextUtils.isEmpty(displayName)) {
                helper.setText(R.id.contact_list_item_name, displayName);
            }
            helper.setText(R.id.contact_list_item_using_theme, item.getTheme_name());
            int photoColor;
            // A photo color of 0 means none has been picked yet. One of six dot drawables is then
            // chosen at random and stored on the item, so later binds of the same item reuse it.
            // nextInt(6) gives 0 to 5, and 0 shares the default branch.
            if (item.getPhotoColor() == 0) {
                Random random = new Random();
                int r = random.nextInt(6);
                switch (r) {
                    case 0:
                    default:
                        photoColor = R.drawable.dot_blue;
                        break;
                    case 1:
                        photoColor = R.drawable.dot_green;
                        break;
                    case 2:
                        photoColor = R.drawable.dot_light_blue;
                        break;
                    case 3:
                        photoColor = R.drawable.dot_orange;
                        break;
                    case 4:
                        photoColor = R.drawable.dot_purple;
                        break;
                    case 5:
                        photoColor = R.drawable.dot_red;
                        break;
                }
                item.setPhotoColor(photoColor);
            } else {
                photoColor = item.getPhotoColor();
            }
            TextView photoTextView = helper.getView(R.id.contact_list_item_photo_text);
            ImageView photoImageView = helper.getView(R.id.contact_list_item_photo);
            Uri photoThumbnailUri = item.getPhotoThumbnailUri();
            // With a thumbnail, the letter is cleared and the photo is loaded circle-cropped at
            // photoSize, with the dot drawable showing until it arrives.
            if (photoThumbnailUri != null) {
                photoTextView.setText("");
                Glide.with(context).load(photoThumbnailUri)
                        .apply(new RequestOptions().placeholder(photoColor)
                                .circleCrop()
                                .override(photoSize))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(photoImageView);
            } else {
                // Without a thumbnail, the dot drawable itself is loaded as the round background
                // and the first character of the name, passed through computeSectionName, is shown
                // over it; a missing name leaves the text empty.
                if (!TextUtils.isEmpty(displayName)) {
                    String name = displayName.substring(0, 1);
                    photoTextView.setText(alphabeticIndexCompat.computeSectionName(name));
                } else {
                    photoTextView.setText("");
                }
                Glide.with(context).load(photoColor)
                        .apply(new RequestOptions().placeholder(photoColor)
                                .circleCrop()
                                .override(photoSize))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(photoImageView);
            }
            CheckBox checkBox = helper.getView(R.id.contact_list_item_checkbox);
            checkBox.setVisibility(isEditStatus ? View.GONE : View.VISIBLE);
            // The listener is removed before setChecked so that restoring a reused row's state
            // does not add to or remove from contactsToDelete; it is attached again right after.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(contactsToDelete.contains(item));
            checkBox.setOnCheckedChangeListener(ContactTopicActivity.this);
            // The tag is what onCheckedChanged reads to know which contact was ticked.
            helper.setTag(R.id.contact_list_item_checkbox, item);
        }
    }
}
