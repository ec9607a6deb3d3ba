/*
 * Runs the update check and download flow end to end against a local UpdateServer, whose arguments
 * decide the reply: an APK with a version, a forced upgrade, a text message or an HTML message.
 * startDue points the app at that server through the flashlight.update.url system property and
 * makes the check due. The @After method stops the server and clears the property again. Replies
 * arrive through the paused main looper, so waitFor alternately idles the looper and sleeps until
 * a condition holds, and awaitDialog and awaitStarted are built on it. Later tests call HttpTask
 * directly, including against a bare HttpServer, and check DeviceInfo and JsonTypeChecker.
 */
package com.alratec.flashlight;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alratec.flashlight.data.CheckData;
import com.alratec.flashlight.http.HttpJSONData;
import com.alratec.flashlight.http.HttpTask;
import com.alratec.flashlight.storage.UpdateFiles;
import com.alratec.flashlight.utils.DeviceInfo;
import com.alratec.flashlight.utils.JsonInterface;
import com.alratec.flashlight.utils.JsonTypeChecker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import updateserver.UpdateServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends FlashlightTestBase {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by startDue or by a test and stopped after each test. The test that stops it early sets
     * it to null.
     */
    private UpdateServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
        // If the property stayed set, the next test's check would go to a server that is already
        // stopped.
        System.clearProperty("flashlight.update.url");
    }

    private MainActivity startDue(String... serverArgs) throws Exception {
        server = new UpdateServer(serverArgs);
        System.setProperty("flashlight.update.url", server.checkUrl());
        // A last check time of 0 is far more than 24 hours old, so the check runs on this start.
        FlashLightApplication.preferences.setLastVersionCheckTime(0);
        return StartTest.start();
    }

    /** Runs the main looper until the condition holds or ms pass. */
    private static boolean waitFor(long ms, BooleanSupplier condition) throws Exception {
        // The deadline is in wall-clock time because the reply comes over a real socket and only
        // real time lets it arrive.
        long end = System.currentTimeMillis() + ms;
        do {
            // Idling first runs any result already posted to the main thread before the condition
            // is tested. A condition that holds at once returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    private static Dialog awaitDialog() throws Exception {
        // Progress dialogs are skipped, so this waits for a message dialog, such as an offer or an
        // error, rather than the download spinner.
        assertTrue(waitFor(5000, () -> ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        return ShadowDialog.getLatestDialog();
    }

    private static Intent awaitStarted(Activity activity) throws Exception {
        // peek leaves the intent queued while waiting. get then removes it, so a later call sees
        // the next intent.
        assertTrue(waitFor(5000, () -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Idling runs whatever the click posted, such as dismissing the dialog or starting an
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Collects the text of every shown TextView in depth-first order, each in brackets. A check
     * such as contains("[a][b]") therefore also proves the two texts are adjacent and in that
     * order.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown())
            out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    private static String status() {
        return FlashLightApplication.preferences.getLastVersionStatus();
    }

    private String root() {
        // Stripping the check path leaves the server's base URL, from which the download URLs are
        // built.
        return server.checkUrl().replace("/ctrl/message/check", "");
    }

    @Test
    public void offersTheNewVersionDownloadsItAndOpensTheInstaller() throws Exception {
        // A Random seeded with 1 gives the same 5000 APK bytes on every run.
        byte[] apk = new byte[5000];
        new Random(1).nextBytes(apk);
        File served = folder.newFile("new.apk");
        Files.write(served.toPath(), apk);
        // before and the moment after the dialog appears bound the check time that must be stored.
        long before = System.currentTimeMillis();
        MainActivity main = startDue("--apk", served.getPath(), "--version", "2");

        Dialog offer = awaitDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("[发现新版本][新版本 2]"));
        assertEquals("下载", text(offer, android.R.id.button1));
        assertEquals("忽略", text(offer, android.R.id.button2));
        assertEquals("upgrade", status());
        long time = FlashLightApplication.preferences.getLastVersionCheckTime();
        assertTrue(time >= before && time <= System.currentTimeMillis());

        click(offer, android.R.id.button1);
        Intent download = awaitStarted(main);
        assertEquals(UpdateActivity.class.getName(), download.getComponent().getClassName());
        // The download URL is the server base plus /download/ plus the served file's name.
        assertEquals(root() + "/download/new.apk", download.getStringExtra("url"));

        // Building UpdateActivity from the captured intent starts the download. The install prompt
        // appears only once it completes, so by then the progress dialog must be hidden.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, download).setup().get();
        Dialog install = awaitDialog();
        assertFalse(update.progressDialog.isShowing());
        assertEquals("新版本已下载完成，是否安装？", text(install, android.R.id.message));
        File file = new File(UpdateFiles.getDirectory(), UpdateFiles.getFileName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The file must be in the app's own files folder and be readable by others, so the
        // installer opened by the ACTION_VIEW intent can read it through a file: Uri.
        assertEquals("the app's own folder", main.getFilesDir(), file.getParentFile());
        assertTrue(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OTHERS_READ));

        click(install, android.R.id.button1);
        Intent installer = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(file), installer.getData());
        // Choosing install also finishes UpdateActivity.
        assertTrue(update.isFinishing());
    }

    @Test
    public void forcedUpgradeOpensTheDownloadWithoutAsking() throws Exception {
        // With --force no offer dialog is shown, and the download activity starts directly.
        MainActivity main = startDue("--apk", "app.apk", "--version", "2", "--force");
        Intent download = awaitStarted(main);
        assertEquals(UpdateActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(root() + "/download/app.apk", download.getStringExtra("url"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNewerVersionShowsNothingAndRecordsTheServersType() throws Exception {
        MainActivity main = startDue("--apk", "app.apk", "--version", "1");
        // "none" is the status before any check, so waiting for it to change waits for the reply.
        assertTrue(waitFor(5000, () -> !status().equals("none")));
        assertEquals("latest", status());
        // Given by hand a reply of type upgrade with version 1 and force set, the callback still
        // records the type as the status. It shows no dialog and starts no activity. The JSON uses
        // unquoted names and values, which org.json's parser accepts.
        new UpdateCheckCallback(main, 1).onResult(new HttpJSONData(200,
                new JSONObject("{type:upgrade,data:{version:1,force:true,downloadurl:u}}"), null));
        assertEquals("upgrade", status());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void textAndHtmlMessagesShowTheirDialogsAndHtmlDetailOpensTheUrl() throws Exception {
        startDue("--text", "你好");
        Dialog text = awaitDialog();
        assertTrue(texts(text.getWindow().getDecorView()).contains("[你好]"));
        assertEquals("text", status());
        click(text, android.R.id.button2);
        assertFalse(text.isShowing());
        // The first server is stopped and the dialog record reset, so the next awaitDialog cannot
        // return the text dialog again.
        server.stop();
        ShadowDialog.reset();

        MainActivity main = startDue("--html", "看看", "--url", "http://example.com/news");
        Dialog html = awaitDialog();
        assertTrue(texts(html.getWindow().getDecorView()).contains("[看看]"));
        assertEquals("关闭", text(html, android.R.id.button2));
        assertEquals("详情", text(html, android.R.id.button1));
        // The detail button opens the message's URL through an ACTION_VIEW intent.
        click(html, android.R.id.button1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://example.com/news"), opened.getData());
    }

    @Test
    public void serverErrorRecordsFailedAndKeepsTheCheckDue() throws Exception {
        server = new UpdateServer("--text", "x");
        // The check goes to a path under the server that the test expects to fail instead of
        // giving a message.
        System.setProperty("flashlight.update.url", root() + "/nothing");
        FlashLightApplication.preferences.setLastVersionCheckTime(0);
        StartTest.start();
        assertTrue(waitFor(5000, () -> !status().equals("none")));
        assertEquals("failed", status());
        // After a failure the check time stays 0, so the next start checks again.
        assertEquals(0, FlashLightApplication.preferences.getLastVersionCheckTime());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checksOnlyWhenTheLastCheckIsOlderThan24Hours() throws Exception {
        server = new UpdateServer("--text", "x");
        System.setProperty("flashlight.update.url", server.checkUrl());
        // 23 hours is inside the 24-hour gap, so no check runs. There is no dialog within 700 ms,
        // the status stays "none" and the stored time is unchanged.
        long recent = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(23);
        FlashLightApplication.preferences.setLastVersionCheckTime(recent);
        StartTest.start();
        assertFalse(waitFor(700, () -> ShadowDialog.getLatestDialog() != null));
        assertEquals("none", status());
        assertEquals(recent, FlashLightApplication.preferences.getLastVersionCheckTime());

        // At 25 hours the check is due again, and the server's text dialog must appear.
        FlashLightApplication.preferences.setLastVersionCheckTime(
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));
        StartTest.start();
        awaitDialog();
    }

    @Test
    public void updateActivityReportsAMissingUrlAndAFailedDownloadAndClosesOnOk() throws Exception {
        // Without a url extra the activity reports an address error, and OK finishes it.
        UpdateActivity noUrl = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        Dialog failed = awaitDialog();
        assertEquals("下载地址错误", text(failed, android.R.id.message));
        click(failed, android.R.id.button1);
        assertTrue(noUrl.isFinishing());
        // Resetting the dialog record makes the next awaitDialog wait for a new dialog.
        ShadowDialog.reset();

        server = new UpdateServer("--apk", "app.apk", "--version", "2");
        // A download path for which the server has no file must show the connection-failed
        // message.
        Intent intent = new Intent().putExtra("url", root() + "/download/missing.apk");
        Robolectric.buildActivity(UpdateActivity.class, intent).setup();
        assertEquals("连接失败，请检查网络设置", text(awaitDialog(), android.R.id.message));
    }

    @Test
    public void httpTaskReportsABodyThatIsNotJsonAndAnUnreachableServerAs404WithAMessage() throws Exception {
        File notJson = folder.newFile("a.apk");
        Files.write(notJson.toPath(), "not json".getBytes("UTF-8"));
        server = new UpdateServer("--apk", notJson.getPath());
        // The first URL serves a body that is not JSON. The server is stopped after the first
        // pass, so the second URL points at a closed port. Both must come back with status 404 and
        // the same errormsg.
        String[] urls = {root() + "/download/a.apk", server.checkUrl()};
        for (String url : urls) {
            HttpJSONData data = post(url);
            assertEquals(url, 404, data.getStatus());
            assertEquals("连接服务器失败，请检查网络设置", data.getResult().getString("errormsg"));
            if (server != null)
                server.stop();
            // Setting the field to null keeps stopServer from stopping the server a second time.
            server = null;
        }
    }

    @Test
    public void aServerErrorIsAskedOnceAndKeepsItsCode() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the system pick a free port. Every request is counted and answered with 504
        // and no body (length -1).
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            posts.incrementAndGet();
            exchange.sendResponseHeaders(504, -1);
            exchange.close();
        });
        gateway.start();
        try {
            HttpJSONData data = post("http://127.0.0.1:" + gateway.getAddress().getPort() + "/ctrl/message/check");
            // The 504 must come back as 408, and a count of 1 shows the request was not repeated.
            assertEquals("a gateway timeout reads as a timeout", 408, data.getStatus());
            assertEquals(1, posts.get());
        } finally {
            gateway.stop(0);
        }
    }

    @Test
    public void withoutAnImeiTheDeviceIdComesFromTheSerial() {
        // Build.SERIAL is replaced by reflection, and two different serials must give two
        // different device ids.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "A1B2C3");
        String first = DeviceInfo.getDeviceId(FlashLightApplication.getInstance());
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "Z9Y8X7");
        assertNotEquals(first, DeviceInfo.getDeviceId(FlashLightApplication.getInstance()));
    }

    /**
     * HttpTask runs as an AsyncTask with the URL and form parameters, the "json" field carrying an
     * empty object. get waits at most 10 seconds for the result.
     */
    private static HttpJSONData post(String url) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("json", "{}");
        return (HttpJSONData) new HttpTask().execute(url, params).get(10, TimeUnit.SECONDS);
    }

    /**
     * A raw List with no type argument, which the validator is expected to reject.
     */
    static class RawList implements JsonInterface {
        List items;
    }

    /**
     * Neither a JsonInterface nor Serializable, so a field of this type is expected to be
     * rejected.
     */
    static class Plain {}

    static class WithPlain implements JsonInterface {
        Plain plain;
    }

    /**
     * transient fields are expected to be skipped even when raw or holding Plain, while
     * List<String> and int[] pass.
     */
    static class Fine implements JsonInterface {
        List<String> names;
        transient List skipped;
        transient List<Plain> notSent;
        int[] numbers;
    }

    @Test
    public void jsonTypeCheckerAcceptsOnlyParameterizedAndSerializableOrJsonTypes() {
        JsonTypeChecker.validate(CheckData.class);
        JsonTypeChecker.validate(Fine.class);
        // validate must throw a RuntimeException for each of these classes. fail is reached only
        // if it returns normally.
        for (Class<?> bad : new Class<?>[]{RawList.class, WithPlain.class}) {
            try {
                JsonTypeChecker.validate(bad);
                fail(bad.getName());
            } catch (RuntimeException expected) {
            }
        }
    }
}
