package com.meltador.android.widgets;

import android.graphics.Paint;

/**
 * Emoji in this app are plain Unicode characters, drawn by the system font like any other text,
 * so there is nothing to swap in: replaceEmoji hands the text back as it is. The font metrics and
 * size are those of the text the emoji goes into.
 */
public class Emoji {

    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size) {
        return cs;
    }
}
