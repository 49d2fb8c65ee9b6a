package com.syvilia.mobileappkit.fragments.favorites;

/**
 * A favourites list or adapter that can switch between viewing and editing (rename, delete).
 */
public interface IFavoritesEditMode {
    void setEditMode(boolean on);

    boolean getEditMode();
}
