/*
 * Holds the row views of one backup list item; createViewHolder fills it once per inflated row and
 * stores it as the row's tag so getView can reuse the views.
 */
package com.daldato.sync.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class BackupItemHolder {
    ImageView titleView;

    TextView dateView;

    TextView timeView;

    ImageView lockView;

    TextView[] dataViews = new TextView[3];

    TextView[] dataCountViews = new TextView[3];

    TextView noteContentView;

    LinearLayout editNoteButton;

    RelativeLayout backupButton;

    RelativeLayout chooseSlotButton;
}
