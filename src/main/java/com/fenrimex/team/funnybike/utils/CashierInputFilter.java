package com.fenrimex.team.funnybike.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入过滤器：只能输入数字和一个小数点，小数点后最多两位
 */
public class CashierInputFilter implements InputFilter {

    private static final String MONEY_PATTERN = "\\d*(\\.\\d{0,2})?";

    /**
     * Keeps the change when the whole text after it is still a money amount, otherwise drops it.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.matches(MONEY_PATTERN)) {
            return null;
        }
        return dest.subSequence(dstart, dend);
    }
}
