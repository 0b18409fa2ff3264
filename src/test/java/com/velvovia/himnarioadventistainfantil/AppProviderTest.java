/*
 * Builds an AppProvider over thirty hymns made from JSON through Gson and checks three of its
 * lookups by the hymn numbers they return, in order. Each test calls provider() for its own
 * instance, so changes to audiosList in one test never reach another. numbers() turns any result
 * into its getNumero strings so the assertions compare plain lists.
 */
package com.velvovia.himnarioadventistainfantil;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Issue 7's rules for AppProvider: liveSearch, LoadFavoritesByCSV and getAudiossRange. */
@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {

    /** Thirty hymns numbered 1 to 30, all called "Canción del día" but 5, "Oración". */
    private static AppProvider provider() {
        AppProvider provider = new AppProvider(ApplicationProvider.getApplicationContext());
        for (int n = 1; n <= 30; n++) {
            String title = n == 5 ? "Oración" : "Canción del día";
            // Gson fills each Audio from a JSON object whose "numero" and "titulo" are strings, so
            // numbers compare as text such as "5", not as ints.
            provider.audiosList.add(new Gson().fromJson("{\"numero\":\"" + n + "\",\"titulo\":\"" + title + "\"}", Audio.class));
        }
        return provider;
    }

    private static List<String> numbers(List<Audio> audios) {
        List<String> numbers = new ArrayList<>();
        for (Audio audio : audios) numbers.add(audio.getNumero());
        return numbers;
    }

    @Test
    public void liveSearchFoldsAccentsMatchesNumbersAndKeepsTwentyFive() {
        AppProvider provider = provider();
        assertEquals(asList("5"), numbers(provider.liveSearch("ORACION")));
        // "3" expects 3, 13, 23 and 30: every number holding that digit, in list order, and no
        // title adds a match because the titles hold no digits.
        assertEquals(asList("3", "13", "23", "30"), numbers(provider.liveSearch("3")));
        List<String> first25 = numbers(provider.liveSearch("cancion del dia"));
        // "cancion del dia" matches 29 hymns (all but 5), but only 25 come back. Taking the first
        // 25 in order gives 1 to 4, then 6 to 26, so index 24 is "26".
        assertEquals(25, first25.size());
        assertEquals("1", first25.get(0));
        assertEquals("26", first25.get(24));
    }

    @Test
    public void favoritesCsvFindsWholeNumbersOnlyInListOrder() {
        AppProvider provider = provider();
        // ",12,3," returns 3 before 12, so results follow the list and not the CSV. Empty fields
        // between the commas add nothing, and 12 does not also match 1 or 2.
        assertEquals(asList("3", "12"), numbers(provider.LoadFavoritesByCSV(",12,3,")));
        assertEquals(asList(), numbers(provider.LoadFavoritesByCSV("")));
    }

    @Test
    public void rangeIsOneBasedAndInclusive() {
        AppProvider provider = provider();
        // "3-5" yields 3, 4 and 5, so both ends are included. Spaces around the numbers are
        // ignored, and a reversed range yields an empty list.
        assertEquals(asList("3", "4", "5"), numbers(provider.getAudiossRange("3-5")));
        assertEquals(asList("7"), numbers(provider.getAudiossRange(" 7 - 7 ")));
        assertEquals(asList(), numbers(provider.getAudiossRange("5-3")));
    }
}
