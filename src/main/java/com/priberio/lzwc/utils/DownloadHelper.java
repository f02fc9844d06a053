/*
 * Tracks downloads handed to the system DownloadManager and reports their state to a Listener.
 * addTask enqueues a request and adds the Task to pendingTasks; a worker thread polls each task's
 * row about every 80 ms, copies status, sizes and progress into the Task, retries failures, drops
 * finished or exhausted tasks, and posts each Task to a Handler that turns its status into one
 * listener callback. pendingTasks is guarded by queueLock, and the worker parks on waitLock while
 * the list is empty until ensureWorkerRunning wakes it. init must run before addTask, and
 * setListener before the first posted message is handled.
 */
package com.priberio.lzwc.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priberio.lib.utils.log.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadHelper {

    private DownloadManager downloadManager;
    private Context context;
    private List<Task> pendingTasks = new ArrayList<>();
    /**
     * Retry count per Task, read on the worker thread and on the handler's thread. Task has no
     * equals or hashCode, so entries are keyed by object identity and the same Task instance must
     * be used throughout.
     */
    private Map<Task, Integer> retryCounts = new HashMap<>();
    private final Object queueLock = new Object();
    private final Object waitLock = new Object();
    /**
     * Set by addTask; while it is true the worker keeps waiting for new tasks instead of ending.
     */
    private boolean running;
    /**
     * Pause between full polling passes over pendingTasks, in milliseconds.
     */
    private int pollIntervalMs = 80;
    private Thread workerThread;
    private Listener listener;

    private DownloadHelper() {
    }

    /**
     * Lazy singleton through a holder class: the instance, and the Handler inside it, is built on
     * the thread that first calls getInstance, so that thread must have a Looper and receives all
     * listener callbacks.
     */
    public static DownloadHelper getInstance() {
        return DownloadHelper.Holder.instance;
    }

    private static class Holder {
        private static final DownloadHelper instance = new DownloadHelper();
    }

    /**
     * Reads the DownloadManager row for the task's current download id and updates the Task in
     * place. It runs on the worker thread while queueLock is held; itr is the worker's own
     * iterator, so completed or exhausted tasks are removed mid-iteration without breaking the
     * loop. If no row matches, the Task is left unchanged and stays queued.
     */
    private void queryTaskStatus(Task task, Iterator<Task> itr) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(task.getDownloadId());
        Cursor cursor = downloadManager.query(query);
        // A null cursor returns early, so the task is simply polled again on the next pass.
        if (cursor == null) {
            LogUtil.i("DownloadHelper", "Cursor == null");
            return;
        }
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            task.setStatus(status);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    LogUtil.i("DownloadHelper", ">>>下载暂停");
                    break;
                case DownloadManager.STATUS_PENDING:
                    LogUtil.i("DownloadHelper", ">>>下载延迟");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，更新进度
                    task.setBytesSoFar(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                    task.setTotalSize(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                    // An unknown total of 0 would make the BigDecimal division throw, so progress
                    // keeps its old value until the size is known.
                    if (task.getTotalSize() == 0) {
                        break;
                    }
                    // The ratio is rounded to two decimals before scaling: 125 of 1000 bytes gives
                    // 0.125, rounded half-down to 0.12, so progress 12.0; 512 of 2048 gives 25.0.
                    // Progress therefore moves in whole-percent steps.
                    task.setProgress(new BigDecimal(task.getBytesSoFar()).divide(new BigDecimal(task.getTotalSize()), 2, BigDecimal.ROUND_HALF_DOWN)
                            .multiply(new BigDecimal(100)).floatValue());
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    LogUtil.i("DownloadHelper", ">>>下载完成");
                    // The task leaves both the map and pendingTasks, so this poll is the last one
                    // the handler receives for it.
                    retryCounts.remove(task);
                    removeTask(itr);
                    task.setBytesSoFar(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                    task.setTotalSize(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                    task.setProgress(100f);
                    LogUtil.i("DownloadHelper", "下载完成的路径: " + task.getFileName());
                    if (task.getTotalSize() == 0) {
                        LogUtil.i("DownloadHelper", ">>>下载完成,总长为0");
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    LogUtil.i("DownloadHelper", ">>>下载失败");
                    // A missing count is treated as exhausted, so only tasks that went through
                    // addTask get retries. With counts 0, 1 and 2 a new request is enqueued and
                    // the count rises; at 3 the task is dropped, giving at most three retries
                    // after the first attempt.
                    int oldRetryCounts = 3;
                    if (retryCounts.containsKey(task)) {
                        oldRetryCounts = retryCounts.get(task);
                    }
                    if (oldRetryCounts < 3) {
                        retryCounts.put(task, oldRetryCounts + 1);
                        // The retry is a new download with a new id, written back so later polls
                        // query the new row.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(task.getUrl()));
                        request.setDestinationInExternalFilesDir(context, task.getDirectory(), task.getFileName());
                        long downloadId = downloadManager.enqueue(request);
                        task.setDownloadId(downloadId);
                        // The retry is under way, so the handler must not take this poll as the
                        // final failure.
                        task.setStatus(DownloadManager.STATUS_PENDING);
                    } else {
                        // Exhausted: the task leaves the queue with status FAILED and its count
                        // still at 3, which is what lets the handler report the failure.
                        removeTask(itr);
                    }
                    break;
                default:
                    // Any other status code is only logged, and the task stays queued for the next
                    // pass.
                    Log.e("DownloadHelper", "DownloadManagerStatus" + status);
                    break;
            }
        }
        // Reached on every path, including the zero-total case in RUNNING.
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Java monitors are re-entrant, so taking queueLock again here does not block the worker,
     * which already holds it.
     */
    private void removeTask(Iterator<Task> itr) {
        synchronized (queueLock) {
            itr.remove();
        }
    }


    /**
     * Queues a task and starts its download. The Task must carry url, directory and fileName; the
     * file is written under the app's external files directory in that subdirectory. Adding the
     * same Task object again resets its retry count to 0.
     */
    public void addTask(Task task) {
        synchronized (queueLock) {
            pendingTasks.add(task);
            running = true;
        }
        ensureWorkerRunning();
        retryCounts.put(task, 0);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(task.getUrl()));
        request.setDestinationInExternalFilesDir(context, task.getDirectory(), task.getFileName());
        long downloadId = downloadManager.enqueue(request);
        task.setDownloadId(downloadId);
    }

    /**
     * Must be called before addTask; it supplies the DownloadManager and the Context that decides
     * where downloaded files go.
     */
    public void init(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Wakes a worker parked on waitLock, then starts a new worker when there is none or the old
     * one has ended, for example after an exception stopped its loop.
     */
    public void ensureWorkerRunning() {
        synchronized (waitLock) {
            waitLock.notify();
        }
        if (workerThread == null || !workerThread.isAlive() || workerThread.isInterrupted()) {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (running) {
                            // Each pass holds queueLock for the whole sweep, so addTask blocks
                            // until the sweep finishes.
                            while (!pendingTasks.isEmpty()) {
                                synchronized (queueLock) {
                                    Iterator<Task> itr = pendingTasks.iterator();
                                    while (itr.hasNext()) {
                                        Task task = itr.next();
                                        queryTaskStatus(task, itr);
                                        Message message = new Message();
                                        message.obj = task;
                                        // The Task object itself is posted, and the handler reads
                                        // its status to choose a callback.
                                        handler.sendMessage(message);
                                    }
                                }
                                // The sleep is outside queueLock, so addTask can add a task during
                                // the pause.
                                Thread.sleep(pollIntervalMs);
                            }
                            // The list is checked again under waitLock, so a task added after the
                            // loop above is not missed: addTask notifies under the same lock.
                            synchronized (waitLock) {
                                if (pendingTasks.isEmpty()) {
                                    waitLock.wait();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including InterruptedException from sleep or wait, ends
                        // the worker; the next ensureWorkerRunning call starts a fresh one.
                        e.printStackTrace();
                    }
                }
            });
            workerThread.start();
        }
    }

    /**
     * Maps each posted Task's status to one listener call on the Looper of the thread that created
     * the singleton; listener must already be set when the first message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Task task = (Task) msg.obj;
            if (task == null) {
                return;
            }
            int status = task.getStatus();
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    listener.onStopped(task);
                    break;
                case DownloadManager.STATUS_PENDING:
                    // PENDING covers both a newly queued download and a retry the worker has just
                    // enqueued, so onStarted can fire again after a failure.
                    listener.onStarted(task);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    //回调可回调多次
                    listener.onProgress(task);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //回调只回调一次
                    if (task.isFinished()) break;
                    // finished is set before the callback, so any later SUCCESSFUL message for the
                    // same Task is ignored.
                    task.setFinished(true);
                    listener.onCompleted(task);
                    break;
                case DownloadManager.STATUS_FAILED:
                    //重试次数用尽后回调一次
                    if (retryCounts.containsKey(task) && retryCounts.get(task) >= 3) {
                        // Removing the count keeps onFailed to one call for an exhausted task.
                        retryCounts.remove(task);
                        listener.onFailed("下载失败", task);
                    }
                    break;
            }
        }
    };

    /**
     * Mutable record shared by caller, worker and handler: the caller fills url, directory and
     * fileName, the worker writes downloadId, status, sizes and progress, and the handler sets
     * finished.
     */
    public static class Task {
        private String url;
        private String fileName;
        private String directory;
        private long downloadId;
        /**
         * Percent set by the worker: a whole number while running, 100 once the download succeeds.
         */
        private float progress;
        /**
         * Set by the handler on the first SUCCESSFUL message; it guards onCompleted against
         * repeats.
         */
        private boolean finished;
        private int status;   //DownloadManager 的状态全部记录在这里
        private int totalSize;
        private int bytesSoFar;
        private Object tag;

        public int getBytesSoFar() {
            return bytesSoFar;
        }

        public long getDownloadId() {
            return downloadId;
        }

        public String getFileName() {
            return fileName;
        }

        public String getDirectory() {
            return directory;
        }

        public float getProgress() {
            return progress;
        }

        public int getStatus() {
            return status;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public String getUrl() {
            return url;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public void setBytesSoFar(int bytesSoFar) {
            this.bytesSoFar = bytesSoFar;
        }

        public void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setDirectory(String directory) {
            this.directory = directory;
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public void setTotalSize(int totalSize) {
            this.totalSize = totalSize;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Called on the Handler's thread once per task per poll: onProgress repeats for each running
     * poll and onStopped for each paused poll, while onCompleted is guarded to fire once per Task.
     */
    public interface Listener {
        void onProgress(Task task);

        void onStarted(Task task);

        void onStopped(Task task);

        void onFailed(String error, Task task);

        void onCompleted(Task task);
    }
}
