package com.velvovia.himnarioadventistainfantil;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvovia.advenzutils.UtilitiesSettings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.velvovia.himnarioutilities.CommonHimnarioSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A start as after a fresh install on a device with its external storage mounted: what earlier
 * tests left running ends, and the process-wide state they left is forgotten.
 */
abstract class CleanStart extends AppStart {

    @Before
    public void forgetEarlierRuns() throws Exception {
        waitBackground();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Class<?> settings : new Class<?>[]{AppSettings.class, UtilitiesSettings.class, CommonHimnarioSettings.class}) {
            Field instance = settings.getDeclaredField("ourInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        GlobalVars.searchText = "";
        GlobalVars.isAppJustOpened = true;
        GlobalVars.goBackToViewer = false;
        GlobalVars.idxNavigated = -1;
        GlobalVars.viewType = "";
        GlobalVars.lastClickedPosition = 0;
    }

    @After
    public void finishBackgroundWhileServerRuns() throws InterruptedException {
        waitBackground();
    }

    /** Waits until the AsyncTasks started so far have run, then runs what they posted. */
    static void waitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("background tasks still running");
        idle();
    }

    /** The titles the hymn list shows, top to bottom. */
    static List<String> shown(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.listaCantos);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitulo)).getText().toString());
        }
        return titles;
    }

    /** The dialogs shown so far whose message is the given text. */
    static List<AlertDialog> dialogsSaying(String message) {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog instanceof AlertDialog && text != null && text.getText().toString().equals(message)) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }
}
