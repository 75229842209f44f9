/*
 * Click handler that toggles select-all in the recover list and flips the button's label and
 * background to match.
 */
package com.daldato.sync.ui;

import android.view.View;

import com.daldato.sync.R;

class SelectAllListener implements View.OnClickListener {

    final ConfigRecoverActivity activity;

    SelectAllListener(ConfigRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ready means the next click selects all. For example, when ready is true every item is
        // checked, ready becomes false, and the button shows dlg_unselect_all with the
        // unchoose_all drawable.
        activity.listAdapter.setAllChecked(activity.ready);
        activity.ready = !activity.ready;
        activity.chooseAllView.setText(activity.getString(activity.ready ? R.string.dlg_select_all : R.string.dlg_unselect_all));
        activity.chooseAllView
                .setBackgroundResource(activity.ready ? R.drawable.choose_all : R.drawable.unchoose_all);
        // Setting the adapter again re-binds the list so every checkbox shows its new state.
        activity.listView.setAdapter(activity.listAdapter);
    }

}
