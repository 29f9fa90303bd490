/*
 * Picks a display name and a number for a caller, either fixed by category or drawn at random from
 * a name array paired index by index with a number array, and picks a random cover image. The
 * arrays and the Random are created lazily and kept in static fields shared by both methods.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.callerlive.lite.R;

import java.util.Random;

public class NameAndIconRandomUtil {
    private static String default_name = "Lily";
    private static int default_tx = R.mipmap.ic_phone_default_caller_avatar;
    private static String[] names;
    private static int[] txs;

    public static Random random;

    public static NameTxWrapper getNameAndTx(Context context, String category) {
        if (context == null) {
            // Without a context no resources can be read, so the hard-coded default pair is
            // returned.
            return new NameTxWrapper(default_name, default_tx);
        }


        // Two categories map to a fixed name and number; any other category falls through to the
        // random pick.
        if (TextUtils.equals(category, "Heart")) {
            return new NameTxWrapper(context.getString(R.string.name_21), 18);
        } else if (TextUtils.equals(category, "Cash")) {
            return new NameTxWrapper(context.getString(R.string.name_22), 20);
        }

        if (names == null) {
            names = context.getResources().getStringArray(R.array.names);
        }
        if (txs == null) {
            txs = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
        }

        // The random pick only runs when the name array has exactly as many entries as the 20
        // numbers; otherwise the default pair is returned.
        if (names == null  || names.length == 0 || txs == null  || txs.length == 0 || txs.length != names.length) {
            return new NameTxWrapper(default_name, default_tx);
        }

        int realSize = txs.length;
        int index;
        if (random == null) {
            random = new Random();
        }
        index = random.nextInt(realSize);
        if (index < 0 || index >= realSize) {
            return new NameTxWrapper(default_name, default_tx);
        }
        // One index selects both arrays, so index 4 pairs names[4] with the number 5.
        return new NameTxWrapper(names[index], txs[index]);
    }


    private static int[] covers;

    public static int getRandomCover() {
        if (covers == null) {
            covers = new int[]{R.mipmap.cover_1, R.mipmap.cover_2, R.mipmap.cover_3, R.mipmap.cover_4, R.mipmap.cover_5};
        }
        if (random == null) {
            random = new Random();
        }
        // For the five covers, nextInt returns 0 to 4.
        int index = random.nextInt(covers.length);
        index = index < 0 || index >= covers.length ? 0 : index;
        return covers[index];
    }

    public static class NameTxWrapper {
        public String name;
        public int avartarRes;

        public NameTxWrapper(String name, int avartar) {
            this.name = name;
            this.avartarRes = avartar;
        }
    }
}
