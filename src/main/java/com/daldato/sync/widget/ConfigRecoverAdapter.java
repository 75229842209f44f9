/*
 * Lists recoverable sync items (contacts, messages and call log entries), each with an icon, a
 * shortened title, a shortened description and a check mark. The constructor sorts every item once
 * into itemTypes, and getView switches on that type to choose the fields shown. Selection lives in
 * the checked array, indexed by position: row clicks flip it through ConfigItemClickListener,
 * RecoverItemHolder redraws the icon from it, and getCheckedItems reads it back to return the
 * chosen items in list order.
 */
package com.daldato.sync.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.sync.R;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.model.calllog.CallLogEvent;
import com.daldato.sync.contact.data.Phone;
import com.daldato.sync.contact.data.RawContactInfo;
import com.daldato.sync.model.message.MmsInfo;
import com.daldato.sync.utils.DateFormats;

import java.util.ArrayList;
import java.util.Date;

public class ConfigRecoverAdapter extends ArrayAdapter {
    LayoutInflater inflater;

    Context context;

    Handler handler;

    int[] itemTypes;

    boolean[] checked;

    ArrayList items;

    public ConfigRecoverAdapter(Context context, Handler handler, ArrayList items) {
        super(context, -1, items);

        this.handler = handler;

        this.context = context;

        this.inflater = (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;

        // itemTypes and checked are sized once from the list here, so the list must keep this
        // size; a row position beyond it would index past both arrays.
        int count = items.size();

        itemTypes = new int[count];

        checked = new boolean[count];

        // Item types: 1 = contact, 2 = message, 4 = call log
        for (int i = 0; i < count; i++) {
            SyncItem item = (SyncItem)items.get(i);
            // Every element must be a SyncItem or the cast throws ClassCastException. An item of
            // any other SyncItem class keeps type 0, for which getView sets no icon or text.
            if (item instanceof RawContactInfo) {
                itemTypes[i] = 1;
            } else if (item instanceof MmsInfo) {
                itemTypes[i] = 2;
            } else if (item instanceof CallLogEvent) {
                itemTypes[i] = 4;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SyncItem item;
        View view;
        // Both branches call initHolder, so even a recycled row gets a fresh holder and a click
        // listener bound to the current position. Reusing the old holder would leave the listener
        // toggling the row the view was first created for.
        if (convertView == null) {
            view = inflater.inflate(R.layout.config_recover_item, parent, false);
            initHolder(view, position);
        } else {
            view = convertView;
            initHolder(view, position);
        }

        item = (SyncItem)super.getItem(position);

        RecoverItemHolder holder = (RecoverItemHolder)view.getTag();

        boolean checked = this.checked[position];

        String number;
        String name;

        switch (itemTypes[position]) {
            case 1:
                RawContactInfo contact = (RawContactInfo)item;

                ArrayList phones = contact.phones;

                // A contact shows its first phone number, or an empty string when it has no
                // phones. Its display name is empty when nameInfo is null.
                if ((phones == null) || (phones.isEmpty())) {
                    number = "";
                } else {
                    Phone phoneInfo = (Phone)phones.get(0);
                    number = phoneInfo.number;
                }

                bindHolder(holder, R.drawable.contacts_icon,
                        contact.nameInfo != null ? contact.nameInfo.displayName : "", number);

                break;
            case 2:
                MmsInfo mmsInfo = (MmsInfo)item;

                bindHolder(holder, R.drawable.sms_icon, mmsInfo.address, mmsInfo.body);

                break;
            case 4:
                CallLogEvent callLogEvent = (CallLogEvent)item;

                name = callLogEvent.name;
                // The description reads as the call time, a space, and then the direction label.
                // Incoming and outgoing calls also get the duration. A missed call gets no
                // duration, and any other type shows only the time.
                StringBuilder sb = new StringBuilder();
                sb.append(DateFormats.amPmTimeFormat.format(new Date(callLogEvent.date)));
                sb.append(" ");
                // Call types: 1 = incoming, 2 = outgoing, 3 = missed
                switch (callLogEvent.type) {
                    case 1:
                        sb.append(context.getString(R.string.config_recover_calllog_comming));
                        sb.append(" ");
                        sb.append(DateFormats.timeFormat.format(callLogEvent.duration));
                        break;
                    case 2:
                        sb.append(context.getString(R.string.config_recover_calllog_out));
                        sb.append(" ");
                        sb.append(DateFormats.timeFormat.format(callLogEvent.duration));
                        break;
                    case 3:
                        sb.append(context.getString(R.string.config_recover_calllog_missing));
                }

                bindHolder(holder, R.drawable.call_log_icon, name, sb.toString());

                break;
        }
        // Marks the row from the checked array, so a recycled view does not show the previous
        // row's state.
        holder.setChecked(checked);

        return view;
    }

    private final void bindHolder(RecoverItemHolder holder, int iconId, String typeSname,
            String desc) {
        holder.typeIcon.setBackgroundResource(iconId);

        holder.titleView.setText(truncateTitle(typeSname));

        holder.messageView.setText(truncateMessage(desc));
    }

    private final String truncateTitle(String title) {
        return truncate(title, 12);
    }

    private final String truncateMessage(String title) {
        return truncate(title, 30);
    }

    /**
     * Null or empty input gives "". Input shorter than size is kept whole; otherwise the first
     * size characters get "..." appended. So a 15-character title becomes its first 12 characters
     * plus "...", and even a title of exactly 12 characters gains the ellipsis.
     */
    private final String truncate(String input, int size) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        return input.length() < size ? input : input.substring(0, size) + "...";
    }

    public ArrayList getCheckedItems() {
        ArrayList checkeds = new ArrayList();
        // Walks the positions in order, so the result keeps the list's order; it is empty when
        // nothing is checked.
        int length = checked.length;
        for (int i = 0; i < length; i++) {
            if (checked[i])
                checkeds.add(items.get(i));
        }
        return checkeds;
    }

    private final void initHolder(View view, int position) {
        RecoverItemHolder holder = new RecoverItemHolder(this);
        holder.typeIcon = (ImageView)view.findViewById(R.id.config_recover_type_view);
        holder.titleView = (TextView)view.findViewById(R.id.config_recover_item_title);
        holder.messageView = (TextView)view.findViewById(R.id.config_recover_item_message);
        holder.checkView = (ImageView)view.findViewById(R.id.config_recover_check_view);

        // The listener sits on the row's wrapper layout and carries this position. The holder is
        // stored as the view's tag so getView can read it back.
        RelativeLayout wrapper = (RelativeLayout)view.findViewById(R.id.config_recover_wrapper);
        wrapper.setOnClickListener(new ConfigItemClickListener(this, position));

        holder.position = position;
        view.setTag(holder);
    }

    /**
     * Only the array changes; rows show the new state after the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setAllChecked(boolean allChecked) {
        int length = checked.length;
        for (int i = 0; i < length; i++) {
            checked[i] = allChecked;
        }
    }
}
