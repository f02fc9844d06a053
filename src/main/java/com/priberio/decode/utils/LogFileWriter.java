/*
 * Appends log text to a single file at the root of external storage, off the calling thread, using
 * RxJava. getInstance lazily builds the singleton under a class lock, and on that first build
 * deletes any existing log file when write permission is held. Later calls therefore append to a
 * fresh file for the process. Each write builds an Observable that checks permission, creates and
 * appends to the file, then completes on a computation thread. A WriteObserver tracks that write
 * in the shared static container until it ends. ConfigManager must already hold a context before
 * getInstance or write is called.
 */
package com.priberio.decode.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * 日志文件输出
 */
public class LogFileWriter {

    private static LogFileWriter sInstance;

    /**
     * Shared by every WriteObserver and created in the constructor, so getInstance must run before
     * any observer starts.
     */
    private static CompositeDisposable sCompositeDisposable;

    private LogFileWriter() {
        sCompositeDisposable = new CompositeDisposable();
    }

    public static LogFileWriter getInstance() {

        if (sInstance == null) {
            synchronized (LogFileWriter.class) {
                if (sInstance == null) {
                    sInstance = new LogFileWriter();
                    // Only the first getInstance in a process reaches this check, so the old log
                    // is removed once per run. Without permission the old file is kept and later
                    // writes are skipped anyway.
                    if (ConfigManager.getInstance().getContext().getPackageManager()
                            .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ConfigManager.getInstance().getContext().getPackageName())
                            == PackageManager.PERMISSION_GRANTED) {
                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "priberio-qccc.log");
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * The lock covers only building and subscribing the Observable; the append itself runs later
     * on a computation thread.
     */
    public synchronized void write(final String log) {

        // Each call schedules one asynchronous append on the scheduler returned by Schedulers.computation().
        // The caller never blocks on file I/O.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                // Without the storage permission the write completes normally and the text is
                // dropped with no error.
                if (ConfigManager.getInstance().getContext().getPackageManager()
                        .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ConfigManager.getInstance().getContext().getPackageName())
                        != PackageManager.PERMISSION_GRANTED) {
                    e.onComplete();
                    return;
                }
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "priberio-qccc.log");
                if (!file.exists()) {
                    file.createNewFile();
                }
                // The true flag opens the file in append mode, so each call adds its line after
                // earlier ones instead of replacing them.
                BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
                bw.write(log);
                bw.newLine();
                bw.flush();
                bw.close();
                e.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).subscribe(new WriteObserver());

    }

    /**
     * All entries are written through one open writer, each followed by a line break. An empty
     * array still creates the file but adds nothing, and a null entry makes the write throw, which
     * reaches WriteObserver.onError.
     */
    public synchronized void write(final String[] logs) {

        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                if (ConfigManager.getInstance().getContext().getPackageManager()
                        .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ConfigManager.getInstance().getContext().getPackageName())
                        != PackageManager.PERMISSION_GRANTED) {
                    e.onComplete();
                    return;
                }
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "priberio-qccc.log");
                if (!file.exists()) {
                    file.createNewFile();
                }
                BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));

                for (String s : logs) {
                    bw.write(s);
                    bw.newLine();
                }
                bw.flush();
                bw.close();
                e.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).subscribe(new WriteObserver());

    }

    /**
     * Holds one write in the container only while it runs, and prints a failed write (for example
     * when the log file cannot be created or opened) instead of passing it to the global handler.
     */
    private static final class WriteObserver extends DisposableObserver<Void> {
        @Override
        protected void onStart() {
            // DisposableObserver calls onStart on subscribe, before the source runs, so the
            // observer is in the container for the whole write.
            sCompositeDisposable.add(this);
        }

        @Override
        public void onNext(Void v) {
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // delete removes the observer from the container without disposing it, unlike remove,
            // which would also dispose it.
            sCompositeDisposable.delete(this);
        }

        @Override
        public void onComplete() {
            sCompositeDisposable.delete(this);
        }
    }
}
