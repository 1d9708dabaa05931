/*
 * Stand-in for the NIFCLOUD mobile backend (mbaas) SDK: only the members the app calls, written
 * from the app's callers. Files come from the local replacement server (stubs/java/replacementserver).
 */
package com.nifcloud.mbaas.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A file of the file store, fetched from <ncmb.baseurl>/files/<name> (system property
 * "ncmb.baseurl", default http://localhost:8089).
 */
public class NCMBFile {

    /** Fetches run side by side, as over a network: callbacks come back in the order the downloads end. */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "NCMBFile");
        thread.setDaemon(true);
        return thread;
    });

    private final String fileName;

    public NCMBFile(String fileName) throws NCMBException {
        if (fileName == null || fileName.isEmpty()) {
            throw new NCMBException("file name is empty");
        }
        this.fileName = fileName;
    }

    /** Downloads the file on the background thread and calls back on the main thread. */
    public void fetchInBackground(final FetchFileCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                NCMBException error = null;
                try {
                    data = fetch();
                } catch (NCMBException e) {
                    error = e;
                } catch (IOException | RuntimeException e) {
                    error = new NCMBException(e);
                }
                final byte[] doneData = data;
                final NCMBException doneError = error;
                NCMB.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(doneData, doneError);
                    }
                });
            }
        });
    }

    private byte[] fetch() throws IOException, NCMBException {
        String base = System.getProperty("ncmb.baseurl", "http://localhost:8089");
        URL url = new URL(base + "/files/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new NCMBException("fetch " + fileName + ": HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
