/*
 * Checks the log-service jobs through PluginManager. An error report must reach CrashUploadCapture
 * as a multipart body whose parts are taken apart and compared one by one. sendLog must forward a
 * log file only once it exists, and the crash reporter must set the default uncaught exception
 * handler on init and on each resume, but no more after the plugins are disposed.
 */
package com.norrolix.hippo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Build;

import com.norrolix.hippo.common.LogServiceCaller;
import com.norrolix.hippo.unity.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LogJobsTest extends HippoTestCase {
    /**
     * Matches one multipart part: the header line, with group 1 the field name and optional group
     * 2 the file name, then a blank line, then group 3 the content up to the part's final CRLF;
     * DOTALL lets the content span lines.
     */
    private static final Pattern PART = Pattern.compile(
            "content-disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\r\n\r\n(.*)\r\n", Pattern.DOTALL);

    @Test
    public void errorReportIsUploadedAsWellFormedMultipartBody() throws Exception {
        TimeZone timeZone = TimeZone.getDefault();
        // The Date line in the report is formatted in the default time zone, so it is pinned to
        // UTC to make the expected text the same on every machine, and restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            MainActivity activity = launch(new Intent());
            File log = new File(activity.getExternalCacheDir(), "crash.log");
            Files.write(log.toPath(), "last frames".getBytes(StandardCharsets.UTF_8));
            // Installed before the plugin starts so the upload reaches the capture and the last
            // upload from any earlier run is cleared.
            CrashUploadCapture.install();

            start(LOG_PLUGIN).getLogServiceCaller().Plugin_sendErrorReport(new JSONObject()
                    .put("logFilePath", log.getAbsolutePath())
                    .put("reason", "NullReferenceException: boom")
                    .put("stackTrace", new JSONArray().put("Shop.Buy()").put("Game.Update()"))
                    .put("userId", "u1")
                    .put("userContact", "ann@example.com")
                    .put("utcTimeInSeconds", 1700000000L)
                    .put("description", "crashed in the shop").toString());

            CrashUploadCapture upload = CrashUploadCapture.await();
            assertNotNull("nothing was uploaded", upload);
            // The path must carry the appId given in LOG_PLUGIN.
            assertEquals("https://rink.hockeyapp.net/api/2/apps/0123456789abcdef0123456789abcdef/crashes/upload", upload.getURL().toString());
            assertEquals("POST", upload.getRequestMethod());
            byte[] body = upload.body.toByteArray();
            // The declared length must match the bytes actually written.
            assertEquals(String.valueOf(body.length), upload.getRequestProperty("Content-Length"));
            String contentType = upload.getRequestProperty("Content-Type");
            assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
            String boundary = contentType.substring("multipart/form-data; boundary=".length());
            String text = new String(body, StandardCharsets.UTF_8);
            // The body must close with the boundary followed by two dashes and a CRLF.
            String end = "--" + boundary + "--\r\n";
            assertTrue(text, text.endsWith(end));

            // A LinkedHashMap keeps the parts in body order, so the key list below checks their
            // order too.
            Map<String, String> parts = new LinkedHashMap<>();
            ArrayList<String> fileNames = new ArrayList<>();
            // With the closing delimiter cut off, splitting on each opening delimiter leaves an
            // empty first piece and then one piece per part: "--B\r\nX\r\n--B\r\nY\r\n" splits
            // into "", "X\r\n" and "Y\r\n".
            String[] pieces = text.substring(0, text.length() - end.length()).split(Pattern.quote("--" + boundary + "\r\n"));
            assertEquals("", pieces[0]);
            for (String piece : Arrays.copyOfRange(pieces, 1, pieces.length)) {
                Matcher part = PART.matcher(piece);
                assertTrue(piece, part.matches());
                parts.put(part.group(1), part.group(3));
                fileNames.add(part.group(2));
            }
            assertEquals(Arrays.asList("attachment0", "description", "log", "userID", "contact"),
                    new ArrayList<>(parts.keySet()));
            // Fields without a filename give null from group 2, so the last two parts are plain
            // form fields.
            assertEquals(Arrays.asList("crash.log", "description.txt", "log.txt", null, null), fileNames);
            assertEquals("last frames", parts.get("attachment0"));
            assertEquals("crashed in the shop", parts.get("description"));
            assertEquals("Package: com.norrolix.hippo\nVersion: 1.0\nOS: " + Build.VERSION.RELEASE
                    + "\nManufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL
                    + "\nDate: 14-11-2023 22:13:20\nCrashReporter Key: NONE\nNullReferenceException: boom\n"
                    + " at Shop.Buy()\n at Game.Update()\n", parts.get("log"));
            assertEquals("u1", parts.get("userID"));
            assertEquals("ann@example.com", parts.get("contact"));
        } finally {
            TimeZone.setDefault(timeZone);
        }
    }

    @Test
    public void sendLogHandsOnlyAnExistingFileToTheLogPlugin() throws Exception {
        // calls is static, so entries left from other tests are cleared first.
        GamePlugin.calls.clear();
        MainActivity activity = launch(new Intent());
        File log = new File(activity.getExternalCacheDir(), "console.previous.log");
        LogServiceCaller caller = start(GamePlugin.config("g", 6)).getLogServiceCaller();

        // The file does not exist yet, so this call must reach no plugin; after the file is
        // written, the second call must forward it.
        caller.Plugin_sendLog(log.getAbsolutePath());
        Files.write(log.toPath(), "earlier session".getBytes(StandardCharsets.UTF_8));
        caller.Plugin_sendLog(log.getAbsolutePath());

        // The "g available" line comes from starting the plugin; exactly one log call proves the
        // first sendLog was dropped.
        assertEquals(Arrays.asList("g available", "g log console.previous.log"), GamePlugin.calls);
    }

    @Test
    public void crashReporterRegistersOnInitAndEachResumeUntilReleased() {
        // The default handler is process-wide, so it is saved here and restored in finally to keep
        // other tests unaffected.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            launch(new Intent());
            // Cleared before each step so each assertion shows the handler was set again by that
            // step, not left from before.
            Thread.setDefaultUncaughtExceptionHandler(null);
            start(LOG_PLUGIN);
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

            Thread.setDefaultUncaughtExceptionHandler(null);
            controller.pause().resume();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);

            manager.disposePlugin("");
            Thread.setDefaultUncaughtExceptionHandler(null);
            // After disposePlugin the resume must no longer register the handler.
            controller.pause().resume();
            assertNull(Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
