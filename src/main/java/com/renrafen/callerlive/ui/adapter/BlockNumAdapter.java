/*
 * Binds blocked-number records to list rows, each showing a fixed round avatar, the contact name
 * or else the number, and a tag chip. Taps on the delete icon and the tag chip go to two callbacks
 * that the host sets through the setters. Until a setter is called, the matching taps do nothing.
 */
package com.renrafen.callerlive.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.db.bean.BlockNumEntity;
import com.renrafen.callerlive.lite.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BlockNumAdapter extends BaseQuickAdapter<BlockNumEntity, BaseViewHolder> {

    private Context mContext;
    /**
     * Both callbacks start null. Each click handler reads its field at tap time, so a setter
     * called after rows are bound still takes effect for them.
     */
    private DeleteBlockItemCallback deleteBlockItemCallback;
    private ModifyTagCallback modifyTagCallback;

    public BlockNumAdapter(int layoutResId, @Nullable List<BlockNumEntity> data, Context context) {
        super(layoutResId, data);
        this.mContext = context;
    }

    /**
     * Runs for each bound row, including recycled views, so every branch below sets both text and
     * background to overwrite what a previous item left.
     */
    @Override
    protected void convert(final BaseViewHolder helper, final BlockNumEntity item) {
        //loading image.
        Glide.with(mContext)
                .load(R.mipmap.icon_contact_blocked_avatar)
                .apply(new RequestOptions().circleCrop())
                .transition(new DrawableTransitionOptions().crossFade())
                .into((ImageView) helper.getView(R.id.iv_arvatar));

        // The avatar is loaded before this check, so a row for a null item still shows the blocked
        // icon, but its text and listeners keep their earlier values.
        if (item == null) return;

        String name = item.getContact_name();
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank name falls back to the
        // phone number.
        if (TextUtils.isEmpty(name)) {
            helper.setText(R.id.tv_name_or_num, item.getPhone_number());
        } else {
            helper.setText(R.id.tv_name_or_num, name);
        }

        ConstraintLayout clTag = helper.getView(R.id.cl_tag);
        TextView textView = helper.getView(R.id.tv_tag_show);
        String tag = item.getTag();
        // An empty tag shows the add prompt and its own background instead of the tag chip.
        if (TextUtils.isEmpty(tag)) {
            textView.setText("Add tag");
            clTag.setBackgroundResource(R.mipmap.icon_action_add_tag);
        } else {
            textView.setText(tag);
            clTag.setBackgroundResource(R.mipmap.icon_tag_bg);
        }

        ImageView icon = helper.getView(R.id.iv_action_delete_block);
        if (null != icon) {
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != deleteBlockItemCallback) {
                        // Subtracts the header rows so the index matches the data list; with one
                        // header, adapter position 3 becomes index 2.
                        deleteBlockItemCallback.onClickDeleteIcon(item, helper.getAdapterPosition() - getHeaderLayoutCount());
                    }
                }
            });
        }
        if (clTag != null) {
            clTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (modifyTagCallback != null) {
                        // Unlike the delete callback, this passes the raw adapter position, with
                        // header rows counted.
                        modifyTagCallback.onClickTag(item, helper.getAdapterPosition());
                    }
                }
            });
        }
    }


    public void setDeleteBlockItemCallback(DeleteBlockItemCallback deleteBlockItemCallback) {
        this.deleteBlockItemCallback = deleteBlockItemCallback;
    }

    public void setModifyTagCallback(ModifyTagCallback modifyTagCallback) {
        this.modifyTagCallback = modifyTagCallback;
    }

    public interface DeleteBlockItemCallback {
        void onClickDeleteIcon(BlockNumEntity blockNumEntity, int adapterIndex);
    }

    public interface ModifyTagCallback {
        void onClickTag(BlockNumEntity blockNumEntity, int adapterIndex);
    }
}
