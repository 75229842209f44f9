/*
 * Groups references to the views that make up one list item. Both text-view arrays are created
 * with three slots each, all starting as null.
 */
package com.daldato.sync.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This class contains ui elements in each item
 */
public final class ItemViewHolder {
    RelativeLayout rowLayout;
    TextView hintView;
    ImageView icon;
    TextView titleView;
    TextView subtitleView;
    TextView[] leftTexts = new TextView[3];
    TextView[] rightTexts = new TextView[3];
    TextView footerView;
    ImageView arrowView;
    RelativeLayout actionLayout;
    LinearLayout container;

    public ItemViewHolder() {

    }
}
