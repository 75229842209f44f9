/*
 * Joins two SQL selection strings as "(a) AND (b)", with brackets that keep any OR inside either
 * one grouped, and returns the other unchanged when one is null or empty.
 */
package com.daldato.sync.utils;

import android.text.TextUtils;

public class SelectionUtil {

    public static String combineSelections(String sel1, String sel2) {
        if (TextUtils.isEmpty(sel1)) return sel2;
        if (TextUtils.isEmpty(sel2)) return sel1;
        return "(" + sel1 + ") AND (" + sel2 + ")";
    }
}
