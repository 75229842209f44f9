/*
 * Groups the text views of one sync status row; detailViews starts with three null slots.
 */
package com.daldato.sync.ui;

import android.widget.TextView;

public final class SyncStatusViewHolder {
    TextView titleView;
    TextView statusView;
    TextView countView;
    TextView[] detailViews = new TextView[3];
    TextView timeView;

    public SyncStatusViewHolder() {

    }

}
