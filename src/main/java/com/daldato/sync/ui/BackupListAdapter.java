/*
 * Binds BackupEntry items to backup_list_item rows, showing date, time, lock state, up to three
 * content counts and the note, and wiring taps to restore and note listeners. getView inflates a
 * row only when none is recycled, caches its child views in a holder set as the row's tag, then
 * rebinds every view for the position. showRestoreDialog builds a multi-choice dialog from the
 * content kinds an entry holds. Each listener is built with the adapter itself, and both dialog
 * methods refuse to open a second copy while one is showing.
 */
package com.daldato.sync.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.daldato.sync.widget.CustomAlertBuilder;
import com.daldato.sync.widget.CustomAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BackupListAdapter extends ArrayAdapter {
    LayoutInflater inflater;

    Context context;

    int itemLayoutId;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * The a pattern prints the AM/PM marker, and it is followed by the 24-hour HH hour.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("a HH:mm");

    /**
     * Stays 0 when a non-positive density is passed, which gives the first-row header zero height
     * in getView.
     */
    float density = 0;

    Handler handler;

    public BackupListAdapter(final Context pContext, final Handler pHandler, final float pDensity,
            final ArrayList pList) {
        // The list goes to ArrayAdapter, which serves getItem and the item count; getView inflates
        // its own rows.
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
     * Rows are recycled, so every view, including its visibility, is rewritten on each call;
     * otherwise a reused row would keep the previous entry's state.
     */
    public View getView(final int pPosition, View pConvertView, final ViewGroup pParent) {
        if (pConvertView == null) {
            pConvertView = inflater.inflate(R.layout.backup_list_item, pParent, false);
            createViewHolder(pConvertView);
        }
        ItemViewHolder viewHolder = (ItemViewHolder) pConvertView.getTag();
        ImageView titleView = viewHolder.icon;
        TextView dateTextView = viewHolder.titleView;
        TextView timeTextView = viewHolder.subtitleView;
        ImageView lockTextView = viewHolder.arrowView;
        TextView[] contentKeyView = viewHolder.leftTexts;
        TextView[] contentValueView = viewHolder.rightTexts;
        TextView noteKeyView = viewHolder.footerView;
        TextView noteValueView = viewHolder.hintView;
        LinearLayout editButton = viewHolder.container;
        RelativeLayout backupView = viewHolder.rowLayout;
        RelativeLayout chooseView = viewHolder.actionLayout;
        // The shared row layout has two action areas; this list shows the backup button and hides
        // the choose-slot area.
        chooseView.setVisibility(View.GONE);
        backupView.setVisibility(View.VISIBLE);
        BackupEntry info = (BackupEntry) super.getItem(pPosition);
        String date = dateFormat.format(info.createTime);
        String time = timeFormat.format(info.createTime);
        // Any positive locked value counts as locked.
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
        // type is a bit set: bit 0 contacts, bit 1 SMS, bit 2 call log. For type 5 (binary 101),
        // slot 0 shows contacts, slot 1 shows the call log and slot 2 is hidden. A negative type
        // gives remainders of 0 or -1, so every bit reads as unset.
        boolean hasContact = (flags % 2) > 0 ? true : false;
        boolean hasSms = ((flags >> 1) % 2) > 0 ? true : false;
        boolean hasRecord = ((flags >> 2) % 2) > 0 ? true : false;
        // Present kinds fill slots from index 0 in fixed order, so visible slots never have gaps
        // between them.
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
        // Hides the unused slots, which a recycled row may still show from an entry with more
        // kinds.
        while (count < 3) {
            contentKeyView[count].setVisibility(View.GONE);
            contentValueView[count].setVisibility(View.GONE);
            count++;
        }
        // TextUtils.isEmpty treats both a null and an empty label as no note, and the placeholder
        // text is shown.
        if (TextUtils.isEmpty(note)) {
            noteValueView.setText(R.string.backup_note_empty);
        } else {
            noteValueView.setText(note);
        }

        // Only the first row shows the header image, 44 × density px tall, so density 2.0 gives 88
        // px. Other rows get height 0 so the header takes no space. Both branches reset the header
        // because rows are recycled across positions.
        if (pPosition == 0) {
            titleView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            params.height = (int) (44 * density);
            titleView.setLayoutParams(params);
        } else {
            titleView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            params.height = 0;
            titleView.setLayoutParams(params);
        }

        // Listeners are replaced on every bind so a recycled row acts on its current entry; the
        // three note views share one listener.
        backupView.setOnClickListener(new RestoreClickListener(this, info, hasContact, hasSms,
                hasRecord));
        SendNoteClickListener listener = new SendNoteClickListener(this, info);
        noteValueView.setOnClickListener(listener);
        editButton.setOnClickListener(listener);
        noteKeyView.setOnClickListener(listener);
        return pConvertView;
    }

    /**
     * Must run once for each newly inflated row before getView reads its tag. It looks up the
     * fixed view ids, including the three data slot pairs, and stores them in the holder.
     */
    public static void createViewHolder(View pView) {
        ItemViewHolder viewHolder = new ItemViewHolder();
        viewHolder.icon = (ImageView) pView.findViewById(R.id.backup_item_title_view);
        viewHolder.titleView = (TextView) pView.findViewById(R.id.backup_date_view);
        viewHolder.subtitleView = (TextView) pView.findViewById(R.id.backup_time_view);
        viewHolder.arrowView = (ImageView) pView.findViewById(R.id.backup_lock_view);
        viewHolder.leftTexts[0] = (TextView) pView.findViewById(R.id.backup_data_1);
        viewHolder.rightTexts[0] = (TextView) pView.findViewById(R.id.backup_data_1_count);
        viewHolder.leftTexts[1] = (TextView) pView.findViewById(R.id.backup_data_2);
        viewHolder.rightTexts[1] = (TextView) pView.findViewById(R.id.backup_data_2_count);
        viewHolder.leftTexts[2] = (TextView) pView.findViewById(R.id.backup_data_3);
        viewHolder.rightTexts[2] = (TextView) pView.findViewById(R.id.backup_data_3_count);
        viewHolder.footerView = (TextView) pView.findViewById(R.id.backup_note);
        viewHolder.hintView = (TextView) pView.findViewById(R.id.backup_note_content);
        viewHolder.container = (LinearLayout) pView.findViewById(R.id.backup_edit_note_button);
        viewHolder.rowLayout = (RelativeLayout) pView.findViewById(R.id.backup_button);
        viewHolder.actionLayout = (RelativeLayout) pView.findViewById(R.id.backup_choose_slot_button);
        pView.setTag(viewHolder);
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    CustomAlertDialog settingsDialog;

    private CustomAlertDialog noNetworkDialog;

    private CustomAlertDialog restoreDialog;

    /**
     * Returns at once while this dialog is already showing, so repeated calls do not stack copies;
     * otherwise it builds a new dialog each time.
     */
    public void showNoNetworkDialog() {
        if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
            return;
        }
        CustomAlertBuilder builder = new CustomAlertBuilder(context);
        builder.setUnhappyTitle(R.string.dlg_no_net_title);
        builder.setMessage(R.string.dlg_no_net_msg);
        builder.setPositiveButton(R.string.dlg_button_check_network, new OpenWirelessSettingsListener(this));
        builder.setNegativeButton(R.string.dlg_no, new DismissClickListener(this));
        noNetworkDialog = builder.create();
        noNetworkDialog.show();
    }

    /**
     * A network counts as available when an active network exists and is connected or still
     * connecting; no active network gives null and so false.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return (info != null && info.isConnectedOrConnecting()) ? true : false;
    }

    /**
     * Ignores calls while its dialog is showing. Options follow the same order as getView's slots,
     * each is labelled name:count, and all start checked.
     */
    final void showRestoreDialog(final BackupEntry restoreSlot, final boolean hasContact,
            final boolean hasSms, final boolean hasRecord) {

        if (restoreDialog != null && restoreDialog.isShowing()) {
            return;
        }
        CustomAlertBuilder builder = new CustomAlertBuilder(context);
        builder.setTitle(R.string.backup_dlg_select_data_to_restore);

        // Sizes the arrays to the kinds present. With only contacts and SMS, dataCount is 2 and
        // the options are the contact label with contactCount, then the SMS label with smsCount.
        int dataCount = 0;
        if (hasContact)
            dataCount++;
        if (hasSms)
            dataCount++;
        if (hasRecord)
            dataCount++;

        CharSequence[] dataNames = new CharSequence[dataCount];
        int count = 0;
        if (hasContact) {
            dataNames[count++] = context.getString(R.string.contact) + ":" + restoreSlot.contactCount;
        }
        if (hasSms) {
            dataNames[count++] = context.getString(R.string.sms) + ":" + restoreSlot.smsCount;
        }
        if (hasRecord) {
            dataNames[count++] = context.getString(R.string.call_log) + ":" + restoreSlot.callLogCount;
        }
        boolean[] selected = new boolean[dataCount];
        for (int i = 0; i < dataCount; i++) {
            selected[i] = true;
        }

        builder.setMultiChoiceItems(dataNames, selected, new EmptyMultiChoiceListener(this));
        builder.setPositiveButton(R.string.backup_dlg_start_restore, new RestoreSelectionListener(this, restoreSlot));

        builder.setNegativeButton(R.string.dlg_no, null);

        restoreDialog = builder.create();
        restoreDialog.show();
    }

}
