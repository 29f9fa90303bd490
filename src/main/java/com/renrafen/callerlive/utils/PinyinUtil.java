/*
 * Converts text to pinyin by joining HanziToPinyin tokens, and matches a search keyword against
 * text either directly or through its pinyin.
 */
package com.renrafen.callerlive.utils;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 获取汉字拼音
 */
public class PinyinUtil {
    private PinyinUtil() {
    }

    public static String getPinyin(String sourceStr) {
        if (TextUtils.isEmpty(sourceStr)) {
            return null;
        }
        HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
        ArrayList<HanziToPinyin.Token> tokens = hanziToPinyin.get(sourceStr);
        if (tokens == null || tokens.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Token targets are appended in order with no separator; tokens with an empty target are
        // skipped.
        for (int i = 0; i < tokens.size(); i++) {
            HanziToPinyin.Token token = tokens.get(i);
            if (!TextUtils.isEmpty(token.target)) {
                builder.append(token.target);
            }
        }
        return builder.toString();
    }

    public static boolean contains(String text, String keyword) {
        boolean result = false;
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return result;
        }

        // The direct match ignores case by upper-casing both sides; only on a miss is the pinyin
        // computed, and it is compared as returned against the upper-cased keyword.
        keyword = keyword.toUpperCase();
        result = text.toUpperCase().contains(keyword);
        if (result) {
            return result;
        }

        String pinyinStr = getPinyin(text);
        if (TextUtils.isEmpty(pinyinStr)) {
            return false;
        }
        return pinyinStr.contains(keyword);
    }
}
