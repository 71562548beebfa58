package com.norrolix.hippo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stands in for the crash upload server in the tests and the start: every https URL opens a
 * connection that keeps the request and answers 201, so no request leaves this machine.
 */
public class CrashUploadCapture extends HttpURLConnection {
    static volatile CrashUploadCapture last;
    private static boolean installed;

    final ByteArrayOutputStream body = new ByteArrayOutputStream();

    static synchronized void install() {
        // Reset so await waits for the next upload instead of returning an earlier one.
        last = null;
        // The factory can be set only once per JVM; a second call throws an Error.
        if (!installed) {
            // Returning null leaves every other protocol with its usual handler.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new CrashUploadCapture(url);
                }
            });
            installed = true;
        }
    }

    /** Waits for the next upload to be answered. */
    static CrashUploadCapture await() throws InterruptedException {
        HippoTestCase.idleUntil(() -> last != null);
        return last;
    }

    private CrashUploadCapture(URL url) {
        super(url);
    }

    @Override
    public OutputStream getOutputStream() {
        return body;
    }

    @Override
    public void connect() {
    }

    @Override
    public int getResponseCode() {
        // Set only when the answer is read, so the request body has been fully written when await
        // returns.
        last = this;
        return HTTP_CREATED;
    }

    @Override
    public String getResponseMessage() {
        return "Created";
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }
}
