package com.daldato.sync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daldato.sync.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 18: the backup tip on first use fades in, then out. */
@RunWith(RobolectricTestRunner.class)
public class BackupTipTest extends SyncUiSetup {

    /** Waits for the condition while the main looper's clock runs (the tip's animations). */
    private static void awaitWithClock(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 200 rounds of 100 ms of looper time (20 s of animation clock). The 50 ms sleep
        // lets other threads run between rounds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void theFirstUseTipShowsThenFades() throws Exception {
        DXSyncUI ui = openSyncUi("tip-first");
        TextView tip = (TextView) ui.findViewById(R.id.sync_tip_suggest_to_backup);
        // The tip appears only on a fresh account's first use.
        awaitWithClock(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(ui.getString(R.string.sync_tip_first_time_use), tip.getText().toString());
        // After fading out, the tip must end GONE, not merely transparent.
        awaitWithClock(() -> tip.getVisibility() == View.GONE);
    }
}
