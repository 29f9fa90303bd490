/*
 * Fills each permission row with the item's name, its description and an icon showing whether the
 * permission is granted.
 */
package com.renrafen.callerlive.ui.adapter;

import android.support.annotation.Nullable;

import com.renrafen.callerlive.bean.AmberPermissionItem;
import com.renrafen.callerlive.lite.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PermissionAdapter extends BaseQuickAdapter<AmberPermissionItem, BaseViewHolder> {

    public PermissionAdapter(int layoutResId, @Nullable List<AmberPermissionItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AmberPermissionItem item) {
        helper.setText(R.id.tv_permission_name, item.getName());
        helper.setText(R.id.tv_permission_desc, item.getDesc());
        // The icon is picked from isHasGranted on every bind, so rebinding an item after its grant
        // state changes updates the icon.
        helper.setImageResource(R.id.iv_permission_state, item.isHasGranted() ? R.mipmap.icon_permission_granted : R.mipmap.icon_permission_not_granted);
    }
}
