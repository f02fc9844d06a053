package com.priberio.stub;

import android.app.DownloadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for Android's download service under Robolectric, whose own DownloadManager shadow only
 * records requests: enqueue also fetches the request's URL into the request's destination on a
 * background thread and sets the request's total size, bytes so far and status as it goes
 * (PENDING, RUNNING, then SUCCESSFUL; FAILED on an HTTP error or when the fetch breaks off), so that the
 * app's own polling (lzwc/utils/DownloadHelper) sees progress, success and failure. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(DownloadManager.class)
public class ShadowHttpDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest download = Shadow.extract(request);
        download.setStatus(DownloadManager.STATUS_PENDING);
        Thread fetch = new Thread(() -> fetch(download), "download-" + id);
        fetch.setDaemon(true);
        fetch.start();
        return id;
    }

    private static void fetch(ShadowRequest download) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
            if (connection.getResponseCode() >= 400) {
                download.setStatus(DownloadManager.STATUS_FAILED);
                return;
            }
            download.setTotalSize(connection.getContentLengthLong());
            download.setStatus(DownloadManager.STATUS_RUNNING);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(download.getDestination().getPath())) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    download.setBytesSoFar(done += n);
                }
            }
            download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (IOException e) {
            download.setStatus(DownloadManager.STATUS_FAILED);
        }
    }
}
