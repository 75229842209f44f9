/*
 * Renders the rows of the custom dialog's list. Each item string is split at its colons into a
 * main text and a data text. A check icon beside each row shows whether the row's position is a
 * key of a shared map. That map is the dialog's choiceSet: the dialog adds and removes positions
 * on clicks and then tells this adapter to redraw, so the icons follow its state.
 */
package com.daldato.sync.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.sync.R;

import java.util.HashMap;

class ChoiceListAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    private int layoutResId = R.layout.dlg_list_item;

    private int checkedIcon;

    private int uncheckedIcon;

    private HashMap checkedItems;

    public ChoiceListAdapter(Context context,
            int choiceMode,
            CharSequence[] objects,
            HashMap checkedSet) {
        super(context, R.layout.dlg_list_item, objects);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutResId = R.layout.dlg_list_item;

        // The mode values match ListView's CHOICE_MODE_SINGLE (1) and CHOICE_MODE_MULTIPLE (2),
        // and both use the same pair of icons. Any other mode, such as CHOICE_MODE_NONE (0),
        // leaves both icons at 0, which makes getView hide the check view.
        if (choiceMode == 1) {
            checkedIcon = R.drawable.dialog_checked;
            uncheckedIcon = R.drawable.dialog_unchecked;
        } else if (choiceMode == 2) {
            checkedIcon = R.drawable.dialog_checked;
            uncheckedIcon = R.drawable.dialog_unchecked;
        } else {
            checkedIcon = 0;
            uncheckedIcon = 0;
        }

        checkedItems = checkedSet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(layoutResId, parent, false);
        }

        TextView mainText = (TextView)view.findViewById(R.id.item_text);
        TextView dataText = (TextView)view.findViewById(R.id.item_data);
        ImageView checkedView = (ImageView)view.findViewById(R.id.check_view);

        CharSequence cs = (CharSequence)getItem(position);
        // Each item must contain at least one ":"; without it s has length 1 and s[1] throws
        // ArrayIndexOutOfBoundsException. An empty data part is kept as "".
        String[] s = cs.toString().split(":", -1);

        // For "Wi-Fi:on:x" the main text is "Wi-Fi" and the data text is "on"; anything after a
        // second colon is not shown.
        mainText.setText(s[0]);
        dataText.setText(s[1]);

        // The check view is hidden when there is no icon or no map, as for plain item lists.
        // Otherwise the row position, boxed as an Integer, is looked up among the map's keys,
        // which the builder and dialog also store as Integer positions.
        if ((checkedIcon == 0) || checkedItems == null) {
            checkedView.setVisibility(View.GONE);
        } else {
            checkedView.setBackgroundResource(checkedItems.containsKey(position) ? checkedIcon
                    : uncheckedIcon);
        }

        return view;
    }
}
