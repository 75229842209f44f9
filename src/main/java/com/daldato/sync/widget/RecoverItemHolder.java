/*
 * Caches one recover row's views and its position. setChecked writes the state into the adapter's
 * checked array at that position and swaps the row's check icon to match.
 */
package com.daldato.sync.widget;

import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.sync.R;

public class RecoverItemHolder {

    int position;

    ImageView typeIcon;

    TextView titleView;

    TextView messageView;

    ImageView checkView;

    final ConfigRecoverAdapter adapter;

    public RecoverItemHolder(ConfigRecoverAdapter adapter) {
        this.adapter = adapter;
    }

    public void setChecked(boolean checked) {
        adapter.checked[position] = checked;
        checkView.setBackgroundResource(checked ? R.drawable.setting_check
                : R.drawable.setting_uncheck);
    }

}
