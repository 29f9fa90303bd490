/*
 * Reads phone contacts from the Android contacts provider and turns the rows into ContactInfo
 * objects, single name or photo lookups, and maps keyed by phone number. Several lookups first
 * check READ_CONTACTS through GPermission, and they return null, -1 or an empty result when the
 * context is missing or permission is absent. Numbers read back from the provider are normalised
 * by formatPhoneNum, so stored numbers and map keys lose dashes and whitespace. Lookups by number
 * pass the caller's string unchanged into the query. getAllSortedContacts feeds
 * getTopSixSortedContacts, which prefers contacts that have a thumbnail.
 */
package com.renrafen.callerlive.callservice;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.EndCallInfo;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.rightnavi.AlphabeticIndexCompat;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.utils.LastCallManager;
import com.renrafen.callerlive.utils.PinyinUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactUtils {
    /**
     * Resolves the number to a contact id with getContactIdByPhoneNum, then reads DISPLAY_NAME
     * from the first phone row of that id. Returns null when the context is null or READ_CONTACTS
     * is not granted, and an empty string when no phone row matches, so callers must tell the two
     * apart.
     */
    public static String getContactNameByPhoneNum(Context context, String phoneNumber) {
        if (context != null && GPermission.getInstance().hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            String contactName = "";
            ContentResolver cr = context.getContentResolver();
            // 获取联系人id
            int contactId = getContactIdByPhoneNum(context, phoneNumber);
            // 2.根据id查询contact表,获取联系人姓名s
            Cursor cursor = cr.query(Phone.CONTENT_URI,
                    null,
                    Phone.CONTACT_ID + " = ?",
                    new String[]{String.valueOf(contactId)},
                    null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }
                cursor.close();
            }
            return contactName;
        } else {
            return null;
        }
    }

    /**
     * Builds the contact URI by appending the id, opens the contact's photo stream and decodes it
     * into a bitmap. A failure while closing the stream is only printed, and the decoded bitmap is
     * still returned.
     */
    public static Bitmap getContactPhotoById(Context context, int contactID) {
        Uri imageUri = Uri.withAppendedPath(Contacts.CONTENT_URI, contactID + "");
        InputStream in = Contacts.openContactPhotoInputStream(context.getContentResolver(), imageUri);
        Bitmap bmp = BitmapFactory.decodeStream(in);
        if (in != null) {
            try {
                in.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * 根据电话号码查找该联系人 contactId
     */
    public static int getContactIdByPhoneNum(Context context, String phoneNumber) {
        // Returns -1 for a null context, an empty or "-1" number, or missing READ_CONTACTS. The
        // phone filter URI looks up the encoded number, and only the first matching row's contact
        // id is used.
        if (context != null && !TextUtils.isEmpty(phoneNumber) && !"-1".equals(phoneNumber)
                && GPermission.getInstance().hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            // 1.根据电话 获取联系人的contact_id
            Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + Uri.encode(phoneNumber));
            Cursor cursor;
            // A failing query is printed and reported as -1, the same value callers get for no
            // match.
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            int contactId = -1;
            if (cursor != null) {
                // With no rows, contactId stays -1.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // contact_id存在于此uri所返回的cursor的字段名叫：  data表中 raw_contact_id对应的字段名叫：contact_id;
                    contactId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
                }
                cursor.close();
            }
            return contactId;
        } else {
            return -1;
        }
    }

    // 获取通讯录联系人数据
    public static List<ContactInfo> getAllContacts(Context context) {
        // contactId -> 号码列表
        SparseArray<List<String>> contactPhoneNumList = new SparseArray<>();
        // Builds one ContactInfo per phone row, ordered by display name with localized collation,
        // so a contact with several numbers appears several times. A query failure is printed, and
        // the rows collected up to that point are returned.
        List<ContactInfo> allContactsList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME,
                    Phone.NUMBER, Phone.CONTACT_ID, Phone.PHOTO_THUMBNAIL_URI}, null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            if (cursor == null) {
                return allContactsList;
            }
            int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            int numberFieldColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
            int contactIdFieldColumnIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
            int photoUriFieldColumnIndex = cursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI);

            while (cursor.moveToNext()) {
                // The number is normalised before it is stored and before it goes into the shared
                // per-contact list.
                String phoneNumber = formatPhoneNum(cursor.getString(numberFieldColumnIndex));
                int contactId = cursor.getInt(contactIdFieldColumnIndex);

                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setContactID(contactId);
                contactInfo.setContactName(cursor.getString(nameFieldColumnIndex));
                contactInfo.setContactPhoneNum(phoneNumber);
                contactInfo.setPhotoThumbnailUriString(cursor.getString(photoUriFieldColumnIndex));

                // All rows of one contact share one list object. For contact 7 with numbers A then
                // B, the first row gets a new list [A]. The second row appends B to that same
                // list, so both ContactInfo objects end up holding [A, B].
                List<String> phoneNumList = contactPhoneNumList.get(contactId, new ArrayList<>());
                phoneNumList.add(phoneNumber);
                contactPhoneNumList.put(contactId, phoneNumList);

                contactInfo.setNumList(phoneNumList);
                allContactsList.add(contactInfo);
            }

            return allContactsList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allContactsList;
    }

    // 根据联系人ID查找联系人信息(可能返回null)
    public static ContactInfo getContactInfoById(Context context, int contactId) {
        // Returns null for a null context or for -1, the id the lookups in this class return for
        // no match.
        if (context == null || contactId == -1) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI},
                Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        if (cursor == null) {
            return null;
        }
        ContactInfo contactInfo;
        // Only the first phone row is used, so numList holds one number even if the contact has
        // more. With no rows, a ContactInfo carrying only the id is returned rather than null.
        if (cursor.moveToFirst()) {
            contactInfo = new ContactInfo();
            contactInfo.setContactID(contactId);
            contactInfo.setContactName(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
            contactInfo.setContactPhoneNum(formatPhoneNum(cursor.getString(cursor.getColumnIndex(Phone.NUMBER))));
            contactInfo.setPhotoThumbnailUriString(cursor.getString(cursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI)));

            List<String> phoneNumList = new ArrayList<>();
            phoneNumList.add(contactInfo.getContactPhoneNum());
            contactInfo.setNumList(phoneNumList);
            cursor.close();
        } else {
            contactInfo = new ContactInfo();
            contactInfo.setContactID(contactId);
            cursor.close();
        }
        return contactInfo;
    }

    /**
     * 根据电话号码查询联系人信息
     */
    public static ContactInfo getContactInfoByNum(Context context, String phone) {
        // Returns null for a null context, an empty number or "-1".
        if (context == null || TextUtils.isEmpty(phone) || TextUtils.equals("-1", phone)) {
            return null;
        }
        try {
            // Phone.NUMBER is compared for exact equality with the caller's string as given, not
            // its normalised form. The full PHOTO_URI column is what gets stored in the thumbnail
            // field here.
            Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.PHOTO_URI}, Phone.NUMBER + "=?", new String[]{phone}, null);
            ContactInfo contactInfo = null;
            if (cursor == null) {
                return contactInfo;
            }
            if (cursor.moveToFirst()) {
                int contactId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
                // contactInfo stays null unless the first row carries an id other than -1. Any
                // exception is printed and turns into null.
                if (contactId != -1) {
                    contactInfo = new ContactInfo();
                    contactInfo.setContactID(contactId);
                    contactInfo.setContactPhoneNum(formatPhoneNum(phone));
                    contactInfo.setContactName(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
                    contactInfo.setPhotoThumbnailUriString(cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI)));
                }
            }
            cursor.close();
            return contactInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询上次通话记录
     */
    public static EndCallInfo getLastCallLog(Context context, String phone) {
        // The result comes from the LastCallManager singleton alone, whatever context or number is
        // passed.
        return LastCallManager.getInstance().getLastCallLog();
    }

    public static String getFormattedDurationString(Context context, int timeInSec) {
        // Splits seconds into minutes and remaining seconds for the format string, so 125 gives 2
        // and 5.
        return context.getString(R.string.call_end_duration_time, (timeInSec / 60), (timeInSec % 60));
    }

    public static CharSequence getFormattedRangString(Context context, int timeInSec) {
        // Anything over 120 seconds shows as "--". Exactly 120 still formats as 2 and 0, and 61
        // formats as 1 and 1.
        if (timeInSec > 120) {
            return "--";
        }
        return context.getString(R.string.call_end_rang_time, (timeInSec / 60), (timeInSec % 60));
    }

    public static String getContactPhotoUriStringById(Context context, String id) {
        // Returns null for a null context, an empty id or missing READ_CONTACTS. The id string is
        // bound directly as the CONTACT_ID argument.
        if (context == null || TextUtils.isEmpty(id) || !GPermission.getInstance().hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.PHOTO_URI},
                Phone.CONTACT_ID + " = ?", new String[]{id}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first phone row's PHOTO_URI is returned. The finally block closes the
            // cursor on the found, not-found and error paths.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            cursor.close();
        }
    }

    public static Uri getContactPhotoUriById(Context context, String id) {
        // A null or empty string from the lookup gives null rather than a Uri parsed from nothing.
        String uriString = getContactPhotoUriStringById(context, id);
        return TextUtils.isEmpty(uriString) ? null : Uri.parse(uriString);
    }

    public static Map<String, String> getAllContactPhotoUri(Context context) {
        // Every path returns a map, never null: it is empty for a null context, missing permission
        // or a null cursor.
        Map<String, String> map = new HashMap<>();
        if (context == null || !GPermission.getInstance().hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return map;
        }

        // The selection already drops rows with a null number or photo URI, and the loop also
        // skips empty strings.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.PHOTO_URI},
                String.format("%s is not null and %s is not null", Phone.NUMBER, Phone.PHOTO_URI),
                null, null);
        if (cursor == null) {
            return map;
        }

        try {
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }

                String photoUri = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI));
                if (TextUtils.isEmpty(photoUri)) {
                    continue;
                }
                // Keys are normalised numbers, so two stored forms of one number collapse into one
                // key and the later row wins. After an exception, the entries read so far are
                // kept.
                map.put(formatPhoneNum(phoneNumber), photoUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return map;
    }

    public static String getContactNameByPhoneNumber(Context context, String phoneNumber) {
        // Returns null for a null context or an empty number. READ_CONTACTS is not checked in this
        // method.
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        // The caller's number is matched exactly as passed, and the first row with a non-empty
        // name is returned. Null means there was no such row or an error occurred.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.DISPLAY_NAME},
                String.format("%s = ? and %s is not null", Phone.NUMBER, Phone.DISPLAY_NAME),
                new String[]{phoneNumber}, null);
        if (cursor == null) {
            return null;
        }

        try {
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                if (TextUtils.isEmpty(displayName)) {
                    continue;
                }
                return displayName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return null;
    }

    public static Map<String, String> getAllContactName(Context context) {
        // Follows the same steps as getAllContactPhotoUri, but maps each normalised number to a
        // display name and checks only for a null context, not for READ_CONTACTS.
        Map<String, String> map = new HashMap<>();
        if (context == null) {
            return map;
        }

        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.DISPLAY_NAME},
                String.format("%s is not null and %s is not null", Phone.NUMBER, Phone.DISPLAY_NAME),
                null, null);
        if (cursor == null) {
            return map;
        }

        try {
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }

                String displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                if (TextUtils.isEmpty(displayName)) {
                    continue;
                }

                map.put(formatPhoneNum(phoneNumber), displayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return map;
    }

    public static String formatPhoneNum(String phoneNum) {
        // Null, empty and "-1" inputs are returned untouched, so the no-number marker survives.
        // Otherwise dashes and whitespace are stripped, so "12-34 56" becomes "123456", while
        // other characters such as "+" or parentheses are kept.
        if (TextUtils.isEmpty(phoneNum) || "-1".equals(phoneNum)) {
            return phoneNum;
        }

        return phoneNum.replaceAll("[-\\s]", "");
    }

    public static List<ContactInfo> getAllSortedContacts(Context context) {
        // Returns null, not an empty list, when the context is null, READ_CONTACTS is missing or
        // the query gives no cursor. getTopSixSortedContacts checks for that null.
        if (context == null || !GPermission.getInstance().hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }

        Cursor cursor = context.getContentResolver().query(
                Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME,
                        Phone.NUMBER,
                        Phone.CONTACT_ID,
                        Phone.PHOTO_THUMBNAIL_URI},
                null,
                null,
                Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        if (cursor == null) {
            return null;
        }
        AlphabeticIndexCompat alphabeticIndexCompat = new AlphabeticIndexCompat(context);
        List<ContactInfo> allContactsList = new ArrayList<>();
        // contactId -> 号码列表
        SparseArray<List<String>> contactPhoneNumList = new SparseArray<>();
        Map<String, Long> contactsInCallCountMap = new ArrayMap<>();
        Map<String, Long> contactsInCallRecentDateMap = new ArrayMap<>();
        try {
            while (cursor.moveToNext()) {
                int contactIdFieldColumnIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int numberFieldColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                int contactId = cursor.getInt(contactIdFieldColumnIndex);
                String displayName = cursor.getString(nameFieldColumnIndex);
                String phoneNumber = formatPhoneNum(cursor.getString(numberFieldColumnIndex));

                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setContactID(contactId);
                // A contact without a display name is labelled with its normalised number, so its
                // section is computed from the number's first character.
                contactInfo.setContactName(TextUtils.isEmpty(displayName) ? phoneNumber : displayName);
                contactInfo.setContactPhoneNum(phoneNumber);
                contactInfo.setPhotoThumbnailUriString(cursor.getString(cursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI)));

                List<String> phoneNumList = contactPhoneNumList.get(contactId, new ArrayList<>());
                phoneNumList.add(phoneNumber);
                contactPhoneNumList.put(contactId, phoneNumList);
                contactInfo.setNumList(phoneNumList);
                // 根据联系人名计算它所在的分类(A-Z,#)
                if (!TextUtils.isEmpty(contactInfo.getContactName())) {
                    // Only the first character of the label decides the section.
                    contactInfo.setAlphabet4ContactName(alphabeticIndexCompat.computeSectionName(contactInfo.getContactName().substring(0, 1)));
                }
                contactInfo.setCallCount(contactsInCallCountMap.get(phoneNumber));
                contactInfo.setRecentCallDate(contactsInCallRecentDateMap.get(phoneNumber));
                // 联系人的中文名转拼音 (可能为null)
                contactInfo.setContactNamePinyin(PinyinUtil.getPinyin(displayName));
                // Duplicate rows are filtered by ContactInfo's equality, and the list keeps the
                // cursor's name order. After an exception, the rows collected so far are returned.
                if (!allContactsList.contains(contactInfo)) {
                    allContactsList.add(contactInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return allContactsList;
    }

    public static List<ContactInfo> getTopSixSortedContacts(Context context) {
        // Walks the sorted contacts in order and keeps the first six that have a thumbnail URI.
        // Only when none has one does it take the first six regardless. With ten contacts of which
        // three have thumbnails, the result is just those three and is not topped up to six. It
        // never returns null.
        List<ContactInfo> topSixContacts = new ArrayList<>();
        List<ContactInfo> contacts = getAllSortedContacts(context);
        if (contacts == null) {
            return topSixContacts;
        }
        for (ContactInfo contactInfo : contacts) {
            if (contactInfo == null) {
                continue;
            }
            String uriString = contactInfo.getPhotoThumbnailUriString();
            if (TextUtils.isEmpty(uriString)) {
                continue;
            }
            topSixContacts.add(contactInfo);
            if (topSixContacts.size() >= 6) {
                break;
            }
        }
        if (topSixContacts.size() == 0) {
            for (ContactInfo contactInfo : contacts) {
                if (contactInfo == null) {
                    continue;
                }
                topSixContacts.add(contactInfo);
                if (topSixContacts.size() >= 6) {
                    break;
                }
            }
        }
        return topSixContacts;
    }
}
