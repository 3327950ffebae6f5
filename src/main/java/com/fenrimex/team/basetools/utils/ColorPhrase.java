/*
 * Builds a coloured CharSequence from a pattern. format walks the pattern once, switching between
 * outer and inner text at each separator, and appendPart gives each run its own
 * ForegroundColorSpan. Set the separator and both colours before calling format, because a colour
 * left unset stays 0, which is fully transparent.
 */
package com.fenrimex.team.basetools.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文字变色：分隔符之间的文字用innerColor，其余用outerColor，分隔符本身去掉。
 * 例如 from("{1}元").withSeparator("{}") 得到红色的"1"和灰色的"元"。
 */
public class ColorPhrase {

    private String pattern;
    private char startSeparator;
    private char endSeparator;
    private int innerColor;
    private int outerColor;

    private ColorPhrase(String pattern) {
        this.pattern = pattern;
    }

    public static ColorPhrase from(String pattern) {
        return new ColorPhrase(pattern);
    }

    /**
     * Two characters: the one that opens and the one that closes the coloured part, e.g. "{}".
     */
    public ColorPhrase withSeparator(String separator) {
        // Needs at least two characters or charAt throws. The same character may both open and
        // close, since format only looks for the closing one while inside.
        startSeparator = separator.charAt(0);
        endSeparator = separator.charAt(1);
        return this;
    }

    public ColorPhrase innerColor(int color) {
        innerColor = color;
        return this;
    }

    public ColorPhrase outerColor(int color) {
        outerColor = color;
        return this;
    }

    public CharSequence format() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        StringBuilder part = new StringBuilder();
        boolean inner = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // For example, "a{1}b" with "{}" yields "a" (outer), "1" (inner) and "b" (outer).
            // Separators are dropped, and a "{" met while inside is kept as text.
            if ((!inner && c == startSeparator) || (inner && c == endSeparator)) {
                appendPart(builder, part, inner);
                part.setLength(0);
                inner = !inner;
            } else {
                part.append(c);
            }
        }
        // Flushes the last run, so an unclosed "{" leaves the rest coloured as inner.
        appendPart(builder, part, inner);
        return builder;
    }

    private void appendPart(SpannableStringBuilder builder, CharSequence part, boolean inner) {
        // Skips empty runs, such as from "{}" or a leading separator, so no zero-length span is
        // set.
        if (part.length() == 0) {
            return;
        }
        int start = builder.length();
        builder.append(part);
        builder.setSpan(new ForegroundColorSpan(inner ? innerColor : outerColor), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
