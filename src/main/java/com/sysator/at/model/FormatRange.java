package com.sysator.at.model;

/**
 * Marks inserted text, as a span, with the data that stands for it in the formatted text.
 */
public class FormatRange {

    /** What a marked text becomes in the formatted text. */
    public interface FormatData {
        CharSequence formatCharSequence();
    }

    private final FormatData convert;

    public FormatRange(FormatData convert) {
        this.convert = convert;
    }

    public FormatData getConvert() {
        return convert;
    }
}
