/*
 * computeSectionName trims the name and asks the locale index first. Only on a miss does it ask a
 * Chinese index, which is built on first need and kept for later calls. labelOf does the bucket
 * lookup for both.
 */
package com.renrafen.callerlive.rightnavi;

import android.content.Context;
import android.icu.text.AlphabeticIndex;
import android.os.Build;

import java.util.Locale;

/**
 * Gives the index section ("A".."Z", the current locale's letters, or "#") of a name. Names the
 * current locale's index does not place (e.g. Chinese under an English locale) are placed by a
 * pinyin index, so 张 gives "Z". Below API 24 (no ICU index) only a Latin first letter is used.
 */
public class AlphabeticIndexCompat {

    private static final String OTHER = "#";

    private AlphabeticIndex.ImmutableIndex localeIndex;
    private AlphabeticIndex.ImmutableIndex pinyinIndex;

    public AlphabeticIndexCompat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = context.getResources().getConfiguration().locale;
            // English labels are added so Latin names get A to Z sections even under a non-Latin
            // locale.
            localeIndex = new AlphabeticIndex(locale).addLabels(Locale.ENGLISH).buildImmutableIndex();
        }
    }

    public String computeSectionName(CharSequence cs) {
        String s = cs.toString().trim();
        // A blank or all-whitespace name gives "#" before any index is used.
        if (s.isEmpty()) {
            return OTHER;
        }
        if (localeIndex == null) {
            // Without ICU only A to Z count: " émile" trims to "émile", upper-cases to É, and so
            // gives "#".
            char c = Character.toUpperCase(s.charAt(0));
            return c >= 'A' && c <= 'Z' ? String.valueOf(c) : OTHER;
        }
        String label = labelOf(localeIndex, s);
        if (label == null) {
            if (pinyinIndex == null) {
                pinyinIndex = new AlphabeticIndex(Locale.SIMPLIFIED_CHINESE).buildImmutableIndex();
            }
            label = labelOf(pinyinIndex, s);
        }
        return label == null ? OTHER : label;
    }

    /** The label of the bucket s falls in, or null for the underflow / overflow / inflow buckets. */
    private static String labelOf(AlphabeticIndex.ImmutableIndex index, String s) {
        AlphabeticIndex.Bucket<?> bucket = index.getBucket(index.getBucketIndex(s));
        return bucket.getLabelType() == AlphabeticIndex.Bucket.LabelType.NORMAL ? bucket.getLabel() : null;
    }
}
