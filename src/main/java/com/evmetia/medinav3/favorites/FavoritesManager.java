/*
 * Process-wide list of favourites, loaded from preferences the first time getInstance is called
 * and kept sorted in Favorite's natural order. addFavorite and removeFavorite change the list and
 * write the whole array back to preferences only when it actually changed. getFavorites hands out
 * copies, so callers never hold the live list.
 */
package com.evmetia.medinav3.favorites;

import android.content.Context;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The user's favourite places and staff, sorted by name, kept in preferences.
 */
public class FavoritesManager {
    private static final String KEY = "favorites";
    private static FavoritesManager instance;
    private final List<Favorite> favorites = new ArrayList<>();

    public static synchronized FavoritesManager getInstance() {
        if (instance == null) {
            instance = new FavoritesManager();
            // Read back as an array of Favorite under one key; when nothing is saved yet, the list
            // stays empty.
            Favorite[] saved = (Favorite[]) SharedPreferencesUtils.getFromPreferences(App.get(), KEY, Favorite[].class);
            if (saved != null) {
                instance.favorites.addAll(Arrays.asList(saved));
                Collections.sort(instance.favorites);
            }
        }
        return instance;
    }

    public List<Favorite> getFavorites() {
        // A copy, so callers can change it without touching the stored favourites.
        return new ArrayList<>(favorites);
    }

    /**
     * Indexes the sorted list; an index out of range throws.
     */
    public Favorite getFavorite(int index) {
        return favorites.get(index);
    }

    /**
     * Uses Favorite.equals, which also decides what counts as a duplicate.
     */
    public boolean doesExists(Favorite favorite) {
        return favorites.contains(favorite);
    }

    public void addFavorite(Context context, Favorite favorite) {
        // A favourite equal to one already stored is ignored, and nothing is written.
        if (!favorites.contains(favorite)) {
            favorites.add(favorite);
            Collections.sort(favorites);
            save(context);
        }
    }

    public void removeFavorite(Context context, Favorite favorite) {
        // Writes only when an equal favourite was actually found and removed.
        if (favorites.remove(favorite)) {
            save(context);
        }
    }

    private void save(Context context) {
        SharedPreferencesUtils.saveToPreferences(context, KEY, favorites.toArray(new Favorite[0]));
    }
}
