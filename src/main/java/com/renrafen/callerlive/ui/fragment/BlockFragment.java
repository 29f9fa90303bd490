/*
 * Shows the blocked-number screen: a list built from the block-number cache, plus a header with
 * four blocking switches and an "add number" label, and an empty view. onViewCreated registers for
 * EventBus, then runs initView, handleSwitch and initData in that order, because the later two use
 * the views and adapter that initView creates. UpdateBlockListEvent ADD, DELETE and UPDATE edit
 * the adapter in place; any other flag reloads everything. Adding a number goes through
 * BlockNumberOperator and then opens the tag dialog. Chosen tags are saved with
 * ContactNumberTagUtil and copied into the matching row.
 */
package com.renrafen.callerlive.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.callservice.Utils;
import com.renrafen.callerlive.constant.Keys;
import com.renrafen.callerlive.db.bean.BlockNumEntity;
import com.renrafen.callerlive.db.bean.ContactNumberTagEntity;
import com.renrafen.callerlive.db.util.BlockNumDbUtil;
import com.renrafen.callerlive.db.util.BlockNumberOperator;
import com.renrafen.callerlive.db.util.ContactNumberTagUtil;
import com.renrafen.callerlive.db.util.SwitchDbUtil;
import com.renrafen.callerlive.event.CallLogUpdateEvent;
import com.renrafen.callerlive.event.SwitchStateChangeEvent;
import com.renrafen.callerlive.event.UpdateBlockListEvent;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.adapter.BlockNumAdapter;
import com.renrafen.callerlive.ui.dialog.BlockInputNumberDialog;
import com.renrafen.callerlive.ui.dialog.ChooseTagDialog;
import com.renrafen.callerlive.ui.view.BottomDialogSheetWrapper;
import com.renrafen.callerlive.utils.BlockDetector;
import com.renrafen.callerlive.utils.CallerPreference;
import com.renrafen.callerlive.utils.StatisticsUtil;
import com.renrafen.callerlive.utils.ToastUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the adapter's delete and tag callbacks, and as the click listener for the two
 * add-number labels.
 */
public class BlockFragment extends BaseFragment implements
        BlockNumAdapter.DeleteBlockItemCallback, BlockNumAdapter.ModifyTagCallback, View.OnClickListener {
    private RecyclerView rv_blocks;
    private BlockNumAdapter blockNumAdapter;
    /**
     * Null when initView builds the adapter on first creation; initData later builds a fresh list
     * and hands it over with setNewData.
     */
    private List<BlockNumEntity> blockNumEntityList;
    private Context mContext;
    private AVLoadingIndicatorView loadingView;
    private Switch switch_num_in_block_list, switch_num_not_in_contacts, switch_hidden_num, switch_fake;
    /**
     * Maps phone number to contact name, taken from BlockDetector and rebuilt from all contacts
     * whenever it is null or empty.
     */
    private ArrayMap<String, String> contactCache;
    /**
     * Always four entries in header order: fake, block list, not in contacts, hidden. The switch
     * listeners write to fixed indices 0 to 3.
     */
    private List<Boolean> switchStates;
    /**
     * Tag entity of the row whose tag dialog was opened last; the dialog's listener reads it, so
     * opening a second dialog replaces what the first would save.
     */
    private ContactNumberTagEntity tagEntity;
    /**
     * Number-to-tag map loaded in initData, or lazily in createBlockNumEntity; UPDATE events read
     * the new tag from it.
     */
    Map<String, ContactNumberTagEntity> tagMap;
    private TextView tv_add_num_in_header;//Header
    private TextView tv_add_num_in_empty;//空视图

    /**
     * The arguments are read after the first data load. When showAddTagDialog is true and the
     * number is non-empty, the tag dialog opens for that number, but only if it is in the list.
     */
    public static BlockFragment newInstance(boolean showAddTagDialog, String phoneNumber) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Keys.SHOW_ADD_TAG_DIALOG, showAddTagDialog);
        bundle.putString(Keys.PHONE_NUMBER, phoneNumber);
        BlockFragment blockFragment = new BlockFragment();
        blockFragment.setArguments(bundle);
        return blockFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_block, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        mContext = getContext();
        StatisticsUtil.sendEvent(mContext, "pv_BlockList");
        initView(view);
        // handleSwitch needs the header switches that initView has just looked up.
        handleSwitch();
        // initData writes to the header label and the adapter, so it must run after initView.
        initData();
    }


    /**
     * Runs on the main thread, either from EventBus or called directly by showInputNumDialog.
     * Positions from getPosition are indices into the data, with header rows excluded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @MainThread
    public void onEvent(UpdateBlockListEvent event) {
        int flag = event.flag;
        String num = event.number;
        if (flag == UpdateBlockListEvent.ADD) {
            if (blockNumAdapter != null) {
                // createBlockNumEntity returns null for an empty number. Index 0 puts the newest
                // number at the top.
                blockNumAdapter.addData(0, createBlockNumEntity(num));
                if (tv_add_num_in_header != null) {
                    if (tv_add_num_in_header.getVisibility() != View.VISIBLE) {
                        tv_add_num_in_header.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (flag == UpdateBlockListEvent.DELETE) {
            int position = getPosition(num);
            if (position != -1) {
                if (blockNumAdapter != null) {
                    blockNumAdapter.remove(position);
                }
            }
            if (blockNumAdapter != null) {
                if (blockNumAdapter.getData().size() == 0) {
                    if (tv_add_num_in_header != null) {
                        if (tv_add_num_in_header.getVisibility() == View.VISIBLE) {
                            // INVISIBLE rather than GONE keeps the label's space in the header
                            // once the last number is removed.
                            tv_add_num_in_header.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } else if (flag == UpdateBlockListEvent.UPDATE) {
            int position = getPosition(num);
            if (position != -1) {
                if (blockNumAdapter != null) {
                    BlockNumEntity bne = blockNumAdapter.getItem(position);
                    bne.setTag(tagMap.get(num).getPhone_number_tag());
                    //+HeaderLayoutCount
                    blockNumAdapter.notifyItemChanged(position + blockNumAdapter.getHeaderLayoutCount());
                }
            }
        } else {
            // Any flag other than ADD, DELETE or UPDATE rebuilds the whole list from the caches.
            initData();
        }

    }

    /**
     * Builds the adapter, binds it to the RecyclerView, and attaches the header (holding the
     * switches) and the empty view with its own add label.
     */
    private void initView(View view) {
        loadingView = view.findViewById(R.id.loadingView);
        rv_blocks = view.findViewById(R.id.rv_blocks);
        blockNumAdapter = new BlockNumAdapter(R.layout.layout_block_item, blockNumEntityList, mContext);
        rv_blocks.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_blocks.setLayoutManager(linearLayoutManager);
        blockNumAdapter.setDeleteBlockItemCallback(this);
        blockNumAdapter.setModifyTagCallback(this);
        // Inflated with no parent, because the adapter adds it as a header row.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_blocks_header, null);
        blockNumAdapter.bindToRecyclerView(rv_blocks);
        blockNumAdapter.addHeaderView(headerView);
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_block, rv_blocks, false);
        if (emptyView != null) {
            tv_add_num_in_empty = emptyView.findViewById(R.id.tv_add_num_in_empty);
            tv_add_num_in_empty.setOnClickListener(this);
        }
        blockNumAdapter.setEmptyView(emptyView);
        // Keeps the header shown together with the empty view, so the switches and the add label
        // stay reachable when no number is blocked.
        blockNumAdapter.setHeaderAndEmpty(true);
        //初始化开关
        switch_fake = headerView.findViewById(R.id.switch_fake_in_block_list);
        switch_num_in_block_list = headerView.findViewById(R.id.switch_num_in_block_list);
        switch_num_not_in_contacts = headerView.findViewById(R.id.switch_num_not_in_contacts);
        switch_hidden_num = headerView.findViewById(R.id.switch_hidden_num);
        tv_add_num_in_header = headerView.findViewById(R.id.tv_add_num_in_header);
        tv_add_num_in_header.setOnClickListener(this);
    }

    /**
     * For each switch, reads the stored state, checks the switch, and appends the state to
     * switchStates before attaching the listener. setChecked therefore never triggers persisting
     * or logging during restore.
     */
    private void handleSwitch() {
        if (switchStates == null) {
            switchStates = new ArrayList<>();
        }
        // Clearing first keeps exactly four entries if this method runs again; checkAndLog ignores
        // any other size.
        switchStates.clear();
        //fake call
        boolean isOnFakeSwitch = CallerPreference.isBlockSpamCall();
        switch_fake.setChecked(isOnFakeSwitch);
        switchStates.add(isOnFakeSwitch);
        // The fake-call switch only persists its state. It sends no statistics event, unlike the
        // other three.
        switch_fake.setOnCheckedChangeListener((buttonView, isChecked) -> {
            CallerPreference.setBlockSpamCall(isChecked);
            switchStates.set(0, isChecked);
            checkAndLog(switchStates, 0);
        });

        //blocked number call handler -Block List
        boolean numInBlockListOn = CallerPreference.getBlockSwitch(mContext);
        switch_num_in_block_list.setChecked(numInBlockListOn);
        switchStates.add(numInBlockListOn);
        switch_num_in_block_list.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //record number in block list call notify
                StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
                builder.append("switch", isChecked ? "on" : "off");
                StatisticsUtil.sendEvent(mContext, "block_type_block_list", builder.build());
                CallerPreference.updateBlockSwitch(mContext, isChecked);
                switchStates.set(1, isChecked);
                checkAndLog(switchStates, 1);
            }
        });

        //stranger call handler -Not in Contacts
        boolean isOnStranger = CallerPreference.getStrangerSwitch(mContext);
        switch_num_not_in_contacts.setChecked(isOnStranger);
        switchStates.add(isOnStranger);
        switch_num_not_in_contacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //record number not in contact call notify

                StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
                builder.append("switch", isChecked ? "on" : "off");
                StatisticsUtil.sendEvent(mContext, "block_type_not_in_contact", builder.build());

                CallerPreference.updateStrangerSwitch(mContext, isChecked);
                switchStates.set(2, isChecked);
                checkAndLog(switchStates, 2);
            }
        });

        //hidden call handler -Hidden Number
        boolean isHiddenSwitchOn = CallerPreference.getHiddenSwitch(mContext);
        switch_hidden_num.setChecked(isHiddenSwitchOn);
        switchStates.add(isHiddenSwitchOn);
        switch_hidden_num.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //record hidden number call notify

                StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
                builder.append("switch", isChecked ? "on" : "off");
                StatisticsUtil.sendEvent(mContext, "block_type_hidden_number", builder.build());

                CallerPreference.updateHiddenSwitch(mContext, isChecked);
                switchStates.set(3, isChecked);
                checkAndLog(switchStates, 3);
            }
        });
    }

    /**
     * Records an "off" row and posts SwitchStateChangeEvent when all four switches are off. It
     * records "on" when exactly one is on and that one is the switch that just changed. Example:
     * [false, true, false, false] after switch 1 is turned on gives trueCount 1 and trueIndex 1,
     * which equals changedIndex 1, so "on" is recorded. Turning switch 2 on next gives trueCount
     * 2, so nothing is recorded. Turning switch 2 off from [false, true, true, false] gives
     * trueIndex 1 but changedIndex 2, so nothing is recorded.
     */
    private void checkAndLog(List<Boolean> booleans, int changedIndex) {
        // Also rejects an out-of-range changedIndex, so only the four header switches are counted.
        if (booleans == null || booleans.size() != 4 || changedIndex < 0 || changedIndex >= booleans.size()) {
            return;
        }
        int trueCount = 0;
        int falseCount = 0;
        int trueIndex = -1;
        for (int i = 0; i < booleans.size(); i++) {
            Boolean b = booleans.get(i);
            if (b) {
                trueIndex = i;
                trueCount++;
            } else {
                falseCount++;
            }
        }

        //全部关闭记录
        if (falseCount == 4) {
            Utils.e("turn off...");
            SwitchDbUtil.insert("off");
            EventBus.getDefault().post(new SwitchStateChangeEvent());
            return;
        }

        //记录只有一个打开且打开的是当前按钮
        if (trueCount == 1 && trueIndex == changedIndex) {
            Utils.e("turn on...");
            SwitchDbUtil.insert("on");
            EventBus.getDefault().post(new SwitchStateChangeEvent());
        }
    }

    private void initData() {
        // Without a context, neither the caches nor the contacts can be loaded, so nothing
        // changes.
        if (mContext == null) {
            return;
        }
        ArrayMap<String, Boolean> blockCache = BlockNumberOperator.getInstance().getCache();
        if (blockCache == null || blockCache.size() == 0) {
            // Builds the block cache from every database row when the operator's cache is missing
            // or empty.
            BlockDetector.createBlockCache(BlockNumDbUtil.getAll(), mContext);
        }
        contactCache = BlockDetector.getContactMapCache();
        if (contactCache == null || contactCache.size() == 0) {
            BlockDetector.createContactsCache(ContactUtils.getAllContacts(mContext), mContext);
            contactCache = BlockDetector.getContactMapCache();
        }
        tagMap = ContactNumberTagUtil.getAllNumberTagMap();
        blockNumEntityList = new ArrayList<>();
        // Only entries whose value is true become rows. Each row takes its contact name from
        // contactCache and its tag from tagMap when one exists.
        if (blockCache != null && blockCache.size() > 0) {
            Set<Map.Entry<String, Boolean>> blockMapSet = blockCache.entrySet();
            for (Map.Entry<String, Boolean> entry : blockMapSet) {
                if (entry != null && entry.getValue()) {
                    BlockNumEntity blockNumEntity = new BlockNumEntity();
                    String phoneNumber = entry.getKey();
                    blockNumEntity.setPhone_number(phoneNumber);
                    blockNumEntity.setContact_name(contactCache.get(phoneNumber));
                    if (tagMap != null) {
                        ContactNumberTagEntity contactNumberTagEntity = tagMap.get(phoneNumber);
                        if (contactNumberTagEntity != null) {
                            blockNumEntity.setTag(contactNumberTagEntity.getPhone_number_tag());
                        }
                    }
                    blockNumEntityList.add(blockNumEntity);
                }
            }
        }
        // The header's add label is visible only when at least one row exists; the empty view has
        // its own label.
        if (blockNumEntityList == null || blockNumEntityList.size() <= 0) {
            tv_add_num_in_header.setVisibility(View.INVISIBLE);
        } else {
            tv_add_num_in_header.setVisibility(View.VISIBLE);
        }
        blockNumAdapter.setNewData(blockNumEntityList);
        // Posted so that the lookup in showChooseTagDialogByPhoneNumber runs after setNewData. The
        // flag is cleared once read, so only the first load opens the tag dialog.
        rv_blocks.post(() -> {
            Bundle arguments = getArguments();
            if (arguments != null) {
                if (arguments.getBoolean(Keys.SHOW_ADD_TAG_DIALOG, false)) {
                    arguments.putBoolean(Keys.SHOW_ADD_TAG_DIALOG, false);
                    String phoneNumber = arguments.getString(Keys.PHONE_NUMBER);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        showChooseTagDialogByPhoneNumber(phoneNumber);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the empty-view label and the header label open the same bottom sheet.
        switch (v.getId()) {
            case R.id.tv_add_num_in_empty:
            case R.id.tv_add_num_in_header:
                showAddBlockDialog();
                break;
        }
    }

    /**
     * The bottom sheet acts only on the input_numbers item; any other item id falls through the
     * switch and does nothing.
     */
    private void showAddBlockDialog() {
        BottomDialogSheetWrapper.getInstance().show(getActivity(), R.layout.dialog_choose_add_block, new BottomDialogSheetWrapper.BottomSheetItemClick() {
            @Override
            public void onItemClick(@IdRes int id, View view) {
                switch (id) {
                    case R.id.input_numbers:
                        showInputNumDialog();
                        break;
                }
            }
        }, null);
    }

    /**
     * Empty input is ignored. A non-empty number is handed to BlockNumberOperator, and the
     * completion code is not examined.
     */
    private void showInputNumDialog() {
        BlockInputNumberDialog dialog = new BlockInputNumberDialog(getActivity());
        dialog.setListener(phoneNum -> {
            if (!TextUtils.isEmpty(phoneNum)) {
                BlockNumberOperator.getInstance().addNumToBlockList(phoneNum, new BlockNumberOperator.Callback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(int code, String phoneNumber) {
                        // Called directly rather than posted, so the new row exists before
                        // showChooseTagDialogByPhoneNumber searches for it on the next line.
                        BlockFragment.this.onEvent(new UpdateBlockListEvent(UpdateBlockListEvent.ADD, phoneNumber));
                        // Looks up the typed text, while the row uses the number returned by the
                        // operator. The dialog opens only when the typed text exactly matches a
                        // row.
                        showChooseTagDialogByPhoneNumber(phoneNum);
                    }

                });
            }
        });
        dialog.show();

    }

    /**
     * Finds the first row whose number equals the given one and returns silently if there is none.
     * It converts the data index to an adapter position, which onClickTag expects. Example: with
     * one header, data index 2 becomes position 3.
     */
    private void showChooseTagDialogByPhoneNumber(String phoneNumber) {
        if (blockNumAdapter == null) {
            return;
        }
        List<BlockNumEntity> data = blockNumAdapter.getData();
        if (data == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPhone_number().equals(phoneNumber)) {
                index = i;
                break;
            }
        }
        if(index == -1){
            return;
        }
        onClickTag(data.get(index), index + blockNumAdapter.getHeaderLayoutCount());
    }

    /**
     * 点击删除图标
     * @param bNum
     */
    @Override
    public void onClickDeleteIcon(BlockNumEntity bNum, int position) {
        // Returns without deleting when the position falls outside getItemCount, which counts
        // header and empty-view rows as well.
        if (blockNumAdapter != null) {
            if (bNum != null) {
                if (position < 0 || position >= blockNumAdapter.getItemCount()) {
                    return;
                }
                // Shows the loading indicator while the number is removed. On completion it
                // removes the row, hides the add label once the list is empty, and posts
                // CallLogUpdateEvent so call-log screens drop the blocked mark.
                BlockNumberOperator.getInstance().deleteNumFromBlockList(bNum.getPhone_number(), new BlockNumberOperator.Callback() {
                    @Override
                    public void onStart() {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete(int code, String phoneNumber) {
                        loadingView.setVisibility(View.GONE);
                        blockNumAdapter.remove(position);
                        if (blockNumAdapter.getData().size() == 0) {
                            tv_add_num_in_header.setVisibility(View.INVISIBLE);
                        }
                        EventBus.getDefault().post(new CallLogUpdateEvent(CallLogUpdateEvent.TYPE_REMOVE_FROM_BLACK_LIST, phoneNumber));
                    }
                });
            }
        }
    }

    /**
     * 点击标签图标
     * @param blockNumEntity
     * @param position
     */
    @Override
    public void onClickTag(BlockNumEntity blockNumEntity, int position) {
        // Here position is an adapter position that includes header rows; the save callback
        // subtracts getHeaderLayoutCount to reach the data item. It returns early before initData
        // has loaded tagMap, or when isAlive is false.
        if (blockNumEntity == null) {
            return;
        }
        if (tagMap == null) {
            return;
        }
        if (!isAlive()) {
            return;
        }
        tagEntity = tagMap.get(blockNumEntity.getPhone_number());
        ChooseTagDialog dialog = new ChooseTagDialog(getContext(), getResources().getString(R.string.dialog_tag_choose_title),
                tagEntity == null ? "" : tagEntity.getPhone_number_tag(), blockNumEntity.getPhone_number());
        // The first choice for an untagged number creates its entity. The flag argument is not
        // used.
        dialog.setOnChooseItemListener((flag, tag) -> {
            if (tagEntity == null) {
                tagEntity = new ContactNumberTagEntity();
                tagEntity.setPhone_number(blockNumEntity.getPhone_number());
            }
            tagEntity.setPhone_number_tag(tag);
            // On success, updates the row in place. Example: position 3 with one header row reads
            // data item 2, then the whole list is redrawn.
            ContactNumberTagUtil.insertOrReplaceNumberTag(tagEntity, isSuccess -> {
                ToastUtil.shortToast(getContext(), getResources().getString(isSuccess ? R.string.tip_add_tag_success : R.string.tip_add_tag_failure));
                if (isSuccess) {
                    BlockNumEntity entity = blockNumAdapter.getItem(position - blockNumAdapter.getHeaderLayoutCount());
                    if (entity != null) {
                        entity.setTag(tagEntity.getPhone_number_tag());
                        blockNumAdapter.notifyDataSetChanged();
                    }
                }
            });
        });
        dialog.show();

        // Sends the tag-click statistics event, tagged as coming from the block list, after the
        // dialog is shown.
        if (mContext != null) {
            StatisticsUtil.EventMapBuilder builder = new StatisticsUtil.EventMapBuilder();
            builder.append("from", "black_list");
            StatisticsUtil.sendEvent(mContext, "call_end_block_clicked", builder.build());
        }
    }

    /**
     * Returns null for an empty number. Otherwise it fills the contact name and tag, loading the
     * contact cache and tagMap lazily if initData has not filled them.
     */
    private BlockNumEntity createBlockNumEntity(String num) {
        if (TextUtils.isEmpty(num)) {
            return null;
        }
        BlockNumEntity blockNumEntity = new BlockNumEntity();
        blockNumEntity.setPhone_number(num);
        if (contactCache == null || contactCache.size() == 0) {
            BlockDetector.createContactsCache(ContactUtils.getAllContacts(mContext), mContext);
            contactCache = BlockDetector.getContactMapCache();
        }
        // ArrayMap.get gives null for a number not in contacts, so such rows have no contact name.
        blockNumEntity.setContact_name(contactCache.get(num));
        if (tagMap == null) {
            tagMap = ContactNumberTagUtil.getAllNumberTagMap();
        }
        ContactNumberTagEntity contactNumberTagEntity = tagMap.get(num);
        if (contactNumberTagEntity != null) {
            blockNumEntity.setTag(contactNumberTagEntity.getPhone_number_tag());
        }
        return blockNumEntity;

    }

    /**
     * Returns the data index of the first row with this number, or -1 when the number is empty,
     * there is no adapter, the list is empty or nothing matches. TextUtils.equals also handles
     * rows whose number is null.
     */
    private int getPosition(String num) {
        if (TextUtils.isEmpty(num)) {
            return -1;
        }
        if (blockNumAdapter == null) {
            return -1;
        }
        List<BlockNumEntity> blocks = blockNumAdapter.getData();
        if (blocks == null || blocks.size() == 0) {
            return -1;
        }
        for (int i = 0; i < blocks.size(); i++) {
            if (TextUtils.equals(blocks.get(i).getPhone_number(), num)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, which runs again when the view is rebuilt.
        EventBus.getDefault().unregister(this);
    }
}
