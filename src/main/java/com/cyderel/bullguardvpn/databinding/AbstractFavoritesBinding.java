/*
 * Declares the favourites-list binding contract. A concrete subclass hands over the header and
 * recycler views, which are fixed at construction. The hint flag is a bindable field that
 * subclasses store and apply in their own binding pass.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for the favourites list. It exposes the header and recycler so callers can fill the list.
 * showNoFavoritesLabel controls the hint's visibility.
 */
public abstract class AbstractFavoritesBinding extends ViewDataBinding {


    @Bindable
    protected Boolean showNoFavoritesLabel;
    @NonNull
    public final TextView favoritesHeader;
    @NonNull
    public final RecyclerView favoritesRecycler;

    /**
     * The header and recycler arrive already resolved from the subclass's mapped view array, slots
     * 2 and 3 in FavoritesBinding.
     */
    protected AbstractFavoritesBinding(DataBindingComponent bindingComponent,
                                       View root, int localFieldCount, TextView favoritesHeader,
                                       RecyclerView favoritesRecycler) {
        super(bindingComponent, root, localFieldCount);
        this.favoritesHeader = favoritesHeader;
        this.favoritesRecycler = favoritesRecycler;
    }

    public abstract void setShowNoFavoritesLabel(@Nullable Boolean showNoFavoritesLabel);
}
