package com.sysator.cicada.view.iconfont;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button whose text can hold icon-font glyphs, added as spans on its current text.
 */
public class IconFontButton extends AppCompatButton {
    public IconFontButton(Context context) {
        super(context);
    }

    public IconFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 插入 Icon
     * @param index  插入的位置
     * @param size   图标大小
     * @param icon   Icon
     */
    public void setIcon(int index, int size, CharSequence icon) {
        // Builds from the current text, so spans added by earlier calls are kept, and then
        // replaces the text.
        CharSequence charSeq = getText();
        // The true flag makes size a dip value.
        SpannableStringBuilder spannableBuilder = IconFontSpannableStringBuilder.insertIcon(charSeq, index, size, true, icon);
        setText(spannableBuilder);
    }

    /**
     * 替换原来位置的字符为 Icon
     * @param index   替换的位置
     * @param icon    Icon
     */
    public void replaceIcon(int index, CharSequence icon) {
        CharSequence  charSeq = getText();
        // Only the character at index is swapped. No size or typeface span is added here.
        SpannableStringBuilder spannableBuilder = IconFontSpannableStringBuilder.replaceIcon(charSeq, index, icon);
        setText(spannableBuilder);
    }

    /**
     * 绘制指定 index 文字为 Icon
     * @param index  绘制位置
     * @param size   Icon 大小
     */
    public void drawAsIcon(int index, int size) {
        CharSequence charSeq = getText();
        // Index must point to an existing character, because the spans cover [index, index + 1).
        SpannableStringBuilder spannableBuilder = IconFontSpannableStringBuilder.drawAsIcon(charSeq, index, size);
        setText(spannableBuilder);
    }
}
