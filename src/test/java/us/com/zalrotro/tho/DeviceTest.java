/*
 * Robolectric tests of three of MainActivity's device-facing calls: downloading an update APK and
 * offering it for install, forcing the screen brightness, and unpacking the expansion OBB into a
 * folder. Each test checks the results through Robolectric shadows, such as toasts, dialogs,
 * started activities and app-op modes. It also checks the Unity messages that the UnityPlayer stub
 * logs, read back with Jobs.logs. The download helper serves a fixed body from a local HTTP server
 * and polls the main looper until the activity either shows a toast or starts an install.
 */
package us.com.zalrotro.tho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new DeviceTest for every test method, so each test gets a freshly launched
     * activity.
     */
    private final MainActivity activity = Jobs.launch();

    /**
     * Only /game.apk is served, with the nine bytes of "apk-bytes"; any other path gets the
     * server's default 404. The helper waits at most 500 × 10 ms for done(), idling the main
     * looper on each turn so that results the activity posts there can run. The server is stopped
     * in finally, even if the download call throws.
     */
    private void download(String path) throws Exception {
        // Clears activities started before this point, so that done() can only be satisfied by an
        // install request from this download.
        shadowOf(activity).clearNextStartedActivities();
        // Marks external storage as mounted before the activity writes the APK under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port; the chosen port is read back below through
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            byte[] body = "apk-bytes".getBytes(StandardCharsets.UTF_8);
            // A Content-Length of 9 is sent, and the activity later reports it to Unity as both
            // the current and the total size.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            activity.DownLoadNewApk("http://127.0.0.1:" + server.getAddress().getPort() + path);
            for (int i = 0; i < 500 && !done(); i++) {
                Thread.sleep(10);
                Jobs.idle();
            }
        } finally {
            server.stop(0);
        }
    }

    private boolean done() {
        // A toast marks the failure path, and a pending startActivityForResult marks the install
        // path.
        return ShadowToast.shownToastCount() > 0 || shadowOf(activity).peekNextStartedActivityForResult() != null;
    }

    @Test
    public void downloadedApkIsOfferedForInstall() throws Exception {
        download("/game.apk");
        File apk = new File(Environment.getExternalStorageDirectory(), "sun/game.apk");
        assertEquals("apk-bytes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // Both sizes are 9, the byte count of "apk-bytes".
        assertEquals(Arrays.asList("UpdateManager AndroidToUnityMessCurSize 9", "UpdateManager AndroidToUnityMessTotalSize 9"),
                Jobs.logs("Unity"));
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        // The install screen is started for a result with request code 3.
        assertEquals(3, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // The install intent points directly at the path of the saved file.
        assertEquals(apk.getAbsolutePath(), install.intent.getData().getPath());
    }

    @Test
    public void failedDownloadShowsADialogThatTellsUnity() throws Exception {
        // The path is unknown to the server, so it answers 404 and the activity takes its failure
        // path.
        download("/missing.apk");
        // Only the start of the failure toast's text is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络不"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载失败", shadowOf(dialog).getTitle());
        // Clicking the dialog's positive button is what tells Unity the update was cancelled;
        // idle() then runs anything the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.idle();
        assertEquals(Arrays.asList("UpdateManager AndroidToUnityMessCancel cancel"), Jobs.logs("Unity"));

        // An empty URL must not start a download: after 200 ms and an idle pass, the toast count
        // is unchanged.
        int toasts = ShadowToast.shownToastCount();
        activity.DownLoadNewApk("");
        Thread.sleep(200);
        Jobs.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app to the given mode and starts from automatic mode
     * at level 100. It then runs BrightnessAdjusting and returns the system brightness mode that
     * the call leaves behind. Whatever the mode, the window's own brightness must end at 230/255.
     */
    private int brightnessModeAfterAdjusting(int writeSettingsMode) throws Exception {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), writeSettingsMode);
        ContentResolver settings = activity.getContentResolver();
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
        activity.BrightnessAdjusting();
        // 230/255f is about 0.90196; the 0.0001 delta absorbs float rounding.
        assertEquals(230 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001);
        return Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE);
    }

    @Test
    public void brightnessGoesManualAndTo230() throws Exception {
        shadowOf(activity).clearNextStartedActivities();
        // With the app-op allowed, the system mode becomes manual, the level becomes 230, and no
        // settings screen is opened.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, brightnessModeAfterAdjusting(AppOpsManager.MODE_ALLOWED));
        assertEquals(230, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // without write-settings a device refuses the system setting: only the window's brightness changes
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, brightnessModeAfterAdjusting(AppOpsManager.MODE_ERRORED));
        assertEquals(100, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // With the app-op refused, the activity opens the write-settings screen for its own
        // package instead.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:us.com.zalrotro.tho", intent.getDataString());
    }

    /**
     * Returns the location Android uses for the main expansion file of version 1 of this package,
     * creating its folder first so that the file can be written.
     */
    private File obb() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/us.com.zalrotro.tho");
        dir.mkdirs();
        return new File(dir, "main.1.us.com.zalrotro.tho.obb");
    }

    /**
     * Each zip entry holds its own name as content, so the text of an unpacked file shows which
     * entry it came from.
     */
    private void obb(String... names) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb()))) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void obbIsUnpackedOncePerVersion() throws Exception {
        // The zip holds two asset bundles and one data file.
        obb("assetbundles_android/ui.ab", "assetbundles_android/map.ab", "Data/level0");
        File out = folder.newFolder();
        activity.LoadObb(out.getPath());
        assertEquals("Data/level0", new String(Files.readAllBytes(new File(out, "Data/level0").toPath()), StandardCharsets.UTF_8));
        // A marker holding "1", the version in the OBB's name main.1, is written among the asset
        // bundles.
        assertEquals("1", new String(Files.readAllBytes(new File(out, "assetbundles_android/obbversion.txt").toPath()), StandardCharsets.UTF_8));
        // Unpacking sends Unity a single progress message and then StartUpdate.
        assertEquals(Arrays.asList("UpdateManager UpdateObbProgress 67.0", "UpdateManager StartUpdate StartUpdate"), Jobs.logs("Unity"));

        // On the second call the marker is already present, so nothing is unpacked and only
        // StartUpdate is sent again; the log therefore holds exactly 3 lines.
        activity.LoadObb(out.getPath());
        assertEquals("UpdateManager StartUpdate StartUpdate", Jobs.logs("Unity").get(2));
        assertEquals(3, Jobs.logs("Unity").size());
        assertFalse(activity.isZipError());
    }

    @Test
    public void missingOrBrokenObbIsReportedAndUnpackedOnALaterLaunch() throws Exception {
        File out = folder.newFolder();
        // No OBB exists yet, so a toast reports that it is missing.
        activity.LoadObb(out.getPath());
        assertEquals(" cant find obb", ShadowToast.getTextOfLatestToast());

        // A file that is not a zip sets the zip error flag.
        try (OutputStream broken = new FileOutputStream(obb())) {
            broken.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }
        activity.LoadObb(out.getPath());
        assertTrue(activity.isZipError());

        // An entry named ../outside must not be written outside the target folder.
        obb("../outside");
        activity.LoadObb(out.getPath());
        assertFalse(new File(out.getParentFile(), "outside").exists());

        // A valid OBB is still unpacked on a later call, after all the earlier failures.
        obb("Data/level0");
        activity.LoadObb(out.getPath());
        assertTrue(new File(out, "Data/level0").exists());
    }
}
