/*
 * Launches the app against the local server and checks that the main list has eight items. Each
 * laid-out row's title must match displayedList at the same position. In NATIVE graphics mode,
 * drawing the window gives real pixels, which are saved as a PNG under target.
 */
package com.velvovia.himnarioadventistainfantil;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start (README): the list after SplashActivity, printed, and a picture of the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppStart {

    @Test
    public void startShowsEveryHymnInOrder() throws Exception {
        MainActivity main = launch().get();
        RecyclerView list = main.findViewById(R.id.listaCantos);
        layout(list);
        // getItemCount counts the adapter's data, while the loop visits only the rows created by
        // layout().
        assertEquals(8, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtTitulo);
            System.out.println(title.getText());
            assertEquals(main.displayedList.get(i).getTituloAlone(), title.getText().toString());
        }
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
