/*
 * Static helpers that copy a CharSequence into a new SpannableStringBuilder, then insert, replace
 * or restyle characters so they show as icons, leaving the caller's text unchanged. Icon styling
 * is two spans over the same range, a size span and an AssertTypefaceSpan for iconfont.ttf.
 */
package com.sysator.cicada.view.iconfont;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

/**
 * description: 封装 Icon 显示的常用方法
 */
@SuppressWarnings("all")
public class IconFontSpannableStringBuilder {

    /**
     * 插入 Icon 到指定 index
     */
    public static SpannableStringBuilder insertIcon(CharSequence text, int index, int iconSize, boolean iconSizeUseDip, CharSequence icon) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.insert(index, icon);
        // The spans cover exactly the inserted characters: a one-char icon inserted at index 2 is
        // styled over [2, 3).
        ssb.setSpan(new AbsoluteSizeSpan(iconSize, iconSizeUseDip), index, index + icon.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AssertTypefaceSpan("iconfont.ttf"), index, index + icon.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * 替换原来位置字符为 Icon
     */
    public static SpannableStringBuilder replaceIcon(CharSequence text, int index, CharSequence icon) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Swaps the single character at index and adds no spans, so index must be below the text
        // length.
        ssb.replace(index, index + 1, icon);
        return ssb;
    }

    /**
     * 绘制指定 index 文字为 Icon
     */
    public static SpannableStringBuilder drawAsIcon(CharSequence text, int index, int iconSize) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Unlike insertIcon, the size here is always read as dip.
        ssb.setSpan(new AbsoluteSizeSpan(iconSize, true), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AssertTypefaceSpan("iconfont.ttf"), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
