/*
 * Decides whether an incoming call should be blocked, and keeps static in-memory caches for that:
 * the contact list, a number-to-name map, and a set of call log ids known to be block logs.
 * getBlockType checks, in order, hidden numbers, the block list held by BlockNumberOperator, and
 * unknown callers; shouldBlock turns any nonzero type into true. The create and update methods
 * fill the caches from lists the callers pass in.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.db.bean.BlockLogEntity;
import com.renrafen.callerlive.db.bean.BlockNumEntity;
import com.renrafen.callerlive.db.util.BlockLogDbUtil;
import com.renrafen.callerlive.db.util.BlockNumberOperator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * <p>
 * Detect whether the incoming call need to be blocked.
 */

public class BlockDetector {

    @Retention(RetentionPolicy.SOURCE)
    public @interface UPDATEFLAG {}

    public static final int ADD = 1;
    public static final int DELETE = -1;
    private static ArrayMap<String, String> contactMapCache;
    private static List<ContactInfo> contactListCache;
    private static ArrayMap<String, Boolean> blockLogCache = null;
    private static boolean isUpdatingContactsCache = false;

    // 3: 隐藏号码, 1: 拦截号码, 2: 陌生号码, 0: 不拦截
    public static int getBlockType(String inNumber, Context context) {
        // An empty number returns 3 only when the hidden switch is on. With it off, the number
        // goes on to the block-list and stranger checks.
        if (TextUtils.isEmpty(inNumber) && CallerPreference.getHiddenSwitch(context)) {
            return 3;
        } else if (CallerPreference.getBlockSwitch(context)) {
            BlockNumberOperator blockOperator = BlockNumberOperator.getInstance();
            if (blockOperator.isBlockNum(inNumber)) {
                return 1;
            }

        }

        if (CallerPreference.getStrangerSwitch(context)) {
            List<ContactInfo> listCache = null;
            // The cached list is used only when it is present, non-empty and not being replaced;
            // otherwise contacts are read again and stored as the new cache. An empty contact book
            // is therefore read again on every call.
            if (!isUpdatingContactsCache && BlockDetector.contactListCache != null && BlockDetector.contactListCache.size() > 0) {
                listCache = BlockDetector.contactListCache;
            } else {
                listCache = ContactUtils.getAllContacts(context);
                BlockDetector.contactListCache = listCache;
            }

            if (listCache != null && listCache.size() > 0) {
                for (ContactInfo contactInfo : listCache) {
                    // Numbers match only as identical strings, so the same number written with
                    // different spacing or prefix counts as a stranger and returns 2.
                    if (TextUtils.equals(contactInfo.getContactPhoneNum(), inNumber)) {
                        return 0;
                    }
                }
            }
            return 2;
        }
        CallerPreference.isBlockSpamCall();
        return 0;
    }

    public static boolean shouldBlock(String phoneNumber, Context context) {
        int blockType = getBlockType(phoneNumber, context);
        return blockType != 0;
    }

    /**
     * 判断该记录是否是blocklog
     */

    public static boolean isBlockLog(String callLogId) {
        // Once the cache exists it is the only source: an id missing from it returns false without
        // a database lookup.
        if (blockLogCache != null) {
            Boolean cache = blockLogCache.get(callLogId);
            return cache == null ? false : cache;
        } else {
            return BlockLogDbUtil.isBlockLog(callLogId);
        }
    }

    public static void createBlockCache(List<BlockNumEntity> blocknumList, Context context) {

        BlockNumberOperator blockNumberOperator = BlockNumberOperator.getInstance();
        if (blocknumList != null && blocknumList.size() > 0) {
            for (BlockNumEntity blockNumEntity : blocknumList) {
                blockNumberOperator.updateCache(blockNumEntity.getPhone_number(), true);
            }
        } else {
            blockNumberOperator.initCache();
        }

    }

    public static void createBlockLogCache(List<BlockLogEntity> callLogList, Context context) {
        // The map is created before the null-context check, so even a null context leaves an empty
        // cache in place, and isBlockLog stops consulting the database.
        if (blockLogCache == null) {
            blockLogCache = new ArrayMap<>();
        }
        if (context == null) {
            return;
        }
        if (callLogList != null && callLogList.size() != 0) {
            for (BlockLogEntity blLog : callLogList) {
                blockLogCache.put(blLog.getCall_log_id(), true);
            }
        }
    }

    public static void updateBlockLogCache(String id) {
        if (blockLogCache == null) {
            blockLogCache = new ArrayMap<>();
        }
        blockLogCache.put(id, true);
    }

    public static ArrayMap<String, Boolean> getBlockLogCache() {
        if (blockLogCache == null) {
            blockLogCache = new ArrayMap<>();
        }
        return blockLogCache;
    }

    public static synchronized void createContactsCache(List<ContactInfo> contactList, Context context) {
        if (isUpdatingContactsCache) {
            return;

        }
        // While the flag is set, getBlockType reads contacts afresh instead of using the list
        // being replaced. A second call arriving while the flag is set returns at once and does
        // not store its list.
        isUpdatingContactsCache = true;
        BlockDetector.contactListCache = contactList;
        BlockDetector.contactMapCache = new ArrayMap<String, String>();
        if (contactList != null && contactList.size() > 0) {
            for (ContactInfo contactInfo : contactList) {
                // When numbers repeat, the name of the last such contact in the list is kept.
                BlockDetector.contactMapCache.put(contactInfo.getContactPhoneNum(), contactInfo.getContactName());
            }
        }
        isUpdatingContactsCache = false;
    }

    public static ArrayMap<String, String> getContactMapCache() {
        return BlockDetector.contactMapCache;
    }

    public static List<ContactInfo> getContactListCache() {
        return contactListCache;
    }
}
