package com.velvovia.himnarioadventistainfantil;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the main-screen tests read: the list's titles and the dialogs shown. */
abstract class CleanStart extends AppStart {

    /** The titles the hymn list shows, top to bottom. */
    static List<String> shown(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.listaCantos);
        layout(list);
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
