package com.daldato.sync.ui;

import static com.daldato.sync.ui.BackupScreenTest.awaitDialog;
import static com.daldato.sync.ui.BackupScreenTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.backup.BackupOperationHandler;
import com.daldato.sync.net.BackupRequest;
import com.daldato.sync.response.PimResponse;
import com.daldato.sync.widget.CustomAlertBuilder;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Slips mended in the backup code, and a check read as a slip that is right as written. */
@RunWith(RobolectricTestRunner.class)
public class BackupSlipsTest extends AppSetup {

    @Test
    public void theProgressTaskEndsWhenTheBackupStopsEarly() throws Exception {
        logIn(app, "bk-busy");
        BackupScreenTest.fillPhone(1, 0, 0);
        // An upload slot opened here with no data makes the server refuse the next backup as
        // already running.
        new BackupRequest(app).uploadSlot(1, true, false, false, ""); // another backup is running
        BackupAndRestoreActivity activity = BackupScreenTest.open();
        await(() -> "1".equals(BackupScreenTest.text(activity.getWindow().getDecorView(),
                R.id.backup_local_contact_count)));
        BackupScreenTest.startBackup(activity);
        awaitDialog(R.string.backup_dlg_backup_failed_server_backuping_message);

        // Reads the private field "task" by name; renaming that field breaks this test.
        Field task = BackupOperationHandler.class.getDeclaredField("task");
        task.setAccessible(true);
        AsyncTask<?, ?, ?> progress = (AsyncTask<?, ?, ?>) task.get(activity.backupManager);
        // The progress task must reach FINISHED even though the backup stopped at the server's
        // refusal.
        await(() -> progress.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void backupSettingsGoToTheFileOfTheAccountLoggedIn() throws Exception {
        logIn(app, "bk-prefs-a");
        BackupOperationHandler backups = BackupOperationHandler.getInstance(app, null);
        // Called in the same order as the sync screen, so the settings are read before
        // markFirstBackupDone writes them.
        backups.isFirstBackup(); // as the sync screen's start check does
        backups.markFirstBackupDone();
        BackupScreenTest.serverBackup(1, "a");
        BackupAndRestoreActivity activity = BackupScreenTest.open();
        await(() -> row(activity, "a") != null);
        // Settings live in a file per account, named "backup_preference_" plus the account name.
        assertTrue(app.getSharedPreferences("backup_preference_bk-prefs-a", 0)
                .getLong("backup_last_backup", 0) > 0);

        logIn(app, "bk-prefs-b");
        // The same handler, after the account changes, must read the new account's file, where no
        // backup is recorded.
        assertTrue(backups.isFirstBackup());
    }

    /** Left as written: the SMS bit (2, held in hasCallLogs) is checked against the SMS number. */
    @Test
    public void anSmsRestoreIsCheckedAgainstTheSlotsSmsNumber() throws Exception {
        logIn(app, "bk-sms-only");
        BackupRequest request = new BackupRequest(app);
        // The second flag marks this as an SMS slot; the upload then holds SMS type 2.
        int id = new PimResponse(request.uploadSlot(1, false, true, false, ""), 100).getContent().bakId;
        request.uploadBackup(id, 2, 1, new JSONArray().put(new JSONObject().put("body", "hi")), false);
        request.fetchByBackup(id);

        int[] versions = new int[3];
        // Type 2 checked in slot 1 must return 0 and leave a non-negative entry at index 2.
        assertEquals(0, BackupOperationHandler.getInstance(app, null).fetchBackupInfo(2, 1, versions));
        assertTrue(versions[2] >= 0);
    }

    @Test
    public void aChoiceWithAnEmptyDataPartAndNoCheckedArrayIsListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new CustomAlertBuilder(activity)
                .setMultiChoiceItems(new CharSequence[] {"Contacts:"}, null, null).create().getListView();
        View item = list.getAdapter().getView(0, null, list);
        // The trailing ":" is dropped from the label, and the empty part after it shows as "".
        assertEquals("Contacts", ((TextView) item.findViewById(R.id.item_text)).getText().toString());
        assertEquals("", ((TextView) item.findViewById(R.id.item_data)).getText().toString());
    }
}
