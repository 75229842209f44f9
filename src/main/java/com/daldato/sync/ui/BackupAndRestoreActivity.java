/*
 * Shows the local contact, SMS and call-log counts above a list of saved backup slots, and lets
 * the user back up the selected types into a free slot or restore a chosen slot. Backups and
 * restores run on their own threads behind non-cancelable progress dialogs. The shared handler is
 * given to both adapters and to BackupOperationHandler. Flags such as showRestoreDialog hold
 * dialogs requested while paused until onResume shows them. Before a restore runs, change
 * observers are suspended and sync workers paused for the chosen types. viewState switches the
 * single ListView between the backup adapter, with its header and footer, and the restore adapter
 * with a tips banner.
 */
package com.daldato.sync.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.sync.R;
import com.daldato.sync.SyncManager;
import com.daldato.sync.Providers.uri.BackupUris;
import com.daldato.sync.backup.BackupOperationHandler;
import com.daldato.sync.model.backup.BackupEntry;
import com.daldato.sync.utils.MiscUtil;
import com.daldato.sync.utils.ReportStatusUtil;
import com.daldato.sync.utils.StatCollector;
import com.daldato.sync.widget.CustomAlertBuilder;
import com.daldato.sync.widget.CustomAlertDialog;
import com.daldato.sync.worker.SyncController;
import com.daldato.sync.worker.SyncRecordStore;
import com.daldato.sync.worker.SyncWorkerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Show the main backup and restore interface
 */
public class BackupAndRestoreActivity extends ListActivity implements
        BackupUris {

    /**
     * Singleton obtained in initAdapters with this activity's handler; used to save the list on
     * pause, abort a backup and store the last backup time.
     */
    BackupOperationHandler backupManager;

    /**
     * Created with the activity instance, so it already exists when initAdapters passes it to the
     * adapters and the backup manager.
     */
    Handler handler = new BackupHandler(this);

    /**
     * True from the end of onResume until onPause.
     */
    boolean active = true;

    /**
     * Indicate whether show restore done dialog
     */
    boolean showRestoreDialog = false;

    /**
     * Consumed in onResume, which rebuilds and shows dialog id 0, the note dialog.
     */
    boolean showNoteDialog = false;

    /**
     * Consumed in onResume, which shows the restore-failed message.
     */
    boolean showRestoreFailed = false;

    /**
     * Consumed in onResume, which shows the backup-failed message.
     */
    boolean showBackupFailed = false;

    /**
     * Backup list adapter
     */
    BackupListAdapter backupAdapter;

    /**
     * Restore list adapter
     */
    BackupSummaryAdapter restoreAdapter;

    /**
     * Current progress dialog
     */
    CustomAlertDialog progressDialog;

    /**
     * Kept so showBackupSelectDialog can refuse to open a second select or hint dialog while one
     * is showing.
     */
    CustomAlertDialog selectDialog;

    CustomAlertDialog backupDialog;

    /**
     * Cancel backup dialog
     */
    CustomAlertDialog cancellingDialog;

    /**
     * No network dialog
     */
    CustomAlertDialog noNetworkDialog;

    /**
     * Reassigned from getListView() in showBackupList.
     */
    private ListView listView;

    private ImageView backButton;

    private TextView footMessage;

    private View footView;

    /**
     * Density
     */
    private float density;

    /**
     * Screen width
     */
    private int screenWidth;

    /**
     * Visible only while the restore list is shown, where it slides down.
     */
    private RelativeLayout tipsLayout;

    private RelativeLayout guideButton;

    private Animation slideDownAnim;

    /**
     * Added as a list header only in the backup-list state and removed for the restore list.
     */
    private View localHeaderView;

    /**
     * Holds the local counts that showBackupSelectDialog reads to build its choices; reloaded on
     * every resume.
     */
    LocalCountHolder localView;

    RelativeLayout guideLayout;

    /**
     * One list instance is shared by both adapters, so the backup and restore views always show
     * the same entries.
     */
    ArrayList backupList;

    /**
     * At most one load runs at a time; it is cancelled only when the activity is finishing.
     */
    private LoadBackupCursorTask backupTask;

    /**
     * Backup list
     */
    BackupEntry[] backups;

    /**
     * Keys "contact_count", "sms_count" and "calllog_count" are present only for restored types
     * and hold Integer values. The map must be set before dialog id 1 is created, and it is
     * cleared once that dialog is built.
     */
    HashMap restoredCounts;

    /**
     * View listing state. 0 - backup list. 1 - restore list. 2 - initial
     * state
     */
    private int viewState = 2;

    // -1 when unset
    int backupId = -1;

    /**
     * Store restore id, -1 when unset
     */
    int restoreId = -1;

    EditText noteEdit;

    String noteText = "";

    int contactCount = 0;

    int smsCount = 0;

    int callLogCount = 0;

    /**
     * True between enableSyncTypes and a later disableSyncTypes or cancelSync.
     */
    private boolean restoring = false;

    TextView noteLengthText;

    /**
     * Attached to noteEdit each time the note dialog is created.
     */
    TextWatcher noteWatcher = new CounterTextWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_list_activity);

        // initViews must run first: initAdapters sets listeners on the views it finds, and
        // showBackupList adds the header and footer it inflates.
        initViews();
        initAdapters();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.backup_back);
        listView = getListView();

        guideLayout = (RelativeLayout) findViewById(R.id.backup_guide_layout);
        guideButton = (RelativeLayout) findViewById(R.id.backup_guide_button);
        tipsLayout = (RelativeLayout) findViewById(R.id.backup_tips_to_choose);

        // listView is assigned above because the header and footer are inflated against it as
        // their parent.
        initLocalHeader();
        initFootView();
    }

    private void initAdapters() {

        backButton.setOnClickListener(new BackToMainClickListener(this));

        guideButton.setOnClickListener(new StartBackupClickListener(this));

        // The density is handed to both adapters.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        backupList = new ArrayList();
        backupAdapter = new BackupListAdapter(this, handler, density, backupList);

        restoreAdapter = new BackupSummaryAdapter(this, handler, density,
                backupList);

        // viewState starts at 2, so this first call always installs the header, footer and backup
        // adapter.
        showBackupList();
        backupManager = BackupOperationHandler.getInstance(this, handler);

        slideDownAnim = AnimationUtils.loadAnimation(this,
                R.anim.anim_translate_down);
    }

    /**
     * Initialize local backup item
     */
    private void initLocalHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false: the view takes the list's layout parameters but is added only
        // later, as a header.
        localHeaderView = inflater.inflate(R.layout.backup_local_view,
                listView, false);

        TextView contactView = (TextView) localHeaderView
                .findViewById(R.id.backup_local_contact_count);

        TextView smsView = (TextView) localHeaderView
                .findViewById(R.id.backup_local_sms_count);

        TextView callLogView = (TextView) localHeaderView
                .findViewById(R.id.backup_local_calllog_count);

        localView = new LocalCountHolder(this, contactView, smsView, callLogView);
        localHeaderView.findViewById(R.id.backup_local_button)
                .setOnClickListener(new StartRestoreClickListener(this));
    }

    private void initFootView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footView = inflater.inflate(R.layout.backup_foot_view, listView, false);
        footMessage = (TextView) footView
                .findViewById(R.id.backup_foot_view_message);
    }

    /**
     * Update foot message
     * 
     * @param total Backup count
     */
    final void updateFootMessage(int total) {
        String message;
        // Example: total 3 gives the first message string, then "3", then the second string; total
        // 0 uses a separate fixed message.
        if (total == 0) {
            message = getString(R.string.backup_foot_view_message_for_0);
        } else {
            StringBuilder builder = new StringBuilder();
            message = builder.append(
                    getString(R.string.backup_foot_view_message_1)).append(
                    total).append(
                    getString(R.string.backup_foot_view_message_2))
            .toString();
        }
        footMessage.setText(message);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counts and the backup list are reloaded on every resume, so changes made while paused
        // appear.
        localView.loadCounts();

        loadBackupList();

        active = true;

        // Show pending dialogs and clear their flags
        if (showNoteDialog) {
            try {
                // Removing the dialog first makes onCreateDialog build a fresh note dialog instead
                // of reusing a cached one; any exception from the removal is ignored.
                removeDialog(0);
            } catch (Exception e) {
                // No exception handling required
            }
            showDialog(0);
            showNoteDialog = false;
        }

        if (showBackupFailed) {
            showNoNetworkDialog(R.string.backup_dlg_backup_failed_message,
                    false);
            showBackupFailed = false;
        }

        if (showRestoreDialog) {
            try {
                // Removed first so createRestoreDoneDialog runs again and reads the current
                // restoredCounts rather than showing an earlier result.
                removeDialog(1);
            } catch (Exception e) {
                // No exception handling required
            }
            showDialog(1);
            showRestoreDialog = false;
        }

        if (showRestoreFailed) {
            showNoNetworkDialog(R.string.backup_dlg_restore_failed_message,
                    false);
            showRestoreFailed = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.isFinishing()) {
            // A pause that is not a finish leaves the load running, so it can still complete.
            MiscUtil.cancelTask(backupTask);
        }

        if (null != backups) {
            // The loaded list is saved on every pause, as long as a load has produced one.
            backupManager.saveBackupList(backups);
        }

        active = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Load the backup list unless a load is already running
     */
    final void loadBackupList() {
        // Skipping while a load is running avoids parallel loads when onResume is called
        // repeatedly.
        if (!MiscUtil.isTaskRunning(backupTask)) {
            backupTask = new LoadBackupCursorTask(this);
            backupTask.execute();
        }
    }

    /**
     * Start a backup on a background thread
     * 
     * @param backupId Backup Id
     * @param mask Data types to back up
     * @param note Note
     */
    void startBackup(int backupId, int mask, String note) {
        // The dialog cannot be dismissed by back or by a click; only its negative button leads to
        // cancelBackup.
        CustomAlertBuilder builder = new CustomAlertBuilder(this);
        builder.setTitle(R.string.backup_dlg_backuping);
        builder.showProgress(R.string.backup_dlg_initializing_backup);
        builder.setNegativeButton(R.string.backup_dlg_cancel_backup,
                new CancelBackupClickListener(this));
        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.setDismissOnClick(false);
        progressDialog.setOnKeyListener(new SearchKeyListener(this));
        progressDialog.show();
        // The thread starts only after the dialog is showing.
        new BackupThread(this, backupId, mask, note).start();
    }

    final void cancelBackup() {
        // The progress dialog is replaced by a spinner dialog before the abort is requested.
        progressDialog.dismiss();
        CustomAlertBuilder builder = new CustomAlertBuilder(this);
        builder.showProgressCircle(R.string.backup_dlg_cancelling_backup);
        cancellingDialog = builder.create();
        cancellingDialog.setCancelable(false);
        cancellingDialog.show();

        backupManager.abort();
    }

    /**
     * Synchronized, like performRestore, so two restore starts on this activity do not interleave.
     */
    synchronized void startRestore(int mask, int restoreId) {
        ReportStatusUtil.reportCount(this, "restore", 1);
        showRestorePreparing();

        // mask bits: bit 0 is contacts, bit 1 SMS, bit 2 call logs. Example: mask 5 gives 5 % 2 =
        // 1 (contacts on), (5 >> 1) % 2 = 0 (SMS off), (5 >> 2) % 2 = 1 (call logs on). The tests
        // assume a non-negative mask.
        boolean contactRestore = mask % 2 > 0;
        boolean smsRestore = (mask >> 1) % 2 > 0;
        boolean callLogRestore = (mask >> 2) % 2 > 0;

        // Observers are suspended before the workers are paused.
        enableSyncTypes(contactRestore, smsRestore, callLogRestore);

        if (contactRestore) {
            // Worker and observer type numbers differ from the bit order: 0 is contacts, 2 is SMS,
            // 1 is call logs.
            SyncWorkerFactory.create(0, this, null).pause();
        }

        if (smsRestore) {
            SyncWorkerFactory.create(2, this, null).pause();
        }

        if (callLogRestore) {
            SyncWorkerFactory.create(1, this, null).pause();
        }

        StatCollector statCollector = StatCollector.getInstance();
        statCollector.clearKey(101, 101);
        // The date of the matching slot's createTime, in yyyy-MM-dd form, is recorded as the
        // pending value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // If no slot matches restoreId the loop ends with i equal to backups.length and no date
        // is recorded.
        if (backups != null && backups.length > 0) {
            int i = 0;
            for (i = 0; i < backups.length; i++) {
                if (backups[i].slotId == restoreId)
                    break;
            }
            if (i < backups.length)
                statCollector.setPendingValue(sdf.format(backups[i].createTime));
        }

        // The restore flags are passed on along with the mask, so the thread has both.
        new RestoreThread(this, mask, restoreId, contactRestore, smsRestore,
                callLogRestore).start();
    }

    /**
     * @param mask Restore contact/ conversation / call log mark.
     * @param restoreId Restore id.
     */
    synchronized void performRestore(int mask, int[] restoreId) {
        // Same bit decoding as startRestore; restoreId here is an array.
        boolean contactRestore = mask % 2 > 0;
        boolean smsRestore = (mask >> 1) % 2 > 0;
        boolean callLogRestore = (mask >> 2) % 2 > 0;

        // All three controllers are created whatever the mask, and the flags are passed along with
        // them.
        final SyncController contactSc = SyncWorkerFactory.create(0, this, null);
        final SyncController smsSc = SyncWorkerFactory.create(2, this, null);
        final SyncController callLogSc = SyncWorkerFactory.create(1, this, null);

        Message msg = new Message();
        Bundle b = new Bundle();

        new Thread(new RestoreRunnable(this, contactRestore, smsRestore,
                callLogRestore, contactSc, restoreId, smsSc, callLogSc)).start();
    }

    /**
     * Create restore done dialog.
     * 
     * @return Dialog instance.
     */
    private CustomAlertDialog createRestoreDoneDialog() {
        SyncRecordStore store = SyncRecordStore.getInstance(this);
        int contactRestored = 0;
        // Whether contact restored
        boolean hasContact = false;

        // For each type, the number shown is the store's current count. The duplicate figure is
        // the number in restoredCounts minus that current count.
        if (restoredCounts.containsKey("contact_count")) {
            hasContact = true;
            contactRestored = store.countRawContacts();
        }

        boolean hasSms = false;
        int smsRestored = 0;
        if (restoredCounts.containsKey("sms_count")) {
            hasSms = true;
            smsRestored = store.countSystemSms();
        }

        boolean hasCallLog = false;
        int callLogRestored = 0;
        if (restoredCounts.containsKey("calllog_count")) {
            hasCallLog = true;
            callLogRestored = store.countSystemCallLogs();
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        CustomAlertBuilder builder = new CustomAlertBuilder(this);
        builder.setHappyTitle(R.string.backup_dlg_restoring_done_title);

        View view = inflater.inflate(R.layout.backup_restore_done_dlg_view,
                (ViewGroup) findViewById(R.id.backup_restore_done_dlg_layout));

        // Messages about duplicated items
        TextView[] messageViews = new TextView[3];
        TextView[] slotNameViews = new TextView[3];
        TextView[] slotDataViews = new TextView[3];
        RelativeLayout[] slotViews = new RelativeLayout[3];

        slotViews[0] = (RelativeLayout) view
                .findViewById(R.id.backup_restore_done_dlg_item_1);
        slotViews[1] = (RelativeLayout) view
                .findViewById(R.id.backup_restore_done_dlg_item_2);
        slotViews[2] = (RelativeLayout) view
                .findViewById(R.id.backup_restore_done_dlg_item_3);

        slotNameViews[0] = (TextView) view
                .findViewById(R.id.backup_restore_done_dlg_item_name_1);
        slotDataViews[0] = (TextView) view
                .findViewById(R.id.backup_restore_done_dlg_item_data_1);
        messageViews[0] = (TextView) view
                .findViewById(R.id.backup_restore_done_dlg_message_1);

        slotNameViews[1] = (TextView) view
                .findViewById(R.id.backup_restore_done_dlg_item_name_2);
        slotDataViews[1] = (TextView) view
                .findViewById(R.id.backup_restore_done_dlg_item_data_2);
        messageViews[1] = (TextView) view
                .findViewById(R.id.backup_restore_done_dlg_message_2);

        slotNameViews[2] = (TextView) view
                .findViewById(R.id.backup_restore_done_dlg_item_name_3);
        slotDataViews[2] = (TextView) view
                .findViewById(R.id.backup_restore_done_dlg_item_data_3);
        messageViews[2] = (TextView) view
                .findViewById(R.id.backup_restore_done_dlg_message_3);

        // Visible rows are filled in order from slot 0. If only SMS and call logs were restored,
        // they take slots 0 and 1 and slot 2 is left as the layout sets it.
        int count = 0;
        if (hasContact) {
            slotViews[count].setVisibility(View.VISIBLE);
            slotNameViews[count].setText(R.string.contact);
            slotDataViews[count].setText(String.valueOf(contactRestored));

            // Example: contact_count 120 with 100 contacts now in the store shows 100 and a
            // message about 20 duplicates. A difference of zero or less hides the message.
            int duplicated = ((Integer) restoredCounts.get("contact_count"))
                    .intValue() - contactRestored;
            if (duplicated > 0) {
                StringBuilder duplicatedMessageBuilder = new StringBuilder();
                String duplicateStr = new String(duplicatedMessageBuilder.append(
                        getString(R.string.backup_dlg_restore_done_duplicate_1))
                        .append(String.valueOf(duplicated)).append(
                                getString(
                                        R.string.backup_dlg_restore_done_duplicate_2))
                        .toString());

                messageViews[count].setText(duplicateStr);
                messageViews[count].setVisibility(View.VISIBLE);
            } else {
                messageViews[count].setVisibility(View.GONE);
            }
            count++;
        }

        if (hasSms) {
            slotViews[count].setVisibility(View.VISIBLE);
            slotNameViews[count].setText(R.string.sms);
            slotDataViews[count].setText(String.valueOf(smsRestored));

            int duplicated = ((Integer) restoredCounts.get("sms_count")).intValue()
                    - smsRestored;
            if (duplicated > 0) {
                StringBuilder duplicatedMessageBuilder = new StringBuilder();
                String duplicateStr = new String(duplicatedMessageBuilder.append(
                        getString(R.string.backup_dlg_restore_done_duplicate_1))
                        .append(String.valueOf(duplicated)).append(
                                getString(
                                        R.string.backup_dlg_restore_done_duplicate_2))
                        .toString());

                messageViews[count].setText(duplicateStr);
                messageViews[count].setVisibility(View.VISIBLE);
            } else {
                messageViews[count].setVisibility(View.GONE);
            }
            count++;
        }

        if (hasCallLog) {
            slotViews[count].setVisibility(View.VISIBLE);
            slotNameViews[count].setText(R.string.call_log);
            slotDataViews[count].setText((String.valueOf(callLogRestored)));

            int duplicated = ((Integer) restoredCounts.get("calllog_count"))
                    .intValue() - callLogRestored;
            if (duplicated > 0) {
                StringBuilder duplicatedMessageBuilder = new StringBuilder();
                String duplicateStr = new String(duplicatedMessageBuilder.append(
                        getString(R.string.backup_dlg_restore_done_duplicate_1))
                        .append(String.valueOf(duplicated)).append(
                                getString(
                                        R.string.backup_dlg_restore_done_duplicate_2))
                        .toString());

                messageViews[count].setText(duplicateStr);
                messageViews[count].setVisibility(View.VISIBLE);
            } else {
                messageViews[count].setVisibility(View.GONE);
            }
        }

        // Cleared so a later done dialog lists only the types of the next restore.
        restoredCounts.clear();

        builder.setView(view);
        builder.setPositiveButton(R.string.dlg_yes, new DismissAlertListener(
                this));

        // The restore progress dialog is dismissed as the done dialog is built.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        return builder.create();
    }

    final void updateRestoreProgress() {
        // Does nothing when no progress dialog exists.
        if (progressDialog != null) {
            progressDialog
                    .setProgressText(getString(R.string.backup_dlg_initializing_restore_performing));
        }
    }

    final void showRestoreProgress() {
        try {
            // A new dialog is built only when none exists or the current one is hidden; any
            // exception while building or showing is ignored.
            if (progressDialog == null || !progressDialog.isShowing()) {
                CustomAlertBuilder builder = new CustomAlertBuilder(this);
                builder.setTitle(R.string.backup_dlg_restoring);
                builder.showProgress(R.string.backup_dlg_initializing_restore_preparing);
                progressDialog = builder.create();
                progressDialog.setCancelable(false);
                progressDialog.setDismissOnClick(false);
                progressDialog.setOnKeyListener(new SearchKeyListener(this));
                progressDialog.show();
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {

        }
    }

    private void showRestorePreparing() {
        CustomAlertBuilder builder = new CustomAlertBuilder(this);
        builder.setTitle(R.string.backup_dlg_restoring);
        builder.showProgress(R.string.backup_dlg_initializing_restore_preparing);

        // The previous progress dialog is dismissed before the field is replaced, so no earlier
        // dialog stays on screen unreferenced.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.setDismissOnClick(false);
        progressDialog.setOnKeyListener(new SearchKeyDialogListener(this));

        progressDialog.show();
    }

    /**
     * Display backup select dialog.
     */
    final void showBackupSelectDialog() {
        // Guards against stacking a second dialog.
        if (selectDialog != null && selectDialog.isShowing()) {
            return;
        }

        boolean hasContacts = localView.contactCount > 0;
        boolean hasSms = localView.smsCount > 0;
        boolean hasCallLogs = localView.callLogCount > 0;
        // One choice per type with a positive local count. Example: contacts 10, SMS 0, call logs
        // 4 gives two items, "contact:10" and "call log:4". Item positions therefore depend on
        // which types are present.
        int selectionCount = 0;
        if (hasContacts) {
            ++selectionCount;
        }

        if (hasSms) {
            ++selectionCount;
        }

        if (hasCallLogs) {
            ++selectionCount;
        }

        // With nothing to back up, a hint dialog is shown instead; it is stored in selectDialog so
        // the guard above also covers it.
        if (selectionCount == 0) {
            CustomAlertBuilder builder = new CustomAlertBuilder(this);
            builder.setTitle(R.string.dlg_title_hint);
            builder.setMessage(R.string.backup_dlg_no_local_data_message);
            builder.setPositiveButton(R.string.dlg_yes, null);
            selectDialog = builder.create();
            selectDialog.show();
            return;
        }

        CharSequence items[] = new CharSequence[selectionCount];
        boolean[] itemsChecked = new boolean[selectionCount];
        int count = 0;
        if (hasContacts) {
            items[count] = getString(R.string.contact) + ":"
                    + localView.contactCount;
            ++count;
        }
        if (hasSms) {
            items[count] = getString(R.string.sms) + ":" + localView.smsCount;
            ++count;
        }

        if (hasCallLogs) {
            items[count] = getString(R.string.call_log) + ":"
                    + localView.callLogCount;
            ++count;
        }

        // selectionCount is at least 1 here, so index 0 exists; only the first item starts
        // checked.
        itemsChecked[0] = true;
        for (int i = 1; i < selectionCount; ++i) {
            itemsChecked[i] = false;
        }

        CustomAlertBuilder builder = new CustomAlertBuilder(this);
        builder.setTitle(R.string.backup_dlg_select_data_to_backup);
        builder.setMultiChoiceItems(items, itemsChecked,
                new MultiChoiceListener(this));

        builder.setPositiveButton(R.string.backup_dlg_start_backup,
                new ChoiceConfirmListener(this));
        builder.setNegativeButton(R.string.dlg_no, null);

        selectDialog = builder.create();
        selectDialog.show();
    }

    private CustomAlertDialog createNoteDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        CustomAlertBuilder builder = new CustomAlertBuilder(this);
        builder.setHappyTitle(R.string.backup_dlg_success);

        View view = inflater.inflate(R.layout.dlg_add_note,
                (ViewGroup) findViewById(R.id.dlg_add_note_layout));

        // noteEdit and noteLengthText are reassigned each time the dialog is created.
        noteEdit = (EditText) view
                .findViewById(R.id.dlg_add_note_edit_text);

        noteLengthText = (TextView) view
                .findViewById(R.id.dlg_add_note_text_length);
        noteEdit.addTextChangedListener(noteWatcher);

        builder.setView(view);
        builder.setPositiveButton(R.string.dlg_yes, new BackupNameListener(
                this));
        CustomAlertDialog dialog = builder.create();
        // Cancelling the dialog goes to DefaultNameCancelListener; the positive button goes to
        // BackupNameListener.
        dialog.setOnCancelListener(new DefaultNameCancelListener(this));
        return dialog;
    }

    /**
     * Switch to restore list.
     */
    final void showRestoreList() {
        // Switches only from the backup list; from the initial or restore state, nothing happens.
        if (viewState == 0) {
            viewState = 1;
            tipsLayout.setVisibility(View.VISIBLE);
            // Header and footer are removed before the restore adapter is set, so that list shows
            // neither.
            listView.removeHeaderView(localHeaderView);
            listView.removeFooterView(footView);
            listView.setAdapter(restoreAdapter);
            tipsLayout.startAnimation(slideDownAnim);
        }
    }

    final void showBackupList() {
        // Runs from the restore list or the initial state and is a no-op when the backup list is
        // already shown.
        if (viewState == 1 || viewState == 2) {
            viewState = 0;

            tipsLayout.setVisibility(View.GONE);
            // The adapter is cleared before the header and footer are added, because older
            // platform versions reject adding them once an adapter is set; failures while adding
            // are ignored.
            listView.setAdapter(null);
            listView = getListView();
            Log.d("BackupAndRestoreActivity", " header View is null?   " + (localHeaderView == null));
            try {
                if (null != localHeaderView) {
                    listView.addHeaderView(localHeaderView);
                }

                listView.addFooterView(footView);
            } catch (Exception e) {
                // Failures while adding header or footer are ignored
            }
            listView.setAdapter(backupAdapter);
        }
    }

    /**
     * Returns the lowest slot from 1 to 5 that no backup uses. Example: slots {1, 2, 4} give 3.
     * With no backups it returns 1, and with all five slots taken it returns -1.
     */
    final int findFreeBackupId() {
        if (null == backups || backups.length < 1) {
            return 1; // Default backup Id
        }

        int MAX_BAKUP = 5;
        for (int i = 1; i <= MAX_BAKUP; i++) {
            boolean found = false;
            for (int j = 0; j < backups.length; j++) {
                if (backups[j].slotId == i) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onBackPressed() {
        // From the restore list, back returns to the backup list instead of leaving the activity.
        if (viewState == 0) {
            super.onBackPressed();
        } else {
            showBackupList();
        }
    }

    /**
     * Start a BackupListLoadThread.
     */
    final void startLoadThread() {
        new BackupListLoadThread(this).start();
    }

    /**
     * Despite its name, this marks a restore as running and suspends the observers of the chosen
     * types (0 contacts, 2 SMS, 1 call logs).
     */
    private void enableSyncTypes(boolean contactRestore, boolean smsRestore,
            boolean callLogRestore) {
        restoring = true;
        SyncManager manager = SyncManager.getInstance(this);

        if (contactRestore) {
            manager.suspendObserver(0);
        }

        if (smsRestore) {
            manager.suspendObserver(2);
        }

        if (callLogRestore) {
            manager.suspendObserver(1);
        }
    }

    /**
     * Ends the restore state and resumes only the observers for the chosen types.
     */
    final void disableSyncTypes(boolean contactRestore, boolean smsRestore,
            boolean callLogRestore) {
        restoring = false;
        SyncManager manager = SyncManager.getInstance(this);

        if (contactRestore) {
            manager.resumeObserver(0);
        }

        if (smsRestore) {
            manager.resumeObserver(2);
        }

        if (callLogRestore) {
            manager.resumeObserver(1);
        }
    }

    final void cancelSync() {
        restoring = false;
        // Resumes all observers, whichever ones were suspended.
        SyncManager.getInstance(this).resumeObservers();
    }

    public void showNoNetworkDialog(int messageId, boolean wifiOnly) {
        // No second dialog is opened while one is showing. wifiOnly adds a network-settings button
        // and a dismiss button; otherwise a single OK button appears.
        if (noNetworkDialog == null || !noNetworkDialog.isShowing()) {
            CustomAlertBuilder builder = new CustomAlertBuilder(this);
            builder.setUnhappyTitle(R.string.dlg_no_net_title);
            builder.setMessage(messageId);
            if (wifiOnly) {
                builder.setPositiveButton(R.string.dlg_button_check_network,
                        new WirelessSettingsListener(this));
                builder.setNegativeButton(R.string.dlg_no,
                        new DismissDialogListener(this));
            } else {
                builder.setPositiveButton(R.string.dlg_yes, null);
            }
            noNetworkDialog = builder.create();
            noNetworkDialog.show();
        }
    }

    final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        CustomAlertDialog dialog = null;
        // Id 0 is the note dialog and id 1 the restore-done dialog; any other id returns null.
        switch (id) {
            case 0:
                dialog = createNoteDialog();
                break;
            case 1:
                dialog = createRestoreDoneDialog();
                break;
        }
        return dialog;
    }

    final void updateLastBackupTime() {
        long lastBackupTime = 0;
        // Saves the newest createTime of all backups. An empty array saves 0, and a null list
        // saves nothing.
        if (backups != null) {
            for (int i = 0; i < backups.length; i++) {
                if (lastBackupTime < backups[i].createTime) {
                    lastBackupTime = backups[i].createTime;
                }
            }
            backupManager.setLastBackupTime(lastBackupTime);
        }
    }
}
