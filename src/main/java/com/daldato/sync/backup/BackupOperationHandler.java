/*
 * Runs cloud backups through one process-wide instance. fetchBackupInfo and performBackup first
 * read back any server-side staged package left by an earlier run. performBackup then asks the
 * server for a backup id and uploads each selected data type in batches of 100 JSON records,
 * checking each reply's id, type and received count. Progress goes to the caller's Handler as
 * what-4 messages, and abort and pause flags set from other calls are polled between batches. The
 * backup list, a first-backup flag and the id of an unread staged package are kept per account, in
 * a provider and in a preference file named after the current account.
 */
package com.daldato.sync.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.Providers.BackupProvider;
import com.daldato.sync.Providers.uri.BackupUris;
import com.daldato.sync.contact.GuardFactory;
import com.daldato.sync.contact.SyncCancelledException;
import com.daldato.sync.contact.data.RawContactInfo;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.model.backup.BackupEntry;
import com.daldato.sync.net.BackupRequest;
import com.daldato.sync.net.NetRequestBase;
import com.daldato.sync.net.ParseException;
import com.daldato.sync.net.ServerException;
import com.daldato.sync.response.PimResponse;
import com.daldato.sync.response.ResponseContent;
import com.daldato.sync.utils.MiscUtil;
import com.daldato.sync.utils.StatCollector;
import com.daldato.sync.worker.SyncRecordStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份操作的逻辑总控类，为云备份提供必要的操作支持。
 */

public class BackupOperationHandler implements BackupUris {

    /**
     * Replaced by getInstance whenever it is given a non-null context, so uploads and preference
     * calls use the most recent one.
     */
    private Context context;

    /**
     * Receives progress messages from the upload loops. As with the context, the last non-null
     * handler passed to getInstance is the one used.
     */
    Handler handler;

    private SyncRecordStore db;

    /**
     * Request client created once in the constructor and shared by every server call of the
     * instance.
     */
    private BackupRequest client;

    /**
     * Set by abort and checked before each type and each batch upload. performBackup clears it in
     * its finally block, so the next backup starts uncancelled.
     */
    private boolean aborted = false;

    /**
     * Set by pause and cleared by resume. While it is true, waitWhilePaused blocks the uploading
     * thread.
     */
    private boolean paused = false;

    private static BackupOperationHandler instance;

    /**
     * Progress task of the current operation. It is started before the setup requests and
     * cancelled when an upload method starts loading data or when the operation ends.
     */
    private ProgressTask task;

    private boolean initialized = false;

    /**
     * 构造函数，应为私有，保证单例设计
     *
     * @param ctx 初始的上下文
     * @param h 初始的处理句柄
     */
    private BackupOperationHandler(Context ctx, Handler h) {
        context = ctx;
        handler = h;
        db = SyncRecordStore.getInstance(context);
        client = (BackupRequest)NetRequestBase.create(100,
                context);
    }

    /**
     * 单例设计模式获取入口，每次返回同一个实例
     *
     * @param ctx 新的上下文对象
     * @param h 新的处理句柄
     * @return 实例化的 BackupOperationHandler 对象
     */
    public synchronized static BackupOperationHandler getInstance(Context ctx, Handler h) {
        // Only the first call constructs the instance, so the record store and request client are
        // built from that first call's context. Later calls can only replace the context and
        // handler fields.
        if (instance == null) {
            instance = new BackupOperationHandler(ctx, h);
        }
        // A null argument leaves the value already held in place.
        if (ctx != null) {
            instance.setContext(ctx);
        }
        if (h != null) {
            instance.setHandler(h);
        }
        return instance;
    }

    private void setContext(Context ctx) {
        context = ctx;
    }

    private void setHandler(Handler h) {
        handler = h;
    }

    /**
     * 获取本地数据信息总数
     *
     * @param type 备份的类型
     * @return 对应类型的记录总数
     */
    public int getCount (int type) {
        int count = 0;
        // These codes differ from the bit mask used by fetchBackupInfo and performBackup: 0 counts
        // raw contacts, 1 system call logs and 2 system SMS. Any other value returns 0.
        switch (type) {
            case 0:
                count = db.countRawContacts();
                break;
            case 1:
                count = db.countSystemCallLogs();
                break;
            case 2:
                count = db.countSystemSms();
                break;
        }
        return count;
    }

    /**
     * 查询云端备份的信息，包括各类数据的数量
     * 
     * @param types 备份的范围，是备份类型的位掩码
     * @param bakId 待查询的备份记录标识
     * @param result 返回的各类备份数量，至少 3 个元素
     * @return 操作结果，0 表示成功，负数表示失败
     */
    public int fetchBackupInfo(int types, int bakId, int[] result) {

        // Checked before any network work, because indexes 0 to 2 are written below. A shorter
        // array returns -9.
        if (result.length < 3)
            return -9;

        PimResponse response = null;
        try {
            // Started before the requests and cancelled in the finally block on every exit path,
            // including the early returns.
            task = new ProgressTask(this);
            task.execute();
            // 先读掉上次没读取完的备份包，不关心返回的内容
            int lastUnfinishBakid = getLastBackupId();
            // getLastBackupId returns -1 when nothing is stored. Any id above zero is a package
            // that an earlier performBackup could not read back.
            if (lastUnfinishBakid > 0) {
                client.fetchByBackup(lastUnfinishBakid);
                // 读取过后，把这个备份号重置为无效值
                setLastBackupId(-1);
            }

            // If the read request above throws, the stored id is not reset and the method returns
            // -4 or -5 before this query runs. The read is then retried on the next call.
            String res = client.fetchByType(bakId, types);

            response = new PimResponse(res, 101);

            // Any non-zero result code returns -1. The error code is only logged, never returned.
            if (0 != response.getResultCode()) {
                if (response.resultInfo != null) {
                    String code = response.resultInfo.errorCode;

                    if (code.equals("455"))
                        Log.d("DXSyncBackupOperationHandler",
                                " error !  wrong  slot or type! ");
                }
                return -1;
            } else {
                ResponseContent content = response.getContent();
                // types is the screen's bit mask: contacts 1, SMS 2, call log 4. Example: 5 is
                // contacts and call log.
                boolean hasContacts = (types % 2) > 0;
                boolean hasSms = ((types >> 1) % 2) > 0;
                boolean hasCallLogs = ((types >> 2) % 2) > 0;

                // 当指定 types 包含某类型对象，而返回的服务器数据中不包含该类型时，即返回异常。
                if (hasContacts && content.contactCount < 0)
                        return -1;

                // Each count is written whether or not its type was requested, so an unrequested
                // type can leave a negative value. After an early return of -2 or -3, the slots
                // written before it keep their new values.
                result[0] = content.contactCount;

                if(hasSms && content.smsCount < 0)
                    return -2;

                // Index 2 holds the SMS count and index 1 the call log count, the reverse of the
                // bit order. Example: types 6 requires smsCount and callLogCount to be
                // non-negative, then ends with result[1] = callLogCount and result[2] = smsCount.
                result[2] = content.smsCount;

                if(hasCallLogs && content.callLogCount < 0)
                        return -3;

                result[1] = content.callLogCount;

                if (response != null)
                    response.clear();
            }

        } catch (ServerException e) {
            // Exceptions map to their own codes: -4 for ServerException and -5 for ParseException.
            e.printStackTrace();
            return -4;
        } catch (ParseException e) {
            e.printStackTrace();
            return -5;
        } finally {
            // 资源回收
            if (MiscUtil.isTaskRunning(task))
                task.cancel(true);
        }
        return 0;
    }

    /**
     * 进行备份操作，系统会先在云端申请备份，确认服务器端可以接受后再进行备份
     * 
     * @param type 备份的类型
     * @param bakId 备份的逻辑标识，备份后服务器端存储的也是这个值
     * @param label 备份的标记
     * @return 备份成功返回 1，取消返回 2，其余为失败
     */
    public int performBackup(int type, int bakId, String label) {
        boolean hasContacts = false;
        boolean hasSms = false;
        boolean hasCallLogs = false;
        // Same bit mask as in fetchBackupInfo: 1 contacts, 2 SMS, 4 call log. The upload order
        // below follows this, and each type's upload passes its own bit value as the server type.
        hasContacts = ((type % 2) > 0);
        hasSms = (((type >> 1) % 2) > 0);
        hasCallLogs = (((type >> 2) % 2) > 0);

        // Returned only after the outer catch runs, and both of its branches set it to -1.
        int result = -1;
        PimResponse response = null;
        // Stays -1 until the server grants an id. The finally block uses it to choose between
        // reading every staged package and reading this backup's package.
        int backupId = -1;

        try {
            try {
                task = new ProgressTask(this);
                task.execute();

                // 先读掉上次没读取完的备份包，不关心返回的内容
                int lastUnfinishBakid = getLastBackupId();
                if (lastUnfinishBakid > 0){
                    client.fetchByBackup(lastUnfinishBakid);
                    // 读取过后，把这个备份号重置为无效值
                    setLastBackupId(-1);
                }

                // Asks the server to open a backup for the chosen types, with the caller's id and
                // label, before any data is sent.
                String res = client.uploadSlot(bakId, hasContacts, hasSms, hasCallLogs, label);
                response = new PimResponse(res, 100);
                if (0 != response.getResultCode()) {
                    String code = null;
                    if (response.resultInfo != null) {
                        code = response.resultInfo.errorCode;
                    }

                    if (code != null) {
                        // Codes 451 and 452 both return -2, which sets them apart from other
                        // refusals that return -1.
                        if (code.equals("451")) {
                            return -2;
                        } else if (code.equals("452")) {
                            return -2;
                        }
                    }

                    return -1;
                } else {
                    ResponseContent content = response.getContent();
                    backupId = content.bakId; // 取得服务器返回的 ID
                    // A negative id counts as a refusal even when the result code is zero.
                    if (backupId < 0) {
                        return -1;
                    } else {
                        // Types run in a fixed order: contacts, then the bit-2 records, then call
                        // log. Any result other than 1, including 2 for a cancel inside an upload,
                        // skips the remaining types and is returned as is. Example: type 3 uploads
                        // the first two and skips call log.
                        if (hasContacts) {
                            // The wait comes before the abort check, so an abort made during a
                            // pause takes effect once resume is called.
                            if (isPaused())
                                waitWhilePaused();
                            if (aborted)
                                return 2;
                            result = uploadRecords(backupId, bakId);
                            if (result != 1) {
                                return result;
                            }
                        }
                        if (hasSms) {
                            if (isPaused())
                                waitWhilePaused();
                            if (aborted)
                                return 2;
                            result = uploadListRecords(backupId, bakId);
                            if (result != 1) {
                                return result;
                            }
                        }
                        if (hasCallLogs) {
                            if (isPaused())
                                waitWhilePaused();
                            if (aborted)
                                return 2;
                            result = uploadEntries(backupId, bakId);
                            if (result != 1) {
                                return result;
                            }
                        }
                        if (response != null)
                            response.clear();
                    }
                }
                // Reached only when every selected type returned 1.
                return 1;
            } catch (ServerException e) {
                return -1;
            } catch (ParseException e) {
                return -1;
            } catch (JSONException e) {
                return -1;
            } finally {
                // Early exits (init refused, no id, cancel before the first type) never reach an
                // upload, which is where the progress task is otherwise stopped.
                if (MiscUtil.isTaskRunning(task))
                    task.cancel(true);
                // 任何情况下都要读取服务器端那个暂存的包，
                // 下次进来之后会先检查是否存在暂存包，如果有就读完再继续下次备份！
                if (backupId < 0) {
                    // 没有成功生成备份，直接获取暂存的，
                    // 传 0 拿所有暂存包，拿完就会清除暂存包
                    client.fetchBySlot(0);
                } else {
                    // Reads back this backup's staged package. If the reply has a failing code,
                    // the id is saved so the next fetchBackupInfo or performBackup reads it first.
                    // If the read throws instead, no id is saved and the outer catch returns -1,
                    // replacing whatever the try block returned.
                    String res = client.fetchByBackup(backupId);
                    PimResponse pimResponse = new PimResponse(res,
                            100);
                    if (0 != pimResponse.getResultCode()) {
                        // 读取失败时不能清除掉服务器上的临时包，
                        // 保存到本地
                        // 等到下次备份之前再去读取
                        setLastBackupId(backupId);
                    }
                }
                // Cleared on every path that reaches here, so a cancel applies only to the backup
                // in progress. The paused flag is not cleared.
                aborted = false;
            }
        } catch (ServerException e) {
            // Reached when a read call in the finally block throws. That exception discards the
            // inner return value, so even a completed backup then reports -1.
            result = -1;
        } catch (ParseException e) {
            result = -1;
        }
        return result;
    }

    /**
     * 用户可以在备份过程中取消备份的进行。
     */
    public void abort() {
        // Only sets the flag. The running upload returns 2 at its next check, which happens before
        // each type and before each batch is sent, not during a request.
        aborted = true;
    }

    /**
     * 查询备份是否已被取消。
     * 
     * @return 已取消返回 true，否则返回 false
     */
    public boolean isAborted() {
        return aborted;
    }

    /**
     * 用户可以在备份过程中暂停备份的进行。
     */
    public void pause() {
        // Takes effect at the next check before a type or a batch, where the uploading thread then
        // sleeps until resume.
        paused = true;
    }

    /**
     * 查询备份是否处于暂停状态。
     * 
     * @return 已暂停返回 true，否则返回 false
     */
    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Clears the flag polled by waitWhilePaused, which notices the change within one 2-second
     * sleep.
     */
    public void resume() {
        paused = false;
    }

    private void waitWhilePaused() {
        // Only resume ends this loop, because abort is not checked here. A paused backup stays
        // blocked until resume and then returns 2 at the abort check that follows.
        while (paused) {
            try {
                Thread.sleep(1000 * 2);
            } catch (InterruptedException e) {
                // 不管！只要 pause 没被清就继续等！
            }
        }
    }

    /**
     * 上传联系人信息
     * 
     * @param backupId 备份的逻辑标识
     * 
     * @return 备份成功返回 1，取消返回 2，失败返回 -1
     */
    private int uploadRecords(int backupId, int type) {
        int result = -1; // 默认失败
        // The progress task is stopped as soon as data work starts. From here on, progress is
        // reported only through handler messages.
        if (MiscUtil.isTaskRunning(task))
            task.cancel(true);
        Cursor cursor = null; // 直接操作数据库游标，效率更高

        // Contacts are read one cursor row at a time, unlike the other two types, which load their
        // whole list first.
        cursor = GuardFactory.getContactGuard(context).queryContactCursor();
        if (null == cursor)
            return result; // 打开失败，返回错误

        // This total serves as the progress total and also decides whether a full batch is the
        // last one.
        int count = cursor.getCount(); // 限定预期的总量值

        int uploadCount = 0;
        try {
            cursor.moveToFirst();
            int buf = 0; // 数据缓存，其值代表当前位置，0 位标识包开始，100 为包结束
            JSONArray jsonDatas = new JSONArray(); // JSON 对象附加，含 100 条数据
            while (!cursor.isAfterLast()) {
                RawContactInfo info = new RawContactInfo();
                info.readFromCursor(cursor);
                info.loadDataRows(context);
                jsonDatas.put(info.toInsertJson());
                cursor.moveToNext();
                buf++;
                uploadCount++;
                // A full batch is sent with the continuation flag true only while more rows
                // remain. The last batch always goes through the final call below with false, even
                // when it holds exactly 100. Example: 250 rows go out as 100, 100 and a final 50;
                // 200 rows as 100 and a final 100; 0 rows as a single empty final batch.
                if (buf == 100
                        && uploadCount < count) {
                    if (isPaused())
                        waitWhilePaused();
                    if (aborted)
                        return 2;
                    String res = client.uploadBackup(backupId,
                            1, buf, jsonDatas,
                            true);
                    PimResponse pimResponse = new PimResponse(res,
                            100);

                    if (0 != pimResponse.getResultCode()) {
                        // 任意一处失败，直接停止处理
                        return -1;
                    } else {

                        ResponseContent response = pimResponse.getContent();
                        // The reply must echo this backup's id, server type 1 and the exact number
                        // of records sent. Any mismatch fails the whole backup.
                        if (response.bakId != backupId ||
                                response.type != 1 ||
                                response.receivedCount != buf) {
                            return -1;
                        }

                        jsonDatas = new JSONArray(); // 回收数据块
                        buf = 0; // 重置计数

                        // Reports the records sent so far against the cursor count, tagged with
                        // type 1.
                        Message msg = new Message(); // 刷新通知界面
                        msg.what = 4;
                        Bundle binder = new Bundle();
                        binder.putInt("progress_current",
                                uploadCount);
                        binder.putInt("progress_total",
                                count);
                        binder.putInt("progress_type",
                                1);
                        msg.setData(binder);

                        handler.sendMessage(msg);
                    }
                }
            }

            if (isPaused())
                waitWhilePaused();

            if (aborted)
                return 2;
            // Final batch, sent after the loop even when it is empty.
            String res = client.uploadBackup(backupId, 1,
                    buf, jsonDatas, false);

            PimResponse pimResponse = new PimResponse(res, 100);
            
            if (0 != pimResponse.getResultCode()) {    
                // 上传失败，直接停止处理
                return -1;
            } else {
                ResponseContent response = pimResponse.getContent();

                if (response.bakId != backupId ||
                        response.type != 1 ||
                        response.receivedCount != buf) {
                    return -1;
                }

                Message msg = new Message(); // 刷新通知界面
                msg.what = 4;
                Bundle binder = new Bundle();
                binder.putInt("progress_current",
                        uploadCount);
                binder.putInt("progress_total", count);
                binder.putInt("progress_type", 1);

                msg.setData(binder);

                handler.sendMessage(msg);
                if (pimResponse != null)
                    pimResponse.clear();
            }
            // Recorded only after the final batch has been accepted.
            StatCollector.getInstance().addCount(
                    100,
                    100, 1, count);
            result = 1; // 至此上传成功
            return result;
        } catch (ServerException e) {
            result = -1;
        } catch (ParseException e) {
            result = -1;
        } catch (JSONException e) {
            result = -1;
        } finally {
            // Closing here also covers the early returns for a cancel or a rejected batch.
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 上传彩信信息
     * 
     * @param backupId 备份的逻辑标识
     * 
     * @return 备份成功返回 1，取消返回 2，失败返回 -1
     */
    private int uploadListRecords(int backupId, int type) {
        int result = -1; // 结果状态
        ArrayList calllogList = new ArrayList();

        try {
            // Loads every record into memory before uploading. The list comes from
            // GuardFactory.getMmsGuard and is sent as server type 2.
            calllogList = GuardFactory.getMmsGuard(context).loadAll();
        } catch (SyncCancelledException exe) { // 读取被用户取消
            // A cancel during loading returns 2, the same value as an abort.
            return 2;
        } finally {
            // Cancelled whether loading succeeded, failed or was cancelled.
            if (MiscUtil.isTaskRunning(task))
                task.cancel(true);
        }

        // A null list returns -1 with nothing sent. An empty list still sends one empty final
        // batch.
        if (null == calllogList)
            return result; // 打开或读取失败，返回默认值

        int count = calllogList.size();

        JSONArray jsonDatas = new JSONArray(); // JSON 对象附加，含 100 条数据
        try {
            int buf = 0;
            for (int i = 0; i < count; i++) {
                SyncItem item = (SyncItem) calllogList.get(i);
                JSONObject obj = item.toInsertJson();
                jsonDatas.put(obj); // 追加到上传对象
                buf++;
                // i < count - 1 means at least one record remains, giving the same batching as
                // uploadRecords: exactly 100 records go out as one final batch with flag false.
                if (buf == 100
                        && i < count - 1) {

                    if (isPaused())
                        waitWhilePaused();

                    if (aborted)
                        return 2;

                    String res = client.uploadBackup(backupId,
                            2,
                            buf, jsonDatas, true);

                    PimResponse pimResponse = new PimResponse(res,
                            100);

                    if (0 != pimResponse.getResultCode()) {
                        return -1;
                    } else {

                        ResponseContent response = pimResponse.getContent();
        
                        if (response.bakId != backupId ||
                                response.type != 2 ||
                                response.receivedCount != buf) {
                            return -1;
                        }
                        
                        jsonDatas = new JSONArray();
                        buf = 0;
                        Message msg = new Message(); // 刷新通知界面
                        msg.what = 4;
                        Bundle binder = new Bundle();
                        // i + 1 is the number of records sent so far.
                        binder.putInt("progress_current",
                                i + 1);
                        binder.putInt("progress_total",
                                count);
                        binder.putInt("progress_type",
                                2);

                        msg.setData(binder);
                        handler.sendMessage(msg);
                    }
                }
            } // for

            if (isPaused())
                waitWhilePaused();

            if (aborted)
                return 2;

            String res = client.uploadBackup(backupId, 2,
                    buf, jsonDatas, false);

            PimResponse pimResponse = new PimResponse(res,
                    100);

            if (0 != pimResponse.getResultCode()) {
                return -1;
            } else {
                ResponseContent response = pimResponse.getContent();

                if (response.bakId != backupId ||
                        response.type != 2 ||
                        response.receivedCount != buf) {
                    return -1;
                }

                Message msg = new Message(); // 刷新通知界面
                msg.what = 4;
                Bundle binder = new Bundle();
                // The final message reports count of count, so progress ends full.
                binder.putInt("progress_current",
                        count);
                binder.putInt("progress_total", count);
                binder.putInt("progress_type", 2);
                msg.setData(binder);
                handler.sendMessage(msg);

                if (pimResponse != null)
                    pimResponse.clear();
            }
            StatCollector.getInstance().addCount(
                    100,
                    100, 3, count);
            // An exception skips this line and leaves result at -1, so network and parse failures
            // look like any other failure to performBackup.
            result = 1; // 至此上传成功
        } catch (ServerException e) {
        } catch (ParseException e) {
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * 上传短信信息
     * 
     * @param backupId 备份的逻辑标识
     * 
     * @return 备份成功返回 1，取消返回 2，失败返回 -1
     */
    private int uploadEntries(int backupId, int type) {
        int result = -1;
        ArrayList calllogList = new ArrayList();
        try {
            // Same flow as uploadListRecords, with the list from GuardFactory.getCallLogGuard,
            // sent as server type 4 and checked against type 4 in each reply.
            calllogList = GuardFactory.getCallLogGuard(context).loadAll();

        } catch (SyncCancelledException exe) {
            return 2;
        } finally {
            if (MiscUtil.isTaskRunning(task))
                task.cancel(true);
        }

        if (null == calllogList)
            return result; // 打开或读取失败，返回默认值

        int count = calllogList.size();
        JSONArray jsonDatas = new JSONArray(); 
        try {
            int buf = 0;
            for (int i = 0; i < count; i++) {
                SyncItem item = (SyncItem) calllogList.get(i);
                JSONObject obj = item.toInsertJson();
                jsonDatas.put(obj); // 追加到上传对象
                buf++;
                // Batch size and the continuation rule match the other two uploads.
                if (buf == 100
                        && i < count - 1) {

                    if (isPaused())
                        waitWhilePaused();

                    if (aborted)
                        return 2;

                    String res = client.uploadBackup(backupId,
                            4, buf, jsonDatas, true);

                    PimResponse pimResponse = new PimResponse(res,
                            100);
                    
                    if (0 != pimResponse.getResultCode()) {
                        return -1;
                    } else {
                        ResponseContent response = pimResponse.getContent();
                        
                        if (response.bakId != backupId ||
                                response.type != 4 ||
                                response.receivedCount != buf) {
                            return -1;
                        }
                        
                        jsonDatas = new JSONArray();
                        buf = 0;
                        
                        Message msg = new Message(); // 刷新通知界面
                        msg.what = 4;
                        Bundle binder = new Bundle();
                        binder.putInt("progress_current",
                                i + 1);
                        binder.putInt("progress_total",
                                count);
                        binder.putInt("progress_type",
                                4);

                        msg.setData(binder);

                        handler.sendMessage(msg);

                    }
                }
            }// for
            if (isPaused())
                waitWhilePaused();

            if (aborted)
                return 2;
            String res = client.uploadBackup(backupId, 4,
                    buf, jsonDatas, false);

            PimResponse pimResponse = new PimResponse(res,
                    100);

            if (0 != pimResponse.getResultCode()) {
                return -1;
            } else {
                ResponseContent response = pimResponse.getContent();

                if (response.bakId != backupId ||
                        response.type != 4 ||
                        response.receivedCount != buf) {
                    return -1;
                }

                Message msg = new Message(); // 刷新通知界面
                msg.what = 4;
                Bundle binder = new Bundle();
                binder.putInt("progress_current",
                        count);
                binder.putInt("progress_total", count);
                binder.putInt("progress_type", 4);
                
                msg.setData(binder);

                handler.sendMessage(msg);
                if (pimResponse != null)
                    pimResponse.clear();
            }
            StatCollector.getInstance().addCount(
                    100,
                    100, 2, count);
            result = 1;
        } catch (ServerException e) {
        } catch (ParseException e) {
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * 加载云端的备份记录列表
     * 
     * @return 条目数组
     */
    public BackupEntry[] listBackups() throws SyncException {
        try {
            // One request returns both the count and the entries read through getBackupItem.
            String res = client.fetchCount();
            PimResponse response = new PimResponse(res,
                    100);
            if (0 == response.getResultCode()) {
                ResponseContent content = response.getContent();
                int count = content.count;
                // No entries returns null rather than an empty array, so callers must handle null
                // as well as the SyncException.
                if (count < 1) {
                    return null;
                } else {
                    BackupEntry[] entriesHolder;
                    // 首条记录的状态为 0 时跳过它
                    boolean alreadyOne = content.getBackupItem(0).slotId == 0;
                    if (alreadyOne) {
                        entriesHolder = new BackupEntry[count - 1];
                    } else {
                        entriesHolder = new BackupEntry[count];
                    }

                    if (entriesHolder.length < 1) {
                        return null;
                    }

                    for (int i = 0; i < count
                            - (alreadyOne ? 1 : 0); i++) {
                        BackupEntry item = content.getBackupItem(i
                                + (alreadyOne ? 1 : 0));

                        entriesHolder[i] = item;
                    }

                    if (response != null)
                        response.clear();
                    return entriesHolder;
                }
            }
            // A non-zero result code, like either exception, becomes a SyncException.
            throw new SyncException(this);
        } catch (ServerException e) {
            throw new SyncException(this);
        } catch (ParseException e) {
            throw new SyncException(this);
        }
    }

    public void saveBackupList(BackupEntry[] entries) {
        // A null account is stored as the empty string, so the delete and the inserts use the same
        // key.
        String account = SyncOperationHandler
                .getInstance(context, null).getAccountName(context, null);
        if (account == null){
            account = "";
        }
        String[] args = new String[] { account };
        // 先清除该账号下的全部记录
        BackupProvider.getInstance(context).delete(
                backupUri, "an=?",
                args);

        // An empty array therefore leaves the account with no rows. Each row gets the account in
        // column an, so the next call's delete finds it.
        for (int i = 0; i < entries.length; i++) {
            ContentValues values = entries[i].toContentValues();
            values.put("an",
                    account);
            BackupProvider.getInstance(context).insert(
                    backupUri, values);
        }
    }

    /**
     * 确认一个备份。
     * 
     * @param backupRecord 记录的标识
     * @param bakName 备份名称
     * @return 成功返回 1，失败返回 -1
     */
    public int confirmBackup(int backupRecord, String bakName) {

        int result = -1;

        try {
            // 1 means a zero result code. Any rejection or exception gives -1.
            String res = client.fetchByLabel(backupRecord, bakName);
            PimResponse pimResponse = new PimResponse(res,
                    100);

            if (0 != pimResponse.getResultCode()) {
                result = -1;
            } else {
                result = 1;
            }
        } catch (ServerException e) {
        } catch (ParseException e) {
        }
        return result;
    }

    // 获得离上次备份经过了多少天。 返回 -1 表示获取时间信息失败。
    public int getDaysSinceLastBackup() {
        // Checked first, so an offline device returns -1 without sending a request.
        if (!MiscUtil.isNetworkConnected(context)) {
            return -1;
        }

        int result = -1;
        try {
            BackupEntry[] backups = listBackups();
            if (null == backups || backups.length == 0)
                return result;

            long lastTime = 0;
            // Keeps the newest createTime among the listed entries.
            for (BackupEntry backup : backups) {
                if (backup.createTime > lastTime) {
                    lastTime = backup.createTime;
                }
            }

            long current = System.currentTimeMillis();
            // Counts whole days by truncating the millisecond difference, with createTime taken as
            // milliseconds like currentTimeMillis. Example: 36 hours apart is 129,600,000 ms,
            // which gives 1.
            result = (int)((current - lastTime) / 1000 / 3600 / 24);
        } catch (SyncException e) {
        }
        return result;
    }

    // 获得是否为第一次备份。首次备份完成后由 markFirstBackupDone 标记为“已完成”。
    public boolean isFirstBackup() {
        // The default of -1 applies when the key is absent, so any account that never called
        // markFirstBackupDone counts as first. Because the file is per account, a new account
        // starts as first again.
        return getFirstBackupFlag() < 0;
    }

    // 标记首次备份的操作已经完成。
    public void markFirstBackupDone() {
        SharedPreferences.Editor editor = accountPrefs().edit();
        editor.putInt("backup_is_first_time",
                1);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    // 保存最后一次成功备份的时间戳
    public void setLastBackupTime(long lastBackupTime) {
        SharedPreferences.Editor editor = accountPrefs().edit();
        editor.putLong("backup_last_backup", lastBackupTime);
        editor.commit();
    }

    // Private 方法

    // 保存暂存包尚未读取的备份号
    private void setLastBackupId(int lastBackupId) {
        // Storing -1 clears the pending id, since callers treat only values above zero as pending.
        SharedPreferences.Editor editor = accountPrefs().edit();
        editor.putInt("backup_last_bakid", lastBackupId);
        editor.commit();
    }

    // 读出暂存包尚未读取的备份号。
    private int getLastBackupId() {
        // Returns -1 when no id has been stored.
        return accountPrefs().getInt("backup_last_bakid", -1);
    }

    // 读出首次备份标记
    private long getFirstBackupFlag() {
        return accountPrefs().getInt("backup_is_first_time", -1);
    }

    // The file of the account logged in now, opened at each call: one kept from an earlier call
    // may have been opened before the account was known, or for another account.
    private SharedPreferences accountPrefs() {
        String account = SyncOperationHandler
                .getInstance(null, null).getAccountName(context, null);
        // String concatenation turns a null account name into the text null, so calls made while
        // no account name is available all share one file.
        return context.getSharedPreferences("backup_preference_" + account, Context.MODE_PRIVATE);
    }

}
