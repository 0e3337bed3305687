/*
 * Binds the favourites layout, showing or hiding a hint text view from a single Boolean flag. The
 * setter records the new value and a dirty bit, then asks for a rebind. executeBindings later
 * copies and clears the bits under the object's lock and, when the flag or a full rebind is
 * pending, sets the hint's visibility. The flag is not observed, so it changes only through the
 * setter or setVariable.
 */
package com.cyderel.bullguardvpn.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cyderel.bullguardvpn.R;

public class FavoritesBinding extends AbstractFavoritesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sparseIds;

    static {
        includedLayouts = null;
        // Maps the header and recycler view ids to slots 2 and 3 of the bindings array; slot 0 is
        // the root and slot 1 the hint, four slots in all.
        sparseIds = new SparseIntArray();
        sparseIds.put(R.id.favoritesHeader, 2);
        sparseIds.put(R.id.favoritesRecycler, 3);
    }

    @NonNull
    private final TextView hintView;
    @NonNull
    private final RelativeLayout root;
    private long dirtyFlags;

    @SuppressWarnings("ConstantConditions")
    public FavoritesBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, sparseIds));
    }

    private FavoritesBinding(DataBindingComponent bindingComponent,
                             View root, Object[] bindings) {
        // No observed slots, since showNoFavoritesLabel is a plain Boolean. This is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
                , (TextView) bindings[2]
                , (RecyclerView) bindings[3]
        );
        // Every bit starts set, but invalidateAll below replaces this with the full-rebind bit 0x2
        // before any pass runs.
        this.dirtyFlags = -1L;
        this.root = (RelativeLayout) bindings[0];
        // Clears the tag that mapBindings used to locate this view.
        this.root.setTag(null);
        this.hintView = (TextView) bindings[1];
        this.hintView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit map: 0x1 showNoFavoritesLabel, 0x2 full rebind.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 3 matches notifyPropertyChanged in setShowNoFavoritesLabel. Any other id returns false.
        if (3 == variableId) {
            setShowNoFavoritesLabel((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setShowNoFavoritesLabel(@Nullable Boolean showNoFavoritesLabel) {
        this.showNoFavoritesLabel = showNoFavoritesLabel;
        synchronized (this) {
            // Only marks the change; the hint is not touched until the next executeBindings pass
            // consumes this bit.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        boolean showNoFavoritesLabelUnboxed;
        synchronized (this) {
            // Taking a snapshot and zeroing the field under the lock means a setter call made
            // during this pass marks a new pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        Boolean showNoFavoritesLabel = this.showNoFavoritesLabel;
        int hintVisibility = 0;

        // Bit 0x1 or 0x2 triggers the update; safeUnbox turns null into false, so an unset flag
        // yields View.GONE, and true yields View.VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {
            // read showNoFavoritesLabel ? View.VISIBLE : View.GONE;
            showNoFavoritesLabelUnboxed = ViewDataBinding.safeUnbox(showNoFavoritesLabel);
            if ((dirtyFlags & 0x3L) != 0L) {
                dirtyFlags |= showNoFavoritesLabelUnboxed ? 0x8L : 0x4L;
            }
            hintVisibility = showNoFavoritesLabelUnboxed ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.hintView.setVisibility(hintVisibility);
        }
    }
}
