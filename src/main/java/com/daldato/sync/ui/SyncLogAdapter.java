/*
 * Cursor adapter that shows each sync history row as a list item with a date title, time,
 * operation label, up to three detail lines and an optional message line. newView inflates the
 * item layout and stores a SyncStatusViewHolder as its tag through initViewHolder. bindView reads
 * that tag, hides every detail and message line, and then shows only the lines that the row's
 * operation code fills, so reused views do not keep text from an earlier row. Codes 100 and 101
 * give one line per data type whose count is positive. Codes 102 and 103 give a single summary
 * line for the data type held in syncedCount.
 */
package com.daldato.sync.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.daldato.sync.Providers.uri.BackupUris;
import com.daldato.sync.R;
import com.daldato.sync.model.SyncHistoryEntry;

import java.text.SimpleDateFormat;

public class SyncLogAdapter extends CursorAdapter implements BackupUris {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Both formats are shared by every row that is bound, and both are used only in bindView.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * The pattern puts the AM/PM marker before a 24-hour time, for example the marker then 14:05
     * for five past two in the afternoon.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("a HH:mm");

    public SyncLogAdapter(Context ctx, Cursor cursor) {
        super(ctx, cursor);
        context = ctx;
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SyncStatusViewHolder holder = (SyncStatusViewHolder)view.getTag();
        TextView titleView = holder.titleView;
        // As set up in initViewHolder, the holder's countView is the time view and its timeView is
        // the operation title view, which explains these local names.
        TextView timeView = holder.countView;
        TextView operationView = holder.timeView;
        TextView[] detailViews = holder.detailViews;
        TextView messageView = holder.statusView;

        // Reused views may still show lines from another row, so every optional line is hidden
        // before binding.
        messageView.setVisibility(View.GONE);
        // clear view content
        for (int i = 0; i < detailViews.length; i++) {
            detailViews[i].setVisibility(View.GONE);
        }

        // bind view
        SyncHistoryEntry info = new SyncHistoryEntry(cursor);
        String title = dateFormat.format(info.syncTime);
        String time = timeFormat.format(info.syncTime);
        // syncedCount is used as the data-type selector in codes 102 and 103, and extra1 to extra3
        // are used as counts.
        int net = info.syncedCount;
        int operation = info.syncOrder;
        int add = info.extra1;
        int edit = info.extra2;
        int delete = info.extra3;

        titleView.setText(title);
        timeView.setText(time);
        String detail = "";
        String unit =  this.context.getString(R.string.sync_log_unit);

        switch (operation) {
            case 100:
                operationView.setText(R.string.sync_log_operation_backup);
                // For a backup, extra1 goes to the contact line, extra2 to the call log line and
                // extra3 to the SMS line, each only when greater than 0. For example, add = 12
                // gives the contact label, then 12, then the unit.
                if (add > 0) {
                    detail = this.context.getString(R.string.sync_log_content_contact) + add + unit;
                    detailViews[0].setVisibility(View.VISIBLE);
                    detailViews[0].setText(detail);
                }
                if (edit > 0) {
                    detail = this.context.getString(R.string.sync_log_content_calllog) + edit + unit;
                    detailViews[1].setVisibility(View.VISIBLE);
                    detailViews[1].setText(detail);
                }
                if (delete > 0) {
                    detail = this.context.getString(R.string.sync_log_content_sms) + delete + unit;
                    detailViews[2].setVisibility(View.VISIBLE);
                    detailViews[2].setText(detail);
                }
                break;
            case 101:
                operationView.setText(R.string.sync_log_operation_restore);
                if (add > 0) {
                    detail = this.context.getString(R.string.sync_log_content_contact) + add + unit;
                    detailViews[0].setVisibility(View.VISIBLE);
                    detailViews[0].setText(detail);
                }
                if (edit > 0) {
                    detail = this.context.getString(R.string.sync_log_content_calllog) + edit + unit;
                    detailViews[1].setVisibility(View.VISIBLE);
                    detailViews[1].setText(detail);
                }
                if (delete > 0) {
                    detail = this.context.getString(R.string.sync_log_content_sms) + delete + unit;
                    detailViews[2].setVisibility(View.VISIBLE);
                    detailViews[2].setText(detail);
                }
                // The message comes from a format resource that takes extraText, and its line is
                // shown whenever the formatted result is not empty.
                String message = this.context.getString(R.string.sync_log_restore_message, info.extraText);
                if (!TextUtils.isEmpty(message)) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(message);
                }
                break;
            case 102:
                operationView.setText(R.string.sync_log_operation_sync);
                // Automatic sync puts the auto-sync label in place of the clock time.
                timeView.setText(R.string.sync_log_operation_auto_sync);
                detail = "";
                // Selector 0 gives the contact label, 1 the call log label and 2 the SMS label.
                // Any other value adds no label.
                switch (net) {
                    case 0:
                        detail += this.context.getString(R.string.sync_log_content_contact);
                        break;
                    case 1:
                        detail += this.context.getString(R.string.sync_log_content_calllog);
                        break;
                    case 2:
                        detail += this.context.getString(R.string.sync_log_content_sms);
                        break;
                    default: // unknown data type
                        break;
                }

                // For example, selector 2 with add 3 and delete 1 builds the SMS label, the add
                // label, "3 ", the delete label and "1".
                if (add > 0) {
                    detail += this.context.getString(R.string.sync_log_add) + add + " ";
                }
                if (edit > 0) {
                    detail += this.context.getString(R.string.sync_log_edit) + edit + " ";
                }
                if (delete > 0) {
                    detail += this.context.getString(R.string.sync_log_delete) + delete;
                }
                // The first line is shown even when all counts are 0; it then holds only the type
                // label, or nothing for an unknown type.
                detailViews[0].setVisibility(View.VISIBLE);
                detailViews[0].setText(detail);
                break;
            case 103:
                // Code 103 builds the same summary as code 102 but keeps the clock time in the
                // time view.
                operationView.setText(R.string.sync_log_operation_sync);
                detail = "";
                switch (net) {
                    case 0:
                        detail += this.context.getString(R.string.sync_log_content_contact);
                        break;
                    case 1:
                        detail += this.context.getString(R.string.sync_log_content_calllog);
                        break;
                    case 2:
                        detail += this.context.getString(R.string.sync_log_content_sms);
                        break;
                    default: // unknown data type
                        break;
                }

                if (add > 0) {
                    detail += this.context.getString(R.string.sync_log_add) + add + " ";
                }
                if (edit > 0) {
                    detail += this.context.getString(R.string.sync_log_edit) + edit + " ";
                }
                if (delete > 0) {
                    detail += this.context.getString(R.string.sync_log_delete) + delete;
                }
                detailViews[0].setVisibility(View.VISIBLE);
                detailViews[0].setText(detail);
                break;
            // Other codes set no operation label and no detail lines.
            default:
                break;
        }
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with false applies the parent's layout parameters without attaching
        // the view; the list attaches it itself.
        View view = inflater.inflate(R.layout.sync_log_item, parent, false);
        initViewHolder(view);
        return view;
    }

    /**
     * Every view that bindView receives must have gone through this, because bindView casts the
     * tag to SyncStatusViewHolder without a check.
     */
    public static void initViewHolder(View view) {
        SyncStatusViewHolder holder = new SyncStatusViewHolder();

        holder.titleView = (TextView)view.findViewById(R.id.sync_log_item_date);
        holder.countView = (TextView)view.findViewById(R.id.sync_log_item_time);
        holder.timeView = (TextView)view.findViewById(R.id.sync_log_item_operation_title);
        holder.detailViews[0] = (TextView)view.findViewById(R.id.sync_log_item_detail_line_1);
        holder.detailViews[1] = (TextView)view.findViewById(R.id.sync_log_item_detail_line_2);
        holder.detailViews[2] = (TextView)view.findViewById(R.id.sync_log_item_detail_line_3);
        holder.statusView = (TextView)view.findViewById(R.id.sync_log_item_detail_message);

        view.setTag(holder);
    }

}
