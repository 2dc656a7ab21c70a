/*
 * Input filter that caps the integer part of a decimal number at 19 characters, with commas not
 * counted, and allows at most one decimal point; returning "" drops the typed text and null keeps
 * it.
 */
package com.sysator.cicada.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterLast implements InputFilter {
    public InputFilterLast() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String dString = dest.toString();
        if (source.toString().equals(".") && dString.contains(".")) {
            return "";
        }
        if (!dString.contains(".")) {
            if (dString.length() == 19 && dstart < 19) {
                return "";
            }
            // Builds the text as it would look after the edit; for example 19 digits with "."
            // appended split to a 19-character integer part and are accepted.
            String result = dString.substring(0, dstart) + source.subSequence(start, end) + dString.substring(dend);
            if (result.replace(",", "").split("\\.", -1)[0].length() > 19) {
                return "";
            }
        } else {
            if (dString.length() == 1) {
                return null;
            }
            if (dString.split("\\.")[0].length() == 19 && dstart <= 19) {
                return "";
            }
        }
        return null;
    }

}
