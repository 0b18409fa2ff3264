/*
 * Robolectric tests of how the app handles push messages and what each start of the app does.
 * CloudMessagingService is built directly and fed RemoteMessage objects made by notification().
 * The posted notification's content intent is then replayed into MainActivity. Other tests pass
 * the same extras to launch(Intent) and look for the news or promo dialogs, the started viewer and
 * the log lines tagged Crashlytics. The last tests check the storage permission dialog across
 * repeated starts, and the first-start migration, seeded by oldDownloadAndPaidSubscription with an
 * old download folder and an active subscription.
 */
package com.velvovia.himnarioadventistainfantil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.velvovia.advenzutils.UtilitiesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;

/** Issue 13: push messages and what the app does on its first and later starts. */
@RunWith(RobolectricTestRunner.class)
public class PushAndFirstRunTest extends CleanStart {

    @Test
    public void pushWithNotificationPostsOneThatOpensMainWithItsData() {
        // Only create() is run, so onMessageReceived is called on a service that has been created
        // but never started.
        CloudMessagingService service = Robolectric.buildService(CloudMessagingService.class).create().get();
        // The message carries a notification body plus one data entry, "news".
        service.onMessageReceived(notification("Hay cantos nuevos", "news", "Ya puedes escuchar los cantos nuevos"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted for one notification message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(service.getString(R.string.default_notification_channel_id), posted.getChannelId());
        // The title is the app name and the text is the notification body. The data entry's text
        // does not appear in the notification.
        assertEquals(service.getString(R.string.app_name), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hay cantos nuevos", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Clearing first means the next count sees only what the data-only message posts.
        manager.cancelAll();
        Bundle dataOnly = new Bundle();
        dataOnly.putString("news", "Solo datos");
        // This bundle lacks the gcm.n.e flag, so the RemoteMessage has data but no notification
        // part, and it must post nothing.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // The intent saved in the PendingIntent is what a tap on the notification would start.
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // Starting MainActivity with that intent must turn the "news" data into exactly one
        // dialog.
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        idle();
        assertEquals(1, dialogsSaying("Ya puedes escuchar los cantos nuevos").size());
    }

    @Test
    public void secondPushBeforeTheTapOpensWithItsOwnData() {
        launch(); // the app has been started before: the splash sets the viewer
        CloudMessagingService service = Robolectric.buildService(CloudMessagingService.class).create().get();
        service.onMessageReceived(notification("Aviso", "news", "Mañana no hay ensayo"));
        // The second push carries a hymn number as a String, the form in which push data arrives.
        service.onMessageReceived(notification("Aviso", "CantoNum", "6"));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 0 is read, and its intent must open the later push's hymn, 6.
        Intent tapped = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        idle();
        // Robolectric merges the extras an update brings (Android replaces them), so only B's hymn is checked.
        assertEquals("6", ((Audio) shadowOf(main).getNextStartedActivity().getSerializableExtra("objPassed")).getNumero());
    }

    /** A push with a notification body and one data entry. */
    private static RemoteMessage notification(String body, String key, String value) {
        Bundle push = new Bundle();
        // With gcm.n.e set to "1" the bundle counts as a message with a notification part, which
        // the data-only bundle in the first test lacks. gcm.n.body gives its text.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.body", body);
        // The single data entry is what the app later reads back from the intent extras.
        push.putString(key, value);
        return new RemoteMessage(push);
    }

    @Test
    public void pushExtrasThroughSplashShowNewsOpenTheHymnAndTheLink() {
        Intent push = new Intent();
        push.putExtra("news", "Cantos nuevos");
        // CantoNum is an int here, while other tests send it as a String. Both forms must reach
        // the viewer.
        push.putExtra("CantoNum", 3);
        // News and hymn number come in one intent: the dialog is shown and the viewer is started
        // from the same launch.
        MainActivity main = launch(push).get();
        assertEquals(1, dialogsSaying("Cantos nuevos").size());
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(TextSlideViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("3", ((Audio) viewer.getSerializableExtra("objPassed")).getNumero());

        Intent promo = new Intent();
        promo.putExtra("promoApp", "Visita nuestra web");
        promo.putExtra("link", "https://example.org/cantos");
        // With linkType "web", the link is opened as it stands.
        promo.putExtra("linkType", "web");
        main = launch(promo).get();
        // The link is only followed once the positive button of the promo dialog is pressed.
        dialogsSaying("Visita nuestra web").get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://example.org/cantos", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void promoAppOpensTheStorePageAndBadExtrasAreLoggedAndSkipped() {
        Intent promo = new Intent();
        promo.putExtra("promoApp", "Prueba nuestros juegos");
        promo.putExtra("link", "org.example.juegos");
        // With linkType "app", the link is a package name that is turned into a market details
        // URI.
        promo.putExtra("linkType", "app");
        MainActivity main = launch(promo).get();
        dialogsSaying("Prueba nuestros juegos").get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=org.example.juegos", shadowOf(main).getNextStartedActivity().getDataString());

        // A promo with no link shows no dialog and leaves the full list of eight.
        Intent noLink = new Intent();
        noLink.putExtra("promoApp", "Sin enlace");
        main = launch(noLink).get();
        assertEquals(0, dialogsSaying("Sin enlace").size());
        assertEquals(8, shown(main).size());

        Intent farHymn = new Intent();
        // Hymn 99 is beyond the eight hymns, so no viewer may start and the list stays whole.
        farHymn.putExtra("CantoNum", "99");
        main = launch(farHymn).get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(8, shown(main).size());
        // Each of the two bad intents (the promo with no link and the out-of-range hymn) must
        // leave a log line starting with "onPushMessage" under the Crashlytics tag, giving exactly
        // two.
        assertEquals(2, ShadowLog.getLogsForTag("Crashlytics").stream().filter(log -> log.msg.startsWith("onPushMessage")).count());
    }

    @Test
    public void storagePermissionIsExplainedOnEachStartUntilGranted() {
        // The explanation text is read from the app context so it can be matched in any launch's
        // dialogs.
        String why = ApplicationProvider.getApplicationContext().getString(R.string.storage_permission_message_request_txt);
        MainActivity main = launch().get();
        // Only the positive button of the explanation dialog leads to the system permission
        // request.
        dialogsSaying(why).get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The request code must be 70, the value passed back on the next lines.
        assertEquals(70, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Denial is simulated by calling the result callback directly, which must show the denial
        // toast.
        main.onRequestPermissionsResult(70, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.storage_permission_denied_txt), ShadowToast.getTextOfLatestToast());

        launch();
        // While the permission is still denied, the next launch adds one more explanation dialog,
        // making two.
        assertEquals(2, dialogsSaying(why).size());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        // After granting, a further launch adds no dialog, so the count stays at two.
        assertEquals(2, dialogsSaying(why).size());
    }

    @Test
    public void firstStartRenamesOldFolderAndResetsSubscriptionNewVersionClearsCacheOnce() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        // The download folder is the stored storage location followed by the app's download
        // directory name.
        String downloads = AppSettings.getInstance(app).getDefaultCantadoStorageLocation() + app.getString(R.string.APP_DOWNLOAD_DIR);
        File oldSong = oldDownloadAndPaidSubscription(app, downloads, "001.mp3");
        File cached = new File(app.getCacheDir(), "pagina.tmp");
        assertTrue(cached.createNewFile());
        // A cached banner list holding the marker "viejo", which the first start must not keep.
        File banners = new File(app.getFilesDir(), "bannerMickecast.json");
        try (FileWriter out = new FileWriter(banners)) {
            out.write("[\"viejo\"]");
        }

        launch();
        // waitBackground lets the start-up work run off the main thread finish before the checks.
        waitBackground();
        assertFalse(oldSong.exists());
        // The old "esCantado/" folder must be renamed to "Cantado/", keeping its file.
        assertTrue(new File(downloads + "Cantado/001.mp3").isFile());
        // The subscription is switched off even though its expiry date is a month ahead.
        assertFalse(UtilitiesSettings.getInstance(app).isActiveSubscription());
        assertFalse(AppSettings.getInstance(app).isFirstTimeApp());
        assertFalse(cached.exists());
        // The banner file may be deleted or rewritten, but it must not still hold the old marker.
        assertFalse(banners.exists() && new String(Files.readAllBytes(banners.toPath())).contains("viejo"));

        // The renamed file and folder are removed, so the second round starts again with only the
        // old folder.
        new File(downloads + "Cantado/001.mp3").delete();
        new File(downloads + "Cantado").delete();
        File laterSong = oldDownloadAndPaidSubscription(app, downloads, "002.mp3");
        assertTrue(cached.createNewFile());
        // The second launch is neither a first start nor a new version: the old folder, the
        // subscription and the cache file must all stay.
        launch();
        waitBackground();
        assertTrue(laterSong.exists());
        assertTrue(UtilitiesSettings.getInstance(app).isActiveSubscription());
        assertTrue(cached.exists());
    }

    /** An old "esCantado/" download holding the song, and a subscription paid for a month. */
    private static File oldDownloadAndPaidSubscription(Context app, String downloads, String song) throws IOException {
        File file = new File(downloads + "esCantado/" + song);
        // The parent folders are created when missing, so createNewFile can succeed.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        Calendar month = Calendar.getInstance();
        // The expiry date is one month from now, so the subscription would still be valid by date.
        month.add(Calendar.MONTH, 1);
        UtilitiesSettings.getInstance(app).setSubscriptionExpDate(month.getTime());
        UtilitiesSettings.getInstance(app).setActiveSubscription(true);
        return file;
    }
}
