/*
 * Wraps one lazily created instance holding an ICU Transliterator that is built once. get walks
 * the input one char at a time, buffering Latin-range characters and flushing them as one token at
 * whitespace, at any other character and at the end; each Han character is transliterated on its
 * own. Both getInstance and get are synchronized, so the shared transliterator is used by one
 * thread at a time.
 */
package com.renrafen.callerlive.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a name into tokens and gives each Chinese character its upper-case pinyin, using the
 * platform's ICU transliterator ("Han-Latin/Names" reads surnames as names).
 */
public class HanziToPinyin {

    public static class Token {
        /**
         * Token kinds assigned in get.
         */
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /**
         * The original text of this token.
         */
        public String source;
        /**
         * Pinyin for PINYIN tokens (e.g. "张" gives "ZHANG"), otherwise the source itself.
         */
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator;

    private HanziToPinyin() {
        // Latin-Ascii also folds the romanised result to plain ASCII, so tone marks are dropped,
        // e.g. zhāng becomes zhang. android.icu classes need API 24.
        mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /**
     * Whitespace separates tokens; a run of characters below U+0100 forms one LATIN token; each Han
     * character forms one PINYIN token; any other character is an UNKNOWN token. For example
     * "Tom 张三" gives LATIN "Tom", PINYIN "ZHANG", PINYIN "SAN".
     */
    public synchronized ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if (TextUtils.isEmpty(input)) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Whitespace in this range ends the run instead of joining it.
            if (c < 256 && !Character.isWhitespace(c)) {
                latin.append(c);
                continue;
            }
            // Any other char first flushes the pending run, keeping tokens in input order; e.g.
            // "ab张" gives LATIN "ab" before PINYIN "ZHANG".
            addLatinToken(tokens, latin);
            if (Character.isWhitespace(c)) {
                continue;
            }
            String source = String.valueOf(c);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                // trim drops any spaces the transform leaves around the syllable.
                String target = mTransliterator.transliterate(source).trim();
                // A Han char that the transform leaves unchanged or maps to nothing falls through
                // to UNKNOWN.
                if (!target.isEmpty() && !target.equals(source)) {
                    tokens.add(new Token(Token.PINYIN, source, target.toUpperCase(Locale.ROOT)));
                    continue;
                }
            }
            tokens.add(new Token(Token.UNKNOWN, source, source));
        }
        // Flushes a run that reaches the end of the input, e.g. "Tom" in "张Tom".
        addLatinToken(tokens, latin);
        return tokens;
    }

    private static void addLatinToken(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            String source = latin.toString();
            tokens.add(new Token(Token.LATIN, source, source));
            // Cleared, so the same builder collects the next run.
            latin.setLength(0);
        }
    }
}
