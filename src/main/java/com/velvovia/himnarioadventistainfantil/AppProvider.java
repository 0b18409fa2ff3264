/*
 * Holds the in-memory hymn list and answers searches over it for the rest of the app. Free-text
 * search, first-letter search, a numeric range and a favourites lookup each read `audiosList`,
 * which starts empty and is filled elsewhere, and each returns a new list of the same `Audio`
 * objects. The static `decodeFile` is separate from the list: it loads an image file downsampled
 * to fit in a quarter of the heap.
 */
package com.velvovia.himnarioadventistainfantil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvovia.advenzutils.DownloadProvider;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

class AppProvider {
    /**
     * Index i holds the hymn numbered i+1, which is the order `getAudiossRange` relies on. It is
     * public so callers fill it directly.
     */
    public ArrayList<Audio> audiosList = null;
    private static final String TAG = AppProvider.class.getSimpleName();
    private Context context;
    private DownloadProvider downloader;
    MainActivity mainActivityInstance;

    AppProvider(Context cntx) {
        context = cntx;
        audiosList = new ArrayList<Audio>();
    }

    /**
     * Returns at most the first 25 hymns, in list order, whose number-and-title search text
     * contains the query. The title side is lowercased with á/é/í/ó/ú replaced; the query is only
     * lowercased.
     */
    ArrayList<Audio> liveSearch(String cadena) {

        int top25Visible = 0;
        ArrayList<Audio> resultsFound = new ArrayList<Audio>();

        if (audiosList.size() > 0) {
            for (Audio audioObj : audiosList) {

                if (top25Visible < 25) {
                    if (audioObj.getSearchTitulo().contains(cadena.toLowerCase())) {
                        resultsFound.add(audioObj);
                        top25Visible++;
                    }
                } else {
                    return resultsFound;
                }

            }
        }

        return resultsFound;

    }


    /**
     * Matches on the start of the HTML-stripped, lowercased, accent-replaced title, so the key "a"
     * also finds titles beginning with "Á". The result is not capped.
     */
    ArrayList<Audio> alphabeticSearch(String alphabetKey) {

        ArrayList<Audio> resultsFound = new ArrayList<Audio>();

        if (audiosList.size() > 0) {
            for (Audio audioObj : audiosList) {

                if (
                        audioObj.getSingleTitulo().toLowerCase().startsWith(alphabetKey.toLowerCase()))
                    resultsFound.add(audioObj);

            }


        }

        return resultsFound;
    }

    /**
     * Expects text like "5 - 12". Both parts are trimmed, parsed as 1-based hymn numbers and read
     * inclusively. A part that is not a number throws NumberFormatException. An end beyond the
     * list size throws IndexOutOfBoundsException.
     */
    ArrayList<Audio> getAudiossRange(String cantosRango) {

        int inicioRango;
        int finRango;

        ArrayList<Audio> newSongsList = new ArrayList<Audio>();

        if (audiosList.size() > 0) {

            String arreglo[] = cantosRango.split("-");
            inicioRango = Integer.parseInt(arreglo[0].trim());
            finRango = Integer.parseInt(arreglo[1].trim());

            // With "5 - 12" this adds list entries 4 through 11, which are eight hymns.
            for (int i = inicioRango; i <= finRango; i++) {
                newSongsList.add(audiosList.get(i - 1));
            }


        }

        return newSongsList;
    }

    /**
     * Reads the file twice: first for dimensions only, then to decode with a power-of-two sample
     * size. Returns null if the file cannot be opened.
     */
    static Bitmap decodeFile(File f) {
        Bitmap b = null;

        //Decode Image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        FileInputStream fis = null;

        try {

            fis = new FileInputStream(f);

            try {
                BitmapFactory.decodeStream(fis, null, o);
            } finally {

                try {
                    if (fis != null) fis.close();
                } catch (Exception e) {

                    Crashlytics.logException(e);

                }

            }
            // A quarter of the maximum heap, in bytes. The division by 100 happens before the
            // multiplication, so a 268,435,456-byte heap gives 67,108,856.
            int IMAGE_MAX_SIZE = (int) (Runtime.getRuntime().maxMemory() / 100 * 25);
            int scale = 1;
            // Estimates 4 bytes per pixel and doubles the scale until the estimate fits. For an
            // 8000x6000 image, scale 1 needs 192,000,000 bytes; scale 2 needs 48,000,000, so with
            // the limit above the loop stops at 2.
            while ((o.outWidth / scale) * (o.outHeight / scale) * 4 > IMAGE_MAX_SIZE) {
                scale *= 2;
            }


            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The first decode consumed the stream, so the file is opened again for the real
            // decode.
            fis = new FileInputStream(f);

            try {
                b = BitmapFactory.decodeStream(fis, null, o2);
            } finally {
                try {
                    if (fis != null) fis.close();
                } catch (Exception e) {

                    Crashlytics.logException(e);

                }

            }

        } catch (IOException e) {
            Crashlytics.logException(e);
        }
        return b;
    }

    /**
     * Each number must be wrapped in commas, as in ",3,7,". Matching is by substring, so ",3,"
     * does not hit 13 or 31. An empty string returns an empty list.
     */
    ArrayList<Audio> LoadFavoritesByCSV(String csvNumbers) {
        ArrayList<Audio> favoritesAry = new ArrayList<Audio>();

        if (!csvNumbers.equals("")) {
            if (audiosList.size() > 0) {
                for (Audio audioObj : audiosList) {
                    if (csvNumbers.contains("," + audioObj.getNumero() + ",")) {

                        // Replacing ",3," with a single comma keeps the commas around the
                        // remaining numbers, so ",3,7," becomes ",7," and 7 still matches. Because
                        // the number is removed, a later hymn with the same number is not added
                        // again.
                        csvNumbers = csvNumbers.replace("," + audioObj.getNumero() + ",", ",");

                        favoritesAry.add(audioObj);

                    }


                }
            }

        }

        return favoritesAry;
    }


}
