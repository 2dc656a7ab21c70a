package com.sysator.at.edit;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.sysator.at.edit.listener.InsertData;
import com.sysator.at.model.FormatRange;

import java.util.Arrays;

/**
 * An EditText that takes mentions: inserted text is coloured and marked, and
 * {@link #getFormatCharSequence()} gives the text with each mention replaced by its formatted form.
 */
public class MentionEditText extends AppCompatEditText {

    public MentionEditText(Context context) {
        super(context);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Inserts the data's text at the cursor, replacing any selection. */
    public void insert(InsertData data) {
        CharSequence text = data.charSequence();
        SpannableString mention = new SpannableString(text);
        mention.setSpan(new ForegroundColorSpan(data.color()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mention.setSpan(new FormatRange(data.formatData()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable editable = getText();
        if (editable == null) return;
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        editable.replace(start, end, mention);
    }

    /** The text with each mention replaced by its formatted form; null without text. */
    public CharSequence getFormatCharSequence() {
        Editable editable = getText();
        if (editable == null) return null;
        final SpannableStringBuilder builder = new SpannableStringBuilder(editable);
        FormatRange[] ranges = builder.getSpans(0, builder.length(), FormatRange.class);
        // Replaced from the end, so earlier positions stay valid.
        Arrays.sort(ranges, (a, b) -> builder.getSpanStart(b) - builder.getSpanStart(a));
        for (FormatRange range : ranges) {
            int start = builder.getSpanStart(range), end = builder.getSpanEnd(range);
            if (start < end) builder.replace(start, end, range.getConvert().formatCharSequence());
        }
        return builder.toString();
    }
}
