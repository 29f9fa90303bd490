/*
 * Reads one inbox SMS by its row id from the system SMS provider and fills an SmsInfo. Each
 * returned column is copied into the bean through a setter found by reflection from the column
 * name. The date is then formatted as a time string, and the sender's number is looked up in
 * contacts for a name, id and photo URI. The lazily created singleton keeps the SmsInfo being
 * filled in a field, so bind always writes into whichever object getSmsFromPhone created last.
 */
package com.renrafen.callerlive.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.SmsInfo;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.utils.TimeUtil;

import java.lang.reflect.Method;

/**
 *  短信查询
 */
public class SmsDbUtil {
    /**
     * volatile makes a fully constructed instance visible to other threads under double-checked
     * locking.
     */
    private static volatile SmsDbUtil instance;
    /**
     * The object currently being filled. It is replaced at the start of each getSmsFromPhone call,
     * and that call returns it.
     */
    private SmsInfo smsInfo;
    private Class smsInfoClass;
    /**
     * Parameter type arrays are built on first use and reused for every later setter lookup.
     */
    private Class[] intParamTypes, stringParamTypes;
    /**
     * Holds the converted value between the type switch in bind and the reflective invoke.
     */
    private Integer intVal;
    private String strVal;

    private SmsDbUtil() {

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static SmsDbUtil getInstance() {
        if (instance == null) {
            synchronized (SmsDbUtil.class) {
                if (instance == null) {
                    instance = new SmsDbUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 获取短信相关信息(不走回调)
     */
    public SmsInfo getSmsFromPhone(Context context, String id) {
        // A fresh SmsInfo with nothing set is what the caller gets back for a null context, an
        // empty id, a null cursor or no matching row.
        smsInfo = new SmsInfo();
        if (context == null || TextUtils.isEmpty(id)) {
            return smsInfo;
        }

        String[] smsAttr = new String[]{Telephony.Sms._ID, // 短信ID
                Telephony.Sms.ADDRESS,  // 短信的号码
                Telephony.Sms.PERSON, // 发件人的名字,发件人的显示名
                Telephony.Sms.DATE,
                Telephony.Sms.DATE_SENT,
                Telephony.Sms.READ,
                Telephony.Sms.STATUS,
                Telephony.Sms.TYPE,
                Telephony.Sms.SUBJECT,
                Telephony.Sms.BODY,
                Telephony.Sms.SEEN
        };
        String type = Telephony.Sms.TYPE + "=?";
        String smsID = Telephony.Sms._ID + "=?";
        String selection = type + " AND " + smsID;
        // The selection expands to "type=? AND _id=?", so a message with this id that is not in
        // the inbox (sent, draft and so on) yields no row.
        String[] selectionArgs = new String[]{String.valueOf(Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX), id};
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, smsAttr, selection, selectionArgs, null);
        if (cursor == null) {
            return smsInfo;
        }
        try {
            // Only the first row is read; _id is the table's key, so at most one row matches.
            if (!cursor.moveToNext()) {
                return smsInfo;
            }
            String[] columnNames = cursor.getColumnNames();
            if (columnNames != null && columnNames.length > 0) {
                for (String columnName : columnNames) {
                    // Every column is read as text whatever its stored type.
                    String value = cursor.getString(cursor.getColumnIndex(columnName));
                    // For example, column "body" is passed to setBody and column "date_sent" to
                    // setDate_sent. A column with no matching String setter just prints a stack
                    // trace and is skipped.
                    bind(columnName, value, Cursor.FIELD_TYPE_STRING);
                }

            }
        } finally {
            cursor.close();
        }

        /** 显示时间 （短信获取的时间和重新设置的短时间）*/
        if (!TextUtils.isEmpty(smsInfo.getDate()))
            smsInfo.setDate_str(TimeUtil.getDateFormatStr(Long.valueOf(smsInfo.getDate()), "HH:mm:ss"));

        /** 显示号码的主人 **/
        String number = smsInfo.getAddress();
        if (!TextUtils.isEmpty(number)) {
            // The number is appended as a path segment to the PhoneLookup filter URI, which
            // matches it against the numbers stored for contacts.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number);
            Cursor contactCursor = null;
            try {
                contactCursor = context.getContentResolver().query(lookupUri, null, null, null, null);
                // When several contacts share the number, only the first row returned is used.
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    String display_name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    long _id = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    smsInfo.setContactName(display_name);
                    smsInfo.setContactId(String.valueOf(_id));
                    String contactPhotoUriStringById = ContactUtils.getContactPhotoUriStringById(context, String.valueOf(_id));   // 通过联系人的id来最终拼接出头像的uri string
                    smsInfo.setPhotoUri(contactPhotoUriStringById);
                }
            } catch (Exception e) {
                // A failed lookup is only logged. The contact fields stay unset, but the SMS data
                // read above is still returned.
                e.printStackTrace();
            } finally {
                if (contactCursor != null) {
                    contactCursor.close();
                }
            }
        }
        return smsInfo;
    }

    /**
     * Builds the setter name as "set" plus the key with its first character upper-cased, for
     * example "address" becomes "setAddress". getDeclaredMethod finds only methods declared in
     * SmsInfo itself, with exactly one parameter of the matching type (String or Integer). For any
     * other type, param stays null, the lookup targets a no-argument method, and neither invoke
     * branch runs.
     */
    private void bind(String key, Object obj, int type) {
        if (smsInfoClass == null) {
            smsInfoClass = SmsInfo.class;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("set").append(Character.toUpperCase(key.charAt(0)));
        if (key.length() > 1) {
            sb.append(key.substring(1));
        }
        String methodName = sb.toString();
        Class[] param = null;
        switch (type) {
            case Cursor.FIELD_TYPE_INTEGER:
                if (intParamTypes == null) {
                    intParamTypes = new Class[]{Integer.class};
                }
                param = intParamTypes;
                // Parses the text form of the value, so "12" becomes 12 before being passed to the
                // Integer setter.
                intVal = Integer.valueOf(obj.toString());
                break;
            case Cursor.FIELD_TYPE_STRING:
                if (stringParamTypes == null) {
                    stringParamTypes = new Class[]{String.class};
                }
                param = stringParamTypes;
                strVal = obj == null ? null : String.valueOf(obj);
                break;
            default:
                break;
        }

        try {
            Method method = smsInfoClass.getDeclaredMethod(methodName, param);
            if (type == Cursor.FIELD_TYPE_STRING) {
                method.invoke(smsInfo, strVal);
            } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                method.invoke(smsInfo, intVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
