package com.sysator.at.edit.listener;

import com.sysator.at.model.FormatRange;

/**
 * Data inserted into a MentionEditText: the text shown, its colour and its formatted form.
 */
public interface InsertData {
    CharSequence charSequence();

    FormatRange.FormatData formatData();

    int color();
}
