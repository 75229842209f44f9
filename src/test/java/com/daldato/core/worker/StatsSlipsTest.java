package com.daldato.core.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.daldato.sync.utils.ReportStatusUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Slips mended in the statistics. */
@RunWith(RobolectricTestRunner.class)
public class StatsSlipsTest {

    @Test
    public void failedInitKeepsQueuedReportsInsteadOfRequeueingForever() throws Exception {
        UsageStatsTest.reset();
        // Counts the init requests this context broadcasts. More than 10 means the reports keep
        // being queued again and again.
        Context app = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            int initRequests;

            @Override
            public void sendBroadcast(Intent intent) {
                if (++initRequests > 10) {
                    throw new AssertionError("reports queued again and again");
                }
            }
        };
        // One report is queued before any core exists.
        ReportStatusUtil.reportCount(app, "login", 1);
        // a context without a base makes ReportCore.getInstance fail
        new ReportStatusUtil().onReceive(new ContextWrapper(null), new Intent("com.daldato.sync.dx_core_need_init"));
        assertNull(ReportStatusUtil.core);
        // After the failed init, that one report is still queued, not lost and not doubled.
        assertEquals(1, ReportStatusUtil.pendingReports.size());
    }

    @Test
    public void dxVersionIsTheFileTextWithoutPadding() throws Exception {
        File file = File.createTempFile("dxversion", null);
        // The file holds exactly this text, and readFileHead must return it with no padding.
        Files.writeString(file.toPath(), "2.1");
        // readFileHead is private and static, so it is called through reflection with a null
        // receiver.
        Method readFileHead = SystemInfo.class.getDeclaredMethod("readFileHead", String.class);
        readFileHead.setAccessible(true);
        assertEquals("2.1", readFileHead.invoke(null, file.getPath()));
    }
}
