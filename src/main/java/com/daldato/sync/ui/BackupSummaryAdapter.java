/*
 * Binds BackupEntry items to the same backup_list_item rows for choosing a slot: each row shows
 * date, time, lock state, up to three content counts and the note, with the choose-slot area shown
 * and the backup button hidden. getView reuses recycled rows through a BackupItemHolder that
 * createViewHolder stores as the row's tag. The only tap wired is on the choose-slot area, which
 * goes to a ReplaceSlotClickListener built with this adapter and the row's entry.
 */
package com.daldato.sync.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.sync.R;
import com.daldato.sync.model.backup.BackupEntry;
import com.daldato.sync.widget.CustomAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BackupSummaryAdapter extends ArrayAdapter {
    LayoutInflater inflater;

    Context context;

    int itemLayoutId;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * hh is the 12-hour hour and a the AM/PM marker, so 14:05 prints as the PM marker followed by
     * 02:05.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("a hh:mm");

    /**
     * Non-positive densities leave 0, which gives the first-row header zero height.
     */
    float density = 0;

    Handler handler;

    public BackupSummaryAdapter(final Context pContext, final Handler pHandler,
            final float pDensity, final ArrayList pList) {
        super(pContext, R.layout.backup_list_item, pList);
        context = pContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayoutId = R.layout.backup_list_item;
        if (pDensity > 0) {
            density = pDensity;
        }
        handler = pHandler;
    }

    /**
     * Every view is reset on each call because rows are recycled; this relies on createViewHolder
     * having set the tag on each new row.
     */
    public View getView(final int pPosition, View pConvertView, final ViewGroup pParent) {
        if (pConvertView == null) {
            pConvertView = inflater.inflate(R.layout.backup_list_item, pParent, false);
            createViewHolder(pConvertView);
        }
        BackupItemHolder viewHolder = (BackupItemHolder) pConvertView.getTag();
        ImageView dateTitle = viewHolder.titleView;
        TextView dateTextView = viewHolder.dateView;
        TextView timeTextView = viewHolder.timeView;
        ImageView lockTextView = viewHolder.lockView;
        TextView[] contentKeyView = viewHolder.dataViews;
        TextView[] contentValueView = viewHolder.dataCountViews;
        TextView noteValueView = viewHolder.noteContentView;
        RelativeLayout backupView = viewHolder.backupButton;
        RelativeLayout chooseView = viewHolder.chooseSlotButton;
        // The reverse of the backup list: the choose-slot area is shown and the backup button is
        // hidden.
        backupView.setVisibility(View.GONE);
        chooseView.setVisibility(View.VISIBLE);

        BackupEntry info = (BackupEntry) super.getItem(pPosition);
        String date = dateFormat.format(info.createTime);
        String time = timeFormat.format(info.createTime);
        boolean locked = (info.locked > 0) ? true : false;
        String note = info.label;
        int flags = info.type;
        dateTextView.setText(date);
        timeTextView.setText(time);
        if (locked) {
            lockTextView.setBackgroundResource(R.drawable.backup_locked);
        } else {
            lockTextView.setBackgroundResource(R.drawable.backup_unlock);
        }

        int count = 0;
        // Bits 0, 1 and 2 of type mark contacts, SMS and call log. Type 6 (binary 110) puts SMS in
        // slot 0 and the call log in slot 1, and hides slot 2.
        boolean hasContact = (flags % 2) > 0 ? true : false;
        boolean hasSms = ((flags >> 1) % 2) > 0 ? true : false;
        boolean hasRecord = ((flags >> 2) % 2) > 0 ? true : false;
        if (hasContact) {
            contentKeyView[count].setText(R.string.backup_contact);
            contentKeyView[count].setVisibility(View.VISIBLE);
            contentValueView[count].setText(String.valueOf(info.contactCount));
            contentValueView[count].setVisibility(View.VISIBLE);
            count++;
        }
        if (hasSms) {
            contentKeyView[count].setText(R.string.backup_sms);
            contentKeyView[count].setVisibility(View.VISIBLE);
            contentValueView[count].setText(String.valueOf(info.smsCount));
            contentValueView[count].setVisibility(View.VISIBLE);
            count++;
        }
        if (hasRecord) {
            contentKeyView[count].setText(R.string.backup_calllog);
            contentKeyView[count].setVisibility(View.VISIBLE);
            contentValueView[count].setText(String.valueOf(info.callLogCount));
            contentValueView[count].setVisibility(View.VISIBLE);
            count++;
        }
        // Clears slots that a recycled row may still show from an entry with more kinds.
        while (count < 3) {
            contentKeyView[count].setVisibility(View.GONE);
            contentValueView[count].setVisibility(View.GONE);
            count++;
        }
        if (TextUtils.isEmpty(note)) {
            noteValueView.setText(R.string.backup_note_empty);
        } else {
            noteValueView.setText(note);
        }

        // The header image appears only at position 0, at 44 × density px; every other position
        // resets it to height 0.
        if (pPosition == 0) {
            dateTitle.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = dateTitle.getLayoutParams();
            params.height = (int) (44 * density);
            dateTitle.setLayoutParams(params);
        } else {
            dateTitle.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = dateTitle.getLayoutParams();
            params.height = 0;
            dateTitle.setLayoutParams(params);
        }
        // Replaced on every bind so the listener refers to this position's entry.
        chooseView.setOnClickListener(new ReplaceSlotClickListener(this, info));
        return pConvertView;
    }

    /**
     * Fills a BackupItemHolder from the fixed view ids and stores it as the row's tag, which
     * getView casts back.
     */
    public static void createViewHolder(View pView) {
        BackupItemHolder viewHolder = new BackupItemHolder();
        viewHolder.titleView = (ImageView) pView.findViewById(R.id.backup_item_title_view);
        viewHolder.dateView = (TextView) pView.findViewById(R.id.backup_date_view);
        viewHolder.timeView = (TextView) pView.findViewById(R.id.backup_time_view);
        viewHolder.lockView = (ImageView) pView.findViewById(R.id.backup_lock_view);
        viewHolder.dataViews[0] = (TextView) pView.findViewById(R.id.backup_data_1);
        viewHolder.dataCountViews[0] = (TextView) pView.findViewById(R.id.backup_data_1_count);
        viewHolder.dataViews[1] = (TextView) pView.findViewById(R.id.backup_data_2);
        viewHolder.dataCountViews[1] = (TextView) pView.findViewById(R.id.backup_data_2_count);
        viewHolder.dataViews[2] = (TextView) pView.findViewById(R.id.backup_data_3);
        viewHolder.dataCountViews[2] = (TextView) pView.findViewById(R.id.backup_data_3_count);
        viewHolder.noteContentView = (TextView) pView.findViewById(R.id.backup_note_content);
        viewHolder.editNoteButton = (LinearLayout) pView.findViewById(R.id.backup_edit_note_button);
        viewHolder.backupButton = (RelativeLayout) pView.findViewById(R.id.backup_button);
        viewHolder.chooseSlotButton = (RelativeLayout) pView
                .findViewById(R.id.backup_choose_slot_button);
        pView.setTag(viewHolder);
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    CustomAlertDialog dialog;

}
