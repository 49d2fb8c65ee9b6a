package com.syvilia.mobileappkit.fragments.favorites;

import android.support.annotation.Nullable;

/**
 * Listener notified when favorites change
 */

public interface IFavoriteChanged {
    /**
     * The annotation allows type to be null.
     */
    void favoriteChanged(@Nullable FavoriteType type);
}
