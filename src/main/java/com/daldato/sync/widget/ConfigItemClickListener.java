/*
 * Toggles one row's entry in the recover adapter's checked array when that row's wrapper is
 * clicked, then swaps the check icon found under the clicked view to match the new state.
 */
package com.daldato.sync.widget;

import android.view.View;

import com.daldato.sync.R;

class ConfigItemClickListener implements View.OnClickListener {

    final ConfigRecoverAdapter adapter;

    int position;

    public ConfigItemClickListener(ConfigRecoverAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        boolean checked = !adapter.checked[position];
        adapter.checked[position] = checked;
        v.findViewById(R.id.config_recover_check_view).setBackgroundResource(
                checked ? R.drawable.setting_check : R.drawable.setting_uncheck);
    }

}
