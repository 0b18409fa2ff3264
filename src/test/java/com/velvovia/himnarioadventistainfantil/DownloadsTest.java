/*
 * Drives the hymn downloads screen from the himnarioutilities library, opened from the main drawer
 * or from the hymn viewer, with FileDownloader's service running inside the test process and files
 * fetched from the test server. Before each test the service binding is wired up and
 * FileDownloader's message queues are emptied; after each test the service is unbound and
 * GlobalVars navigation state is reset. Tests press menu items and answer dialogs through small
 * helpers that idle the main looper, and waitFor advances the looper until a condition holds.
 * Files land under HimnarioInfantil/Cantado in the first external files directory, and the
 * expected bytes are read from a local data folder that mirrors REMOTE.
 */
package com.velvovia.himnarioadventistainfantil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;
import com.velvovia.advenzutils.GlobalUtilitiesVars;
import com.velvovia.advenzutils.UtilitiesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.velvovia.himnarioutilities.CommonHimnarioSettings;
import org.velvovia.himnarioutilities.DownloaderConfig;
import org.velvovia.himnarioutilities.DownloadsViewActivity;
import org.velvovia.himnarioutilities.FileDownload;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Issue 10: the downloads screen from the drawer and the viewer, FileDownloader's service bound by the host. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AppStart {
    /**
     * A quality folder (HQ, MQ or LQ) and the file name follow this prefix, giving for example
     * REMOTE + "MQ/001.mp3".
     */
    private static final String REMOTE = "/MickecastApi/AppsResources/HAI/es/Cantado/";
    /**
     * Set again before every test and used by file() to build the expected paths.
     */
    private File storage;

    @Before
    public void host() {
        // The first entry is the primary external directory, the same path the screen's "Memoria
        // Externa 1" button carries as its hint.
        storage = app.getExternalFilesDirs(null)[0];
        // No filedownloader.properties: FileDownloader binds the service the manifest puts in ":filedownloader".
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Binding that component now hands out the binder from this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        // One process here: the service's handler took the snapshot flow its own process would keep; the app's side gets it back.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // A handover the last test's looper dropped would hold every later one back.
        ((Collection<?>) ReflectionHelpers.getField(FileDownloadMessageStation.getImpl(), "disposingList")).clear();
        ((Collection<?>) ReflectionHelpers.getField(FileDownloadMessageStation.getImpl(), "waitingQueue")).clear();
    }

    @After
    public void release() {
        // Unbinding lets the next test bind afresh. The GlobalVars fields are static, so they are
        // reset here to keep one test's navigation from leaking into the next.
        FileDownloader.getImpl().unBindService();
        GlobalVars.idxNavigated = -1;
        GlobalVars.viewType = "";
    }

    @Test
    public void drawerOpensEveryHymnWithStoragesQualitiesAndCount() throws Exception {
        // One of eight files exists before opening, so the screen shows "1 de 8" and 1/8 = 12.5%,
        // displayed as 13%.
        write(file("002.mp3"));
        DownloadsViewActivity d = open(fromDrawer(launch().get()));
        assertEquals(8, list(d).getAdapter().getCount());
        assertEquals("1 | Buenos días, Señor", ((FileDownload) list(d).getAdapter().getItem(0)).getDownloadTitle());
        RadioGroup storages = d.findViewById(org.velvovia.himnarioutilities.R.id.storageGroup);
        // Internal storage comes first and external second; each button's hint holds its absolute
        // path, which is what the asserts compare.
        assertEquals(2, storages.getChildCount());
        RadioButton internal = (RadioButton) storages.getChildAt(0);
        RadioButton external = (RadioButton) storages.getChildAt(1);
        assertTrue(internal.getText().toString().startsWith("Memoria Interna - "));
        assertEquals(app.getFilesDir().getAbsolutePath(), internal.getHint().toString());
        assertTrue(external.getText().toString().startsWith("Memoria Externa 1 - "));
        assertEquals(storage.getAbsolutePath(), external.getHint().toString());
        assertTrue(external.isChecked() && !internal.isChecked());
        assertFalse(external.isEnabled());
        assertEquals("Baja - 10 MB", text(d, org.velvovia.himnarioutilities.R.id.rbtCalidadBaja));
        assertEquals("Media - 20 MB", text(d, org.velvovia.himnarioutilities.R.id.rbtCalidadMedia));
        assertEquals("Alta - 40 MB", text(d, org.velvovia.himnarioutilities.R.id.rbtCalidadAlta));
        assertTrue(((RadioButton) d.findViewById(org.velvovia.himnarioutilities.R.id.rbtCalidadAlta)).isChecked());
        assertEquals("1 de 8 archivos descargados", text(d, org.velvovia.himnarioutilities.R.id.cantidadDescargados));
        assertEquals("13% completado", text(d, org.velvovia.himnarioutilities.R.id.percentajeCompleted));
        // The screen opens on the second tab (index 1); the count shown on the first tab is
        // refreshed when that tab is selected again.
        assertEquals(1, tabs(d).getCurrentTab());
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.warning_message_quality_change), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSelectedFetchesEachFileIntoTheChosenStorage() throws Exception {
        DownloadsViewActivity d = open(fromDrawer(launch().get()));
        // Medium quality makes the URLs use the MQ folder, which is why the bytes are compared
        // against MQ/ files.
        d.findViewById(org.velvovia.himnarioutilities.R.id.rbtCalidadMedia).performClick();
        menu(d, org.velvovia.himnarioutilities.R.id.menu_show_elements);
        // Rows 0 and 2 are hymns 1 and 3, so 001.mp3 and 003.mp3 are fetched and 002.mp3 is not.
        check(d, 0);
        check(d, 2);
        menu(d, org.velvovia.himnarioutilities.R.id.downloadSelectedBtt);
        // With no Wi-Fi set, the mobile-connection question comes first; confirming it brings up
        // the in-progress warning while the bar is visible.
        assertEquals(app.getString(com.velvovia.advenzutils.R.string.mobile_connection_confirm_msg), message());
        confirm();
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.warning_message_during_download), message());
        assertEquals(View.VISIBLE, d.findViewById(org.velvovia.himnarioutilities.R.id.progressBar).getVisibility());
        waitFor(() -> message().equals(d.getString(org.velvovia.himnarioutilities.R.string.finished_downloads_text)));
        assertArrayEquals(served("MQ/001.mp3"), Files.readAllBytes(file("001.mp3").toPath()));
        assertArrayEquals(served("MQ/003.mp3"), Files.readAllBytes(file("003.mp3").toPath()));
        assertFalse(file("002.mp3").exists());
        assertTrue(server.requests.contains("GET " + REMOTE + "MQ/001.mp3"));
        assertEquals(View.GONE, d.findViewById(org.velvovia.himnarioutilities.R.id.progressBar).getVisibility());
        // Row 2's cloud icon turns into the check circle once its file is stored.
        assertEquals(org.velvovia.himnarioutilities.R.drawable.ic_check_circle_white, cloudIcon(d, 2));
        // Switching to the first tab is what refreshes the count, so the test waits for "2 de 8"
        // there.
        tabs(d).setCurrentTab(0);
        waitFor(() -> text(d, org.velvovia.himnarioutilities.R.id.cantidadDescargados).equals("2 de 8 archivos descargados"));
    }

    @Test
    public void fileLostWhileComingInIsFetchedAgainFromTheSameServer() throws Exception {
        byte[] hymn = served("HQ/003.mp3");
        CountDownLatch looked = new CountDownLatch(1);
        // The underlying HttpServer is taken by reflection so that a handler for this one file can
        // be added in front of the usual responses.
        HttpServer http = ReflectionHelpers.getField(server, "server");
        // FileDownloader asks for bytes 0-0 first, then fetches bytes 0-: that first fetch stops
        // after one byte until the user has looked at the other tab; later requests reach the stand-in.
        http.createContext(REMOTE + "HQ/003.mp3", ex -> {
            boolean fetch = ex.getRequestHeaders().getFirst("Range").equals("bytes=0-");
            // Removing the context after the first full fetch sends every later request for this
            // file back to the normal handling.
            if (fetch) http.removeContext(REMOTE + "HQ/003.mp3");
            // The declared length is the whole file, but only one byte is sent until the latch
            // opens, which keeps the transfer in progress.
            ex.sendResponseHeaders(200, hymn.length);
            ex.getResponseBody().write(hymn, 0, fetch ? 1 : hymn.length);
            if (fetch) {
                ex.getResponseBody().flush();
                try {
                    looked.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                ex.getResponseBody().write(hymn, 1, hymn.length - 1);
            }
            ex.close();
        });
        DownloadsViewActivity d = open(fromDrawer(launch().get()));
        menu(d, org.velvovia.himnarioutilities.R.id.menu_show_elements);
        check(d, 2);
        menu(d, org.velvovia.himnarioutilities.R.id.downloadSelectedBtt);
        confirm();
        // The .temp file shows that the transfer has begun and is still unfinished.
        waitFor(() -> file("003.mp3.temp").exists());
        // Moving to the first tab and back is the look the handler is waiting for; the latch then
        // lets the rest of the bytes through.
        tabs(d).setCurrentTab(0);
        tabs(d).setCurrentTab(1);
        looked.countDown();
        waitFor(() -> message().equals(d.getString(org.velvovia.himnarioutilities.R.string.finished_downloads_text)));
        assertArrayEquals(hymn, Files.readAllBytes(file("003.mp3").toPath()));
        assertTrue(server.requests.contains("GET " + REMOTE + "HQ/003.mp3"));
        // After a retry the server in use must still be the test server, not some other host.
        assertEquals(server.url(), GlobalUtilitiesVars.onlineFileServer);
    }

    @Test
    public void downloadAllAsksFirstAndCancelStops() throws Exception {
        // An active Wi-Fi network skips the mobile-connection question, so the first dialog is the
        // download-all confirmation.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DownloadsViewActivity d = open(fromDrawer(launch().get()));
        menu(d, org.velvovia.himnarioutilities.R.id.menu_download);
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.download_all_confirmation_text), message());
        confirm();
        Toolbar bar = d.findViewById(org.velvovia.himnarioutilities.R.id.toolbar);
        // The clock stands still here, so the serial queue cannot go past its first file before the cancel.
        for (int i = 0; i < 1000 && !bar.getMenu().findItem(org.velvovia.himnarioutilities.R.id.menu_cancel_download).isVisible(); i++) {
            idle();
            Thread.sleep(5);
        }
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.warning_message_during_download), message());
        menu(d, org.velvovia.himnarioutilities.R.id.menu_cancel_download);
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.confirmation_text_cancel_download), message());
        confirm();
        // Confirming the cancel finishes the screen and toasts the cancel result.
        assertTrue(d.isFinishing());
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.result_text_cancel_download), ShadowToast.getTextOfLatestToast());
        // The wait ends once a service connection has been unbound or FileDownloader agrees to
        // unbind because it is idle.
        waitFor(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty() || FileDownloader.getImpl().unBindServiceIfIdle());
        String[] stored = file("").list((dir, name) -> name.endsWith(".mp3"));
        // list returns null if the folder was never created; otherwise at most the first file may
        // have been stored before the cancel.
        assertTrue(stored == null || stored.length <= 1);
    }

    @Test
    public void fileTheServerLacksIsRetriedThenReported() throws Exception {
        Intent intent = fromDrawer(launch().get());
        ((DownloaderConfig) intent.getSerializableExtra("Configs")).getDownloadElements().get(0).setFileName("404");
        DownloadsViewActivity d = open(intent);
        menu(d, org.velvovia.himnarioutilities.R.id.menu_show_elements);
        check(d, 0);
        menu(d, org.velvovia.himnarioutilities.R.id.downloadSelectedBtt);
        confirm();
        String failed = d.getString(org.velvovia.himnarioutilities.R.string.finished_download_failed_downloads_text);
        waitFor(() -> message().startsWith(failed + " Server Message: "));
        assertTrue(GlobalUtilitiesVars.serversTried.contains(server.url()));
        // The exact count of GETs pins how many attempts the retry loop makes; a change to the
        // retry rules changes this number.
        assertEquals(24, server.requests.stream().filter(r -> r.equals("GET " + REMOTE + "HQ/404.mp3")).count());
        assertFalse(file("404.mp3").exists());
        assertEquals(View.GONE, d.findViewById(org.velvovia.himnarioutilities.R.id.progressBar).getVisibility());
    }

    @Test
    public void deleteSelectedAndAllRemoveFilesAndHelpExplains() throws Exception {
        // Three files present give "3 de 8" on opening.
        write(file("001.mp3"));
        write(file("002.mp3"));
        write(file("003.mp3"));
        DownloadsViewActivity d = open(fromDrawer(launch().get()));
        assertEquals("3 de 8 archivos descargados", text(d, org.velvovia.himnarioutilities.R.id.cantidadDescargados));
        // Row 0's checkbox is clicked directly here, without the show-elements menu, and only
        // 001.mp3 is deleted.
        check(d, 0);
        menu(d, org.velvovia.himnarioutilities.R.id.menu_delete_selected);
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.delete_files_confirmation_text), message());
        confirm();
        assertFalse(file("001.mp3").exists());
        assertTrue(file("002.mp3").exists());
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.deleted_files_text), ShadowToast.getTextOfLatestToast());
        assertEquals(org.velvovia.himnarioutilities.R.drawable.ic_cloud_queue_white, cloudIcon(d, 0));
        tabs(d).setCurrentTab(0);
        waitFor(() -> text(d, org.velvovia.himnarioutilities.R.id.cantidadDescargados).equals("2 de 8 archivos descargados"));

        // Deleting everything finishes in the background, so the test waits for the files to
        // disappear and then for the toast.
        menu(d, org.velvovia.himnarioutilities.R.id.menu_delete_all);
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.delete_all_elements_confirmation_text), message());
        confirm();
        waitFor(() -> !file("002.mp3").exists() && !file("003.mp3").exists());
        waitFor(() -> d.getString(org.velvovia.himnarioutilities.R.string.deleted_files_pending_downloaded_text).equals(ShadowToast.getTextOfLatestToast()));
        tabs(d).setCurrentTab(0);
        waitFor(() -> text(d, org.velvovia.himnarioutilities.R.id.cantidadDescargados).equals("0 de 8 archivos descargados"));

        // The storage label, the quality label and the count each open their own help dialog.
        d.findViewById(org.velvovia.himnarioutilities.R.id.txtStorage).performClick();
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.note_about_saving_text), message());
        d.findViewById(org.velvovia.himnarioutilities.R.id.txtQuality).performClick();
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.quality_help_text), message());
        d.findViewById(org.velvovia.himnarioutilities.R.id.cantidadDescargados).performClick();
        assertEquals(d.getString(org.velvovia.himnarioutilities.R.string.quantity_help_text), message());
    }

    @Test
    public void viewerDownloadsItsHymnAloneAndThenPlaysTheLocalFile() throws Exception {
        ActivityController<MainActivity> mainController = launch();
        waitBackground();
        MainActivity main = mainController.get();
        RecyclerView hymns = main.findViewById(R.id.listaCantos);
        layout(hymns);
        // Row 2 of the main list is hymn 3, which the viewer later reports as number "3" stored at
        // 003.mp3.
        hymns.getChildAt(2).performClick();
        mainController.pause().stop();
        ActivityController<TextSlideViewActivity> viewer = Robolectric.buildActivity(TextSlideViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ImageButton single = viewer.get().findViewById(R.id.bttDownloadAlone);
        // Before the download the single-download button shows the pending icon.
        assertEquals(R.drawable.ic_pending_download, shadowOf(single.getDrawable()).getCreatedFromResId());
        single.performClick();
        // The click starts the downloads screen for this one hymn; that intent is taken and
        // launched by hand.
        Intent next = shadowOf(viewer.get()).getNextStartedActivity();
        viewer.pause().stop();
        ActivityController<DownloadsViewActivity> downloads = Robolectric.buildActivity(DownloadsViewActivity.class, next).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && message().equals(app.getString(com.velvovia.advenzutils.R.string.mobile_connection_confirm_msg)));
        confirm();
        waitFor(() -> downloads.get().isFinishing());
        assertEquals(downloads.get().getString(org.velvovia.himnarioutilities.R.string.finished_downloads_text), message());
        assertTrue(file("003.mp3").isFile());
        // Only the one file is in the folder, so no other hymn was fetched.
        assertEquals(1, new File(storage, "HimnarioInfantil/Cantado").list().length);
        downloads.pause().stop().destroy();
        viewer.restart().resume();
        // Back in the viewer, the progress holder is hidden once the file is present.
        assertEquals(View.GONE, viewer.get().findViewById(R.id.progressBarHolder).getVisibility());
        viewer.pause().stop().destroy();
        mainController.restart().resume();
        idle();
        // Resuming the main screen starts the viewer again; the reopened viewer shows the
        // already-downloaded icon and the Audio extra points at the local file.
        Intent back = shadowOf(main).getNextStartedActivity();
        TextSlideViewActivity again = Robolectric.buildActivity(TextSlideViewActivity.class, back).setup().get();
        ImageButton downloaded = again.findViewById(R.id.bttDownloadAlone);
        assertEquals(R.drawable.ic_already_downloaded, shadowOf(downloaded.getDrawable()).getCreatedFromResId());
        Audio hymn = (Audio) back.getSerializableExtra("objPassed");
        assertEquals("3", hymn.getNumero());
        assertEquals(file("003.mp3").getAbsolutePath(), hymn.getStoredAudioPath(again, "Cantado"));
    }

    @Test
    public void pathsFollowQualityAndLeftoversAndAgreeWithTheViewer() throws Exception {
        CommonHimnarioSettings settings = CommonHimnarioSettings.getInstance(app);
        // Storage points at the external directory, and with no quality stored the URL uses the HQ
        // folder and the high-quality extension.
        settings.setDefaultStorageLocation(storage.getAbsolutePath(), "CantadoStorageLocation");
        FileDownload element = new FileDownload();
        element.setType("Cantado");
        element.setFileName("005");
        element.setNumElements(1);
        element.setLowQext(".ogg");
        element.setMidQext(".mp3");
        element.setHighQext(".mp3");
        element.setStoragePreferenceType("CantadoStorageLocation");
        element.setQualityPreferenceType("CantadoQuality");
        assertEquals("/MickecastApi/AppsResources/HAI/es/Cantado/HQ/005.mp3", element.getRemoteDownloadUrls(app).get(0));
        // LQ switches both the folder and the extension, giving LQ/005.ogg.
        settings.setDefaultQuality("LQ", "CantadoQuality");
        assertEquals("/MickecastApi/AppsResources/HAI/es/Cantado/LQ/005.ogg", element.getRemoteDownloadUrls(app).get(0));
        File ogg = file("005.ogg");
        // A leftover .temp file does not count as downloaded, and the isDownloaded check removes
        // it.
        write(new File(ogg.getPath() + ".temp"));
        assertFalse(element.isDownloaded(app));
        assertFalse(new File(ogg.getPath() + ".temp").exists());
        write(ogg);
        assertTrue(element.isDownloaded(app));

        settings.setDefaultQuality("MQ", "CantadoQuality");
        String url = element.getRemoteDownloadUrls(app).get(0);
        // The local name is the last URL segment, here 005.mp3 under MQ, and the Audio must expect
        // the same path.
        File target = file(url.substring(url.lastIndexOf('/') + 1));
        Audio hymn = new Audio();
        hymn.setNombreAudio("005");
        assertEquals(target.getAbsolutePath(), hymn.getExpectedStoredAudioPath(app, "Cantado"));
        // getStoredAudioPath is empty while no file is on disk.
        assertEquals("", hymn.getStoredAudioPath(app, "Cantado"));
        write(new File(target.getPath() + ".temp"));
        assertFalse(hymn.isDownloaded(app, "Cantado"));
        assertFalse(new File(target.getPath() + ".temp").exists());
        write(target);
        assertTrue(hymn.isDownloaded(app, "Cantado") && element.isDownloaded(app));
    }

    /**
     * Opens the downloads screen from the drawer and returns the intent it started, already
     * checked to target DownloadsViewActivity.
     */
    private static Intent fromDrawer(MainActivity main) throws InterruptedException {
        waitBackground(); // the start's server ad shows its dialog first, not over the screen's
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.descarga_cantados, 0);
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the first non-null one is kept in the
        // array.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(DownloadsViewActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static DownloadsViewActivity open(Intent intent) throws InterruptedException {
        ActivityController<DownloadsViewActivity> screen = Robolectric.buildActivity(DownloadsViewActivity.class, intent).setup();
        // Waits until the download menu item is enabled before any test presses a button.
        waitFor(() -> ((Toolbar) screen.get().findViewById(org.velvovia.himnarioutilities.R.id.toolbar)).getMenu().findItem(org.velvovia.himnarioutilities.R.id.menu_download).isEnabled());
        return screen.get();
    }

    /**
     * Each round advances the main looper by 10 ms and sleeps 5 ms so that background threads can
     * move forward; after 2000 rounds the test fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        fail("timed out");
    }

    private static TabHost tabs(DownloadsViewActivity d) {
        return d.findViewById(org.velvovia.himnarioutilities.R.id.tabsContainer);
    }

    private static ListView list(DownloadsViewActivity d) {
        ListView list = d.findViewById(org.velvovia.himnarioutilities.R.id.downloadsList);
        // Layout is needed so that getChildAt can reach the rows.
        layout(list);
        return list;
    }

    private static void check(DownloadsViewActivity d, int row) {
        list(d).getChildAt(row).findViewById(org.velvovia.himnarioutilities.R.id.chkDescarga).performClick();
    }

    private static int cloudIcon(DownloadsViewActivity d, int row) {
        // Returns the resource id the row's cloud background was created from.
        return shadowOf(list(d).getChildAt(row).findViewById(org.velvovia.himnarioutilities.R.id.bttCloud).getBackground()).getCreatedFromResId();
    }

    private static void menu(DownloadsViewActivity d, int id) {
        Toolbar bar = d.findViewById(org.velvovia.himnarioutilities.R.id.toolbar);
        // Idling after the action lets the dialogs or toasts it posts appear before the caller
        // reads them.
        bar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static String text(DownloadsViewActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message of the latest dialog shown.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private File file(String name) {
        return new File(storage, "HimnarioInfantil/Cantado/" + name);
    }

    private static byte[] served(String path) throws Exception {
        // The path is relative to the working directory and mirrors the server's REMOTE layout.
        return Files.readAllBytes(Paths.get("stubs/standin/data/files" + REMOTE + path));
    }

    private static void write(File f) throws Exception {
        // Creates the parent folders and writes a one-byte file, which is enough to count as
        // present.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1});
    }
}
