/*
 * Drives the hymn viewer under Robolectric through helpers inherited from ViewerStart. Each test
 * launches the main screen, opens a hymn by its zero-based list position, and acts on the viewer
 * through touches, options-menu and side-menu choices, and player buttons. Assertions read back
 * the shown text, the two settings stores (CommonHimnarioSettings and AppSettings), and the latest
 * toast. Some tests move both activities through pause, stop, restart and resume to check how the
 * main screen reacts when the viewer closes. After player clicks the tests idle the main looper
 * before asserting, because those changes are posted rather than applied at once.
 */
package com.velvovia.himnarioadventistainfantil;

import static androidx.test.core.app.ApplicationProvider.getApplicationContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.velvovia.advenzutils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.velvovia.himnarioutilities.CommonHimnarioSettings;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends ViewerStart {

    /**
     * Reads the single-stanza view, which shows the title line, such as "1 | Buenos días, Señor",
     * before the first stanza.
     */
    static String shown(TextSlideViewActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.txtExtrofa)).getText().toString();
    }

    @Test
    public void openedHymnShowsTitleThenStanzaByStanzaOrTheWholeText() {
        // Position 0 opens hymn 1, so the title is shown before any touch.
        TextSlideViewActivity viewer = open(launch().get(), 0).get();
        View screen = viewer.findViewById(R.id.viewer_drawer_layout);
        assertEquals("1 | Buenos días, Señor", shown(viewer));
        // A touch at (800, 100) advances one stanza and a touch at (100, 800) goes back one, as
        // the assertions check. The first and second stanzas are kept to build the expected whole
        // text later.
        touch(screen, 800, 100);
        String first = shown(viewer);
        assertTrue(first.startsWith("Buenos días, buen Señor,\nya salió el sol"));
        touch(screen, 800, 100);
        String second = shown(viewer);
        assertTrue(second.startsWith("Con mis manos y mi voz\n"));
        touch(screen, 100, 800);
        assertEquals(first, shown(viewer));

        // The side menu is reached from the options menu. Full lecture mode hides the
        // single-stanza view and shows the vertical scroller.
        choose(options(viewer), R.id.sidemenu);
        choose(sideMenu(viewer), R.id.nav_lecture_mode_full);
        assertEquals(View.GONE, viewer.findViewById(R.id.txtExtrofa).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.verticalScroller).getVisibility());
        // The whole text is the title followed by each stanza, each part ending with a blank line.
        // Hymn 1 has exactly two stanzas (see estrofaBounds), so first and second make up all of
        // it.
        assertEquals("1 | Buenos días, Señor\n\n" + first + "\n\n" + second + "\n\n",
                ((TextView) viewer.findViewById(R.id.txtVerticalEstrofas)).getText().toString());
    }

    @Test
    public void nextAndPreviousFromMenuAndPlayerThenBackOrReturn() {
        // Main is paused and stopped once the viewer is open, so both activities follow the
        // lifecycle they would have on a device.
        ActivityController<MainActivity> main = launch();
        ActivityController<TextSlideViewActivity> controller = open(main.get(), 1);
        main.pause().stop();
        TextSlideViewActivity viewer = controller.get();
        // From hymn 2, options-menu next goes to 3. The player buttons then go to 4 and back to 3,
        // and options-menu previous returns to 2.
        choose(options(viewer), R.id.action_next_canto);
        assertEquals("3 | Mis manitas", shown(viewer));
        viewer.findViewById(R.id.btnPlayNext).performClick();
        // Player button moves are posted, so the looper is idled before the title is read.
        idle();
        assertEquals("4 | El barco de Noé", shown(viewer));
        viewer.findViewById(R.id.btnPlayPrevious).performClick();
        idle();
        assertEquals("3 | Mis manitas", shown(viewer));
        choose(options(viewer), R.id.action_previous_canto);
        assertEquals("2 | Las estrellitas", shown(viewer));

        // Stopping the viewer and resuming main makes main start the viewer again, with the last
        // hymn shown (number 2) in the "objPassed" extra. The test then starts that intent itself.
        controller.pause().stop();
        main.restart().resume();
        Intent reopened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("2", ((Audio) reopened.getSerializableExtra("objPassed")).getNumero());
        main.pause().stop();
        controller = start(reopened);
        assertEquals("2 | Las estrellitas", shown(controller.get()));

        // Going back finishes the viewer. When main resumes afterwards, it starts nothing, unlike
        // after the plain stop above.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        main.restart().resume();
        idle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void sideMenuChangesAreSavedAndShownAtOnce() {
        TextSlideViewActivity viewer = open(launch().get(), 0).get();
        DrawerLayout side = viewer.findViewById(R.id.viewer_drawer_layout);
        Menu menu = sideMenu(viewer);
        TextView stanza = viewer.findViewById(R.id.txtExtrofa);
        ImageView background = viewer.findViewById(R.id.imgBackground);
        CommonHimnarioSettings settings = CommonHimnarioSettings.getInstance(viewer);
        choose(options(viewer), R.id.sidemenu);
        // The side menu opens at the END edge. slide(side) follows each drawer change before
        // isDrawerOpen is read.
        slide(side);
        assertTrue(side.isDrawerOpen(GravityCompat.END));

        // Choosing vertical transition saves "Vertical" and also closes the drawer.
        choose(menu, R.id.nav_tran_ver);
        slide(side);
        assertEquals("Vertical", settings.getDefaultTextSlideMode());
        assertFalse(side.isDrawerOpen(GravityCompat.END));

        // A colour background starts black. pickFullColour then sets red, which is saved and
        // painted at once. Switching to the image type loads an image into the same view.
        choose(menu, R.id.nav_bk_color_type);
        assertEquals("Color", settings.getDefaultBackgroundType());
        assertEquals(Color.BLACK, colour(background));
        choose(menu, R.id.nav_bk_color);
        pickFullColour();
        assertEquals(Color.RED, settings.getDefaultBackgroundColor());
        assertEquals(Color.RED, colour(background));
        choose(menu, R.id.nav_bk_imagen_type);
        assertEquals("Image", settings.getDefaultBackgroundType());
        assertTrue(imageLoaded(background));

        // The text-shadow switch is a CheckBox action view. Unchecking it saves false, hides the
        // border-colour item and sets the stanza's shadow radius to 0. Checking it shows the item
        // again.
        CheckBox shadow = (CheckBox) menu.findItem(R.id.nav_active_shadow).getActionView();
        shadow.setChecked(false);
        assertFalse(AppSettings.getInstance(viewer).isActiveTextShadow());
        assertFalse(menu.findItem(R.id.nav_border_color).isVisible());
        assertEquals(0, stanza.getShadowRadius(), 0);
        shadow.setChecked(true);
        assertTrue(menu.findItem(R.id.nav_border_color).isVisible());
        choose(menu, R.id.nav_border_color);
        pickFullColour();
        assertEquals(Color.RED, settings.getDefaultBorderColor());
        assertEquals(Color.RED, stanza.getShadowColor());
        // Text colour follows the same pick-save-apply path as the border colour.
        choose(menu, R.id.nav_text_color);
        pickFullColour();
        assertEquals(Color.RED, settings.getDefaultTextColor());
        assertEquals(Color.RED, stanza.getCurrentTextColor());

        // The nav_facil preset shows the whole-text scroller with text colour #565353 on a white
        // background and no shadow.
        choose(menu, R.id.nav_facil);
        TextView whole = viewer.findViewById(R.id.txtVerticalEstrofas);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.verticalScroller).getVisibility());
        assertEquals(Color.parseColor("#565353"), whole.getCurrentTextColor());
        assertEquals(Color.WHITE, colour(background));
        assertEquals(0, whole.getShadowRadius(), 0);
        // Stanza lecture mode saves "Horizontal" as the read mode and brings back the
        // single-stanza view.
        choose(menu, R.id.nav_lecture_mode_est);
        assertEquals("Horizontal", settings.getDefaultReadMode());
        assertEquals(View.VISIBLE, stanza.getVisibility());
        // The nav_inmersivo preset sets an image background, white text, text size 70 and shadow
        // radius 12 in one choice.
        choose(menu, R.id.nav_inmersivo);
        assertEquals("Image", settings.getDefaultBackgroundType());
        assertEquals(Color.WHITE, stanza.getCurrentTextColor());
        assertEquals(70, settings.getDefaultTextSize());
        assertEquals(12, stanza.getShadowRadius(), 0);
    }

    @Test
    public void tapTogglesToolbarAndPlayerAndThePlayerHidesAfterTenSeconds() {
        TextSlideViewActivity viewer = open(launch().get(), 0).get();
        View screen = viewer.findViewById(R.id.viewer_drawer_layout);
        View player = viewer.findViewById(R.id.audioPlayHolder);
        // A touch at the screen's middle, (500, 500), hides both the action bar and the player. A
        // second touch shows them again.
        touch(screen, 500, 500);
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertEquals(View.GONE, player.getVisibility());
        touch(screen, 500, 500);
        assertTrue(viewer.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, player.getVisibility());
        // With the player showing, 9 seconds of idle time leave it visible. Two more seconds, 11
        // in all, pass the ten-second mark, and the player and action bar hide together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, player.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, player.getVisibility());
        assertFalse(viewer.getSupportActionBar().isShowing());
    }

    @Test
    public void favouriteAndPlaylistToggleInViewerAndMainDrawerListsThem() {
        ActivityController<MainActivity> main = launch();
        drawer(main.get(), R.id.nav_favoritos);
        // With no favourites saved, the main drawer's favourites entry only shows a toast. The
        // same entry is checked again after one is added.
        assertEquals(main.get().getString(R.string.still_no_favorites_in_list_msg), ShadowToast.getTextOfLatestToast());
        // Position 2 opens hymn 3.
        ActivityController<TextSlideViewActivity> controller = open(main.get(), 2);
        main.pause().stop();
        TextSlideViewActivity viewer = controller.get();
        // The same MenuItem is read before and after the choice, so the title and icon change on
        // that item itself.
        MenuItem favourite = options(viewer).findItem(R.id.menu_add_favorite);
        assertEquals(R.drawable.no_favorite_icon, resId(favourite.getIcon()));
        choose(options(viewer), R.id.menu_add_favorite);
        assertEquals(viewer.getString(R.string.added_to_favorites_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(viewer.getString(R.string.delete_from_favorites), favourite.getTitle().toString());
        assertEquals(R.drawable.favorite_icon, resId(favourite.getIcon()));
        // The playlist button in the viewer layout swaps its drawable to the remove icon once the
        // hymn is added.
        ImageView playlist = viewer.findViewById(R.id.bttAddToPlayList);
        playlist.performClick();
        assertEquals(viewer.getString(R.string.added_playlist_text), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.remove_playlist_icon, resId(playlist.getDrawable()));

        viewer.onBackPressed();
        controller.pause().stop().destroy();
        // Back in main, the favourites list and, after nav_todos, the sing-exercise list each hold
        // only hymn 3, the one added as a favourite and to the playlist.
        main.restart().resume();
        drawer(main.get(), R.id.nav_favoritos);
        assertEquals(1, main.get().displayedList.size());
        assertEquals("3", main.get().displayedList.get(0).getNumero());
        drawer(main.get(), R.id.nav_todos);
        drawer(main.get(), R.id.nav_sing_excercise);
        assertEquals(1, main.get().displayedList.size());
        assertEquals("3", main.get().displayedList.get(0).getNumero());
    }

    @Test
    public void standaloneProgressWithoutTimingsWarnsInsteadOfFailing() throws Exception {
        TextSlideViewActivity viewer = open(launch().get(), 0).get();
        // Standalone progress on hymn 1 shows the null_times toast rather than failing.
        // Steps.await waits until the toast appears, and stopTimers then ends the timers the call
        // started.
        viewer.viewerHelper.doAutomaticProgress(false);
        Steps.await(() -> viewer.getString(R.string.null_times).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(viewer.getString(R.string.null_times), ShadowToast.getTextOfLatestToast());
        viewer.viewerHelper.stopTimers();
    }

    @Test
    public void estrofaBounds() {
        // Parses the "canto" object of asset es/1.json into an Audio with Gson. Index -1 gives the
        // title line and index 1 gives the second stanza. Index 2 is past the last of the two
        // stanzas and gives an empty string instead of throwing.
        Audio hymn = new Gson().fromJson(JsonParser.parseString(Utilities.getInstance(getApplicationContext())
                .getJsonStringFromAsset("es/1.json")).getAsJsonObject().get("canto"), Audio.class);
        assertEquals("1 | Buenos días, Señor", hymn.getEstrofa(-1));
        assertTrue(hymn.getEstrofa(1).startsWith("Con mis manos"));
        assertEquals("", hymn.getEstrofa(2));
    }

    @Test
    public void favouriteAndPlaylistRemovalKeepsOtherNumbers() {
        // Both lists are stored as comma-separated numbers with a comma at each end. Seeding
        // ",12," and adding hymn 1 gives ",12,1,". Removing hymn 1 must leave ",12," intact, even
        // though "1" is a prefix of "12".
        AppSettings.getInstance(getApplicationContext()).setFavoriteCSVList(",12,");
        AppSettings.getInstance(getApplicationContext()).setPlaylistCSV(",12,");
        TextSlideViewActivity viewer = open(launch().get(), 0).get();
        AppSettings settings = AppSettings.getInstance(viewer);
        MenuItem favourite = options(viewer).findItem(R.id.menu_add_favorite);
        ImageView playlist = viewer.findViewById(R.id.bttAddToPlayList);
        assertEquals(R.drawable.no_favorite_icon, resId(favourite.getIcon()));
        assertEquals(R.drawable.add_playlist_icon, resId(playlist.getDrawable()));
        choose(options(viewer), R.id.menu_add_favorite);
        playlist.performClick();
        assertEquals(",12,1,", settings.getFavoriteCSVList());
        assertEquals(",12,1,", settings.getPlaylistCSV());
        choose(options(viewer), R.id.menu_add_favorite);
        assertEquals(viewer.getString(R.string.deleted_from_favorites_msg), ShadowToast.getTextOfLatestToast());
        playlist.performClick();
        assertEquals(viewer.getString(R.string.deleted_playlist_text), ShadowToast.getTextOfLatestToast());
        assertEquals(",12,", settings.getFavoriteCSVList());
        assertEquals(",12,", settings.getPlaylistCSV());
        assertEquals(R.drawable.no_favorite_icon, resId(favourite.getIcon()));
        assertEquals(R.drawable.add_playlist_icon, resId(playlist.getDrawable()));
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        // Position 7 opens hymn 8, the last one. Next wraps to hymn 1 and previous wraps back to
        // 8, both from the options menu and from the player buttons.
        TextSlideViewActivity viewer = open(launch().get(), 7).get();
        choose(options(viewer), R.id.action_next_canto);
        assertEquals("1 | Buenos días, Señor", shown(viewer));
        choose(options(viewer), R.id.action_previous_canto);
        assertEquals("8 | Gracias por el pan", shown(viewer));
        viewer.findViewById(R.id.btnPlayNext).performClick();
        idle();
        assertEquals("1 | Buenos días, Señor", shown(viewer));
        viewer.findViewById(R.id.btnPlayPrevious).performClick();
        idle();
        assertEquals("8 | Gracias por el pan", shown(viewer));
    }
}
