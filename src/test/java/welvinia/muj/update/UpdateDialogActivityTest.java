/*
 * Tests the update dialog against a local HTTP server that serves 100 000 random bytes as the apk.
 * The test object is itself the UpdateUtils callback: the @Before method starts the server and
 * registers it, the @After method unregisters it and stops the server, and ended keeps the last
 * onComplete or onMessage. update clicks 更新 and pumps the main looper until that end arrives,
 * since the download reports only through posts to it.
 */
package welvinia.muj.update;

import static android.os.Looper.getMainLooper;
import static com.ixvanor.lootroute.Start.text;
import static com.ixvanor.lootroute.Start.views;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import sdk.client.model.UpdateInfo;
import sdk.client.util.UpdateUtils;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest implements UpdateUtils.UpdateCallback {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File file = new File(app.getFilesDir(), "update/update.apk");
    private final byte[] apk = new byte[100_000];
    private HttpServer server;
    private String apkUrl;
    private String ended;

    @Before
    public void serveApk() throws Exception {
        // Seed 7 gives the same bytes on every run; the downloaded file is later compared with
        // them byte for byte.
        new Random(7).nextBytes(apk);
        // Port 0 lets the system choose a free port, which is read back to build apkUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // The length header makes getContentLengthLong return 100 000, which the progress bar
            // takes as its maximum.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        UpdateUtils.register(this);
    }

    @After
    public void stop() {
        // The callback list is static, so without this an earlier test's object would keep hearing
        // later downloads.
        UpdateUtils.unregister(this);
        server.stop(0);
    }

    public void onProgress(long total, long progress) {
    }

    public void onMessage(String error) {
        ended = "message " + error;
    }

    public void onComplete(String path) {
        ended = "complete " + path;
    }

    private ActivityController<UpdateDialogActivity> start(UpdateInfo info) {
        UpdateDialogActivity.start(app, info);
        return Robolectric.buildActivity(UpdateDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private void update(UpdateDialogActivity dialog) throws InterruptedException {
        text(dialog, "更新").performClick();
        // Robolectric runs main-looper posts only when idled, so each 10 ms turn idles it; 1000
        // turns cap the wait near 10 s, after which ended may still be null.
        for (int i = 0; i < 1000 && ended == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheUpdateAndCancelClosesItBackToTheGame() {
        UpdateDialogActivity dialog = start(new UpdateInfo("1.2.0", "修复了若干问题", null, apkUrl, null, null)).get();
        assertTrue(text(dialog, "更新游戏").isShown() && text(dialog, "修复了若干问题").isShown() && text(dialog, "更新").isShown());
        text(dialog, "取消").performClick();
        assertTrue(dialog.isFinishing());
        assertEquals("com.ixvanor.lootroute.MainActivity", shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        // A null info makes the dialog finish at once.
        assertTrue(start(null).get().isFinishing());
    }

    @Test
    public void updateWithUrlAndNoMarketPackageOpensTheBrowser() {
        // The url is trimmed and an empty market package counts as none, so 更新 opens the browser
        // and no download ends.
        UpdateDialogActivity dialog = start(new UpdateInfo("1.2.0", "新版本", " https://example.com/lootroute ", apkUrl, "", null)).get();
        text(dialog, "更新").performClick();
        Intent browser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/lootroute"), browser.getData());
        assertNull(ended);
    }

    @Test
    public void updateWithMarketPackageDownloadsShowsProgressAndHandsTheApkToTheInstaller() throws Exception {
        ActivityController<UpdateDialogActivity> controller =
                start(new UpdateInfo("1.2.0", "新版本", "https://example.com/lootroute", apkUrl, "com.market", "安装 %s 版后重新打开游戏"));
        UpdateDialogActivity dialog = controller.get();
        update(dialog);
        ProgressBar bar = views(dialog.getWindow().getDecorView(), ProgressBar.class).get(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(apk.length, bar.getMax());
        assertEquals(apk.length, bar.getProgress());
        assertFalse(text(dialog, "更新").isShown());
        assertTrue(text(dialog, "下载中...请勿退出当前页面").isShown() && text(dialog, "安装 1.2.0 版后重新打开游戏").isShown());

        assertEquals("complete " + file.getPath(), ended);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // FileProvider turns the file in the files folder into a content uri under the package's
        // fileprovider authority.
        assertEquals(Uri.parse("content://com.ixvanor.lootroute.fileprovider/update/update.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Returning after the installer was handed the apk closes the dialog; after a failure the
        // same pause and resume keep it open.
        controller.pause().resume();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aFailedDownloadReportsItsErrorAndInstallsNothing() throws Exception {
        // No context serves /missing.apk, so the server answers 404 and UpdateUtils reports "HTTP
        // 404" through onMessage.
        ActivityController<UpdateDialogActivity> controller = start(new UpdateInfo("1.2.0", "新版本", null, apkUrl.replace("game", "missing"), null, null));
        update(controller.get());
        assertTrue(ended, ended.startsWith("message ") && ended.contains("404"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(file.exists());
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());
    }
}
