/*
 * Robolectric tests of MainActivity's hymn list, its search box and its navigation drawer, each
 * starting from a fresh launch of the main screen. The list test compares the rows with the
 * bundled title JSON and captures what each row's number badge draws through an anonymous Canvas.
 * The search test drives the SearchView twice: once opened by the number-pad button and once by
 * the menu item. The drawer tests tap items through select, which opens the drawer, performs the
 * item, lets the closing slide run and returns the intent that was started. The last test changes
 * installed packages and resolvable intents on the package manager shadow to pick which form of
 * link the drawer sends.
 */
package com.velvovia.himnarioadventistainfantil;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.velvovia.advenzutils.Donaciones;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velvovia.himnarioutilities.DownloadsViewActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/** Issue 7: the hymn list, the search and the drawer of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends CleanStart {
    /**
     * Web page of this app in the store. The last test registers a browser for a VIEW intent on
     * exactly this URI, so the rating item can fall back to it.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.velvovia.himnarioadventistainfantil";

    @Test
    public void listShowsEveryHymnWithItsRoundColouredNumber() throws Exception {
        MainActivity main = launch().get();
        // The relative path is resolved against the working directory of the test run. The array
        // order is the expected row order.
        JSONArray hymns = new JSONArray(new String(Files.readAllBytes(Paths.get("src/main/assets/es/CantosTitulosFull.json")), StandardCharsets.UTF_8));
        List<String> titles = shown(main);
        // Every hymn in the asset must be shown, with no extra rows.
        assertEquals(hymns.length(), titles.size());
        // Child i is read by position, which holds only while every row is laid out as a child at
        // the same time.
        RecyclerView list = main.findViewById(R.id.listaCantos);
        for (int i = 0; i < hymns.length(); i++) {
            String title = hymns.getJSONObject(i).getString("titulo");
            assertEquals(title, titles.get(i));
            // The anonymous Canvas writes into this array: slot 0 gets the oval's paint colour in
            // hex and slot 1 gets the text drawn over it.
            final String[] drawn = new String[2];
            ((ImageView) list.getChildAt(i).findViewById(R.id.image_view)).getDrawable().draw(new Canvas() {
                @Override
                public void drawOval(RectF oval, Paint paint) {
                    drawn[0] = Integer.toHexString(paint.getColor());
                }

                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn[1] = text;
                }
            });
            // The badge colour must be ColorGenerator.MATERIAL's colour for the title, so a title
            // always gets the same colour. Comparing hex strings makes a mismatch readable.
            assertEquals(Integer.toHexString(ColorGenerator.MATERIAL.getColor(title)), drawn[0]);
            // The badge text is the hymn's "numero" field, not its position.
            assertEquals(hymns.getJSONObject(i).getString("numero"), drawn[1]);
        }
    }

    @Test
    public void searchShowsLiveMatchesAndSubmitOpensTheFirst() throws Exception {
        MainActivity main = launch().get();
        // The number-pad button must expand the search action view with numeric input. idle lets
        // the expansion run first.
        main.findViewById(R.id.bttNumPad).performClick();
        idle();
        assertTrue(main.myActionMenuItem.isActionViewExpanded());
        assertEquals(InputType.TYPE_CLASS_NUMBER, main.searchView.getInputType());
        // With submit false the list filters live. "7" leaves only hymn 7's title.
        main.searchView.setQuery("7", false);
        assertEquals(asList("Mi mejor amigo"), shown(main));
        // A query with no match empties the list and shows a toast, rather than keeping the old
        // rows.
        main.searchView.setQuery("zzz", false);
        assertEquals(0, shown(main).size());
        assertEquals(main.getString(R.string.no_results_search), ShadowToast.getTextOfLatestToast());
        // Collapsing the search restores all eight hymns.
        main.myActionMenuItem.collapseActionView();
        assertEquals(8, shown(main).size());

        // Expanding through the menu item itself gives text input, so the input type depends on
        // how the search was opened.
        main.myActionMenuItem.expandActionView();
        assertEquals(InputType.TYPE_CLASS_TEXT, main.searchView.getInputType());
        main.searchView.setQuery("barco", false);
        assertEquals(asList("El barco de Noé"), shown(main));
        // Submitting opens the viewer for the first match. The unaccented "sabado" must find
        // "Sábado feliz", which is hymn 6.
        main.searchView.setQuery("sabado", true);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(TextSlideViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("6", ((Audio) viewer.getSerializableExtra("objPassed")).getNumero());

        // A new launch still shows only that match, so the submitted query outlives the activity.
        assertEquals(asList("Sábado feliz"), shown(launch().get()));
    }

    @Test
    public void drawerShowsListsOpensScreensAndLinks() throws Exception {
        MainActivity main = launch().get();
        // With no favourites stored, the item only toasts and keeps the list as it was.
        select(main, R.id.nav_favoritos);
        assertEquals(main.getString(R.string.still_no_favorites_in_list_msg), ShadowToast.getTextOfLatestToast());
        // The CSV has a leading and a trailing comma. The rows come out as hymn 3 then hymn 7, so
        // the display does not follow the CSV order.
        AppSettings.getInstance(main).setFavoriteCSVList(",7,3,");
        select(main, R.id.nav_favoritos);
        assertEquals(asList("Mis manitas", "Mi mejor amigo"), shown(main));
        select(main, R.id.nav_sing_excercise);
        assertEquals(main.getString(R.string.still_no_elements_sing_excercise), ShadowToast.getTextOfLatestToast());
        // The sing-exercise list uses its own CSV, here holding only hymn 8.
        AppSettings.getInstance(main).setPlaylistCSV(",8,");
        select(main, R.id.nav_sing_excercise);
        assertEquals(asList("Gracias por el pan"), shown(main));
        select(main, R.id.nav_todos);
        assertEquals(8, shown(main).size());

        // Each screen item must start exactly this activity class.
        assertEquals(ConfigurationsViewActivity.class.getName(), select(main, R.id.configuraciones).getComponent().getClassName());
        assertEquals(AcercaDe.class.getName(), select(main, R.id.nav_acercade).getComponent().getClassName());
        assertEquals(Donaciones.class.getName(), select(main, R.id.donaciones).getComponent().getClassName());
        assertEquals(DownloadsViewActivity.class.getName(), select(main, R.id.descarga_cantados).getComponent().getClassName());

        // With no activity check in force, the rating item uses the market scheme.
        assertEquals("market://details?id=com.velvovia.himnarioadventistainfantil", select(main, R.id.nav_calificar).getDataString());
        // Sharing goes through a chooser, so the real share intent is the chooser's EXTRA_INTENT.
        Intent share = select(main, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.velvovia.himnarioadventistainfantil"));
        Intent mail = select(main, R.id.nav_support).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(main.getString(R.string.support_email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the presence of an @ in the first recipient is checked.
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("@"));
        assertEquals("http://www.hymnal-apps.example/politica-de-privacidad-apps", select(main, R.id.nav_privacy).getDataString());
        // Without the social network's app installed, the page opens as a web address.
        assertEquals("https://www.facebook.com/hymnalapps", select(main, R.id.fbPage).getDataString());
    }

    @Test
    public void drawerLinksUseTheStoreAppOrFacebookAppOrElseTheWeb() throws Exception {
        MainActivity main = launch().get();
        PackageInfo facebook = new PackageInfo();
        // Installing a package under this name is enough to make the page item switch to the app's
        // own URI scheme.
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/1000000000000000", select(main, R.id.fbPage).getDataString());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        // checkActivities makes Robolectric throw for intents that nothing resolves. The market
        // intent now fails, and the item must fall back to the store web page that the browser
        // resolves.
        shadowOf(main.getApplication()).checkActivities(true);
        assertEquals(STORE, select(main, R.id.nav_calificar).getDataString());
    }

    /** Opens the drawer, taps the item, lets the closing drawer slide (the next frame), checks it closed and returns the intent it started, if any. */
    private static Intent select(MainActivity main, int item) throws InterruptedException {
        // Opened without animation, so the item is tapped on a drawer that is already open.
        main.layoutBinding.drawerLayout.openDrawer(GravityCompat.START, false);
        main.layoutBinding.navView.getMenu().performIdentifierAction(item, 0);
        // Background work finishes first, then one second of main-looper time lets posted work and
        // the close animation run.
        waitBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll applies the drawer's pending slide step, which Robolectric would not
        // advance by drawing.
        main.layoutBinding.drawerLayout.computeScroll();
        idle();
        // Every item, including the ones that only start another screen, must close the drawer.
        assertFalse(main.layoutBinding.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Null when the item started nothing.
        return shadowOf(main).getNextStartedActivity();
    }
}
