/*
 * Tests the backgrounds download screen, FondosDownloadsViewActivity, opened by an intent carrying
 * a type and a numFondos extra after the app has started. Tab 1 fetches the available backgrounds
 * from the local HTTP server in the inherited server field, and the tests read that server's
 * request log. The network type is set with Steps.network before a tab switch, because on mobile
 * data the screen asks first and with no network it refuses. Helpers reach into the server's
 * HttpServer to add contexts that hold a background's file behind a latch. This lets a test order
 * a download against a delete, or against leaving the list.
 */
package org.velvovia.himnarioutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvovia.himnarioadventistainfantil.AppStart;
import com.velvovia.himnarioadventistainfantil.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The backgrounds screen as a calling app starts it, after the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class FondosTest extends AppStart {
    @Test
    public void backgroundsScreenListsDownloadsAndDeletes() throws Exception {
        // Internal memory is the first storage option. It is checked and carries the files
        // directory path as its hint.
        FondosDownloadsViewActivity screen = viewerBackgroundsOnWifi();
        RadioGroup storages = screen.findViewById(R.id.storageGroup);
        RadioButton internal = (RadioButton) storages.getChildAt(0);
        assertTrue(internal.getText().toString().startsWith("Memoria Interna - "));
        assertEquals(app.getFilesDir().getAbsolutePath(), internal.getHint().toString());
        assertTrue(internal.isChecked());
        RecyclerView grid = screen.findViewById(R.id.downloadsList);
        // Before tab 1 is opened, the grid lists 11 entries, matching the numFondos that
        // viewerBackgroundsOnWifi passes.
        assertEquals(11, grid.getAdapter().getItemCount());

        ((TabHost) screen.findViewById(R.id.tabsContainer)).setCurrentTab(1);
        // Opening tab 1 sends getAvailableFondos with an empty fondosStored and fondoType=Viewer.
        // The grid reaches 13 once the answer is applied, so the test waits for that count.
        Steps.await(() -> grid.getAdapter().getItemCount() == 13);
        assertTrue(server.requests.toString().contains("getAvailableFondos Accept=application%2Fjson&fondosStored=&fondoType=Viewer"));
        // Row 0 is azul, which is not stored yet, so its delete button is hidden. Its preview,
        // azul_min.png, is then requested from the server.
        View azul = row(grid, 0);
        assertEquals("1 KB", ((TextView) azul.findViewById(R.id.txtDownloadSize)).getText().toString());
        assertEquals(View.GONE, azul.findViewById(R.id.bttDeleteFondo).getVisibility());
        Steps.await(() -> server.requests.toString().contains("azul_min.png"));
        assertTrue(server.requests.toString().contains("azul_min.png"));

        // Downloading saves the file as Vertical-azul.png under HimnarioInfantil/FondosVisor in
        // the checked storage, which is the files directory.
        azul.findViewById(R.id.bttDownloadFondo).performClick();
        File saved = new File(app.getFilesDir(), "HimnarioInfantil/FondosVisor/Vertical-azul.png");
        Steps.await(() -> "Descarga completada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Descarga completada", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.isFile());

        // The row is looked up again after the download because RecyclerView may rebind its views.
        // The delete asks for confirmation. The positive answer removes the file and drops the
        // grid from 13 entries to 12.
        azul = row(grid, 0);
        assertEquals(View.VISIBLE, azul.findViewById(R.id.bttDeleteFondo).getVisibility());
        azul.findViewById(R.id.bttDeleteFondo).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(saved.exists());
        assertEquals("Fondo eliminado", ShadowToast.getTextOfLatestToast());
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    @Test
    public void backgroundsListAsksByNetwork() throws Exception {
        // The network is set to mobile after launch, so opening tab 1 asks first. The negative
        // answer leaves the loading view hidden and sends no getAvailableFondos request.
        launch();
        Steps.network(ConnectivityManager.TYPE_MOBILE);
        FondosDownloadsViewActivity screen = open("Viewer", 1);
        TabHost tabs = screen.findViewById(R.id.tabsContainer);
        RecyclerView grid = screen.findViewById(R.id.downloadsList);
        View loading = screen.findViewById(R.id.mainProgressBarHolder);

        tabs.setCurrentTab(1);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(server.requests.toString().contains("getAvailableFondos"));

        // Leaving tab 1 and coming back asks again, with the loading view already showing. The
        // positive answer loads 3 entries and hides the loading view.
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        answer(DialogInterface.BUTTON_POSITIVE);
        Steps.await(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, loading.getVisibility());

        // With Steps.network(-1), returning to tab 1 shows the internet-needed toast and leaves
        // the loading view hidden.
        Steps.network(-1);
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(1);
        idle();
        assertEquals("Se necesita internet para mostrar los fondos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void backgroundDownloadsKeepTheirNameRowAndLockThroughAFailureADeleteAndALeftList() throws Exception {
        FondosDownloadsViewActivity screen = viewerBackgroundsOnWifi();
        RecyclerView grid = screen.findViewById(R.id.downloadsList);
        ((TabHost) screen.findViewById(R.id.tabsContainer)).setCurrentTab(1);
        Steps.await(() -> grid.getAdapter().getItemCount() == 13);

        // Tried again after a failure, azul is saved under the name it had the first time.
        CountDownLatch none = new CountDownLatch(0);
        // A latch with count 0 lets the 404 answer go at once. After the failure toast, removing
        // the context sends the retry to the server's usual handler, and the file is saved under
        // the same name.
        hold("azul", none, 404);
        row(grid, 0).findViewById(R.id.bttDownloadFondo).performClick();
        Steps.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No se pudo descargar el fondo: "));
        http().removeContext(FONDOS + "azul_lq.png");
        row(grid, 0).findViewById(R.id.bttDownloadFondo).performClick();
        Steps.await(() -> "Descarga completada".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(app.getFilesDir(), "HimnarioInfantil/FondosVisor/Vertical-azul.png").isFile());

        // Azul, above verde, is deleted while verde comes in: verde's own row is marked downloaded.
        CountDownLatch deleted = new CountDownLatch(1);
        // Verde's file, in row 1, is held until the deleted latch opens. Verde's download starts,
        // azul in row 0 is deleted and confirmed, and only then is verde answered. Row 0, where
        // verde sits once azul's row is gone, must then show its delete button.
        hold("verde", deleted, 200);
        row(grid, 1).findViewById(R.id.bttDownloadFondo).performClick();
        row(grid, 0).findViewById(R.id.bttDeleteFondo).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        deleted.countDown();
        Steps.await(() -> "Descarga completada".equals(ShadowToast.getTextOfLatestToast()));
        // Removes verde's held context so later requests for verde are answered normally.
        http().removeContext(FONDOS + "verde_lq.png");
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.bttDeleteFondo).getVisibility());

        // Leaving the list while azul comes in pauses it and frees the other lists' download buttons.
        CountDownLatch left = new CountDownLatch(1);
        // Azul is held behind the left latch with status 500. A second screen with one default
        // loads 3 entries. Its row-0 download starts, and switching to tab 0 must re-enable that
        // button while azul is still held, before the latch opens.
        hold("azul", left, 500);
        FondosDownloadsViewActivity again = open("Viewer", 1);
        RecyclerView list = again.findViewById(R.id.downloadsList);
        Steps.await(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).findViewById(R.id.bttDownloadFondo).performClick();
        ((TabHost) again.findViewById(R.id.tabsContainer)).setCurrentTab(0);
        Steps.await(() -> row(list, 0).findViewById(R.id.bttDownloadFondo).isEnabled());
        left.countDown();
        assertTrue(row(list, 0).findViewById(R.id.bttDownloadFondo).isEnabled());
    }

    /**
     * Server path prefix under which the background files and previews are requested.
     */
    private static final String FONDOS = "/MickecastApi/AppsResources/HAI/Fondos/";

    /**
     * Reads the HttpServer held in the private "server" field of the inherited server object by
     * reflection, so tests can add and remove contexts on it.
     */
    private HttpServer http() {
        return ReflectionHelpers.getField(server, "server");
    }

    /** The stand-in answers the background's file with this status once the latch opens, with the file on 200. */
    private void hold(String name, CountDownLatch open, int status) throws IOException {
        // The file is read once, before the context is created. If the latch does not open within
        // 20 seconds, await returns and the answer is sent anyway. An interrupt becomes an
        // IOException.
        byte[] image = Files.readAllBytes(Paths.get("stubs/standin/data/files" + FONDOS + name + "_lq.png"));
        http().createContext(FONDOS + name + "_lq.png", ex -> {
            try {
                open.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // A length of -1 tells HttpExchange to send headers with no body, which is used for
            // every status other than 200.
            ex.sendResponseHeaders(status, status == 200 ? image.length : -1);
            if (status == 200) ex.getResponseBody().write(image);
            ex.close();
        });
    }

    /**
     * Idles so the confirmation is shown, presses the given button on the latest dialog, then
     * idles again. This lets the effects of the press, such as toasts and list changes, apply
     * before the caller asserts.
     */
    private static void answer(int button) {
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(button).performClick();
        idle();
    }

    /** The app started on Wi-Fi with the download service bound, then the viewer's backgrounds screen with 11 defaults. */
    private FondosDownloadsViewActivity viewerBackgroundsOnWifi() throws Exception {
        launch();
        Steps.network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is set and the download service is bound before the screen opens, so the first
        // opening of tab 1 needs no question.
        Steps.bindDownloadService();
        return open("Viewer", 11);
    }

    private FondosDownloadsViewActivity open(String type, int numFondos) {
        // With "Viewer" and 11, the grid starts with 11 entries. With "Viewer" and 1, tab 1 loads
        // 3.
        Intent intent = new Intent(app, FondosDownloadsViewActivity.class).putExtra("type", type).putExtra("numFondos", numFondos);
        // setup() takes the screen through create, start and resume. Idling then runs the work
        // those steps posted.
        FondosDownloadsViewActivity screen = Robolectric.buildActivity(FondosDownloadsViewActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Lays the grid out first so a holder exists for that adapter position. Without this,
     * findViewHolderForAdapterPosition can return null.
     */
    private static View row(RecyclerView grid, int position) {
        layout(grid);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
