package com.daldato.sync.ui;

import static com.daldato.sync.ui.BackupScreenTest.awaitDialog;
import static com.daldato.sync.ui.BackupScreenTest.logIn;
import static com.daldato.sync.ui.BackupScreenTest.row;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.daldato.sync.AppSetup;
import com.daldato.sync.R;
import com.daldato.sync.backup.BackupOperationHandler;
import com.daldato.sync.net.BackupRequest;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Slips mended in the backup code. */
@RunWith(RobolectricTestRunner.class)
public class BackupSlipsTest extends AppSetup {

    @After
    public void tearDown() throws InterruptedException {
        BackupScreenTest.awaitScreenThreads();
    }

    @Test
    public void theProgressTaskEndsWhenTheBackupStopsEarly() throws Exception {
        logIn("bk-busy");
        BackupScreenTest.fillPhone(1, 0, 0);
        new BackupRequest(app).uploadSlot(1, true, false, false, ""); // another backup is running
        BackupAndRestoreActivity activity = BackupScreenTest.open();
        await(() -> "1".equals(BackupScreenTest.text(activity.getWindow().getDecorView(),
                R.id.backup_local_contact_count)));
        BackupScreenTest.startBackup(activity);
        awaitDialog(R.string.backup_dlg_backup_failed_server_backuping_message);

        Field task = BackupOperationHandler.class.getDeclaredField("task");
        task.setAccessible(true);
        AsyncTask<?, ?, ?> progress = (AsyncTask<?, ?, ?>) task.get(activity.backupManager);
        await(() -> progress.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void backupSettingsGoToTheFileOfTheAccountLoggedIn() throws Exception {
        logIn("bk-prefs-a");
        BackupOperationHandler backups = BackupOperationHandler.getInstance(app, null);
        backups.isFirstBackup(); // as the sync screen's start check does
        backups.markFirstBackupDone();
        BackupScreenTest.serverBackup(1, "a");
        BackupAndRestoreActivity activity = BackupScreenTest.open();
        await(() -> row(activity, "a") != null);
        assertTrue(app.getSharedPreferences("backup_preference_bk-prefs-a", 0)
                .getLong("backup_last_backup", 0) > 0);

        logIn("bk-prefs-b");
        assertTrue(backups.isFirstBackup());
    }
}
