/*
 * Binds a favourite-country row: the country fills the flag and name, and a click on the row root
 * emits the current country into the favourite-listener Subject. Setters set dirty bits and
 * request a rebind. executeBindings refreshes the views on a country change or a full invalidate,
 * and attaches the root click listener only on a full invalidate. The listener is not bound into
 * any view; _internalCallbackOnItemClicked reads it, together with the country, at the moment of
 * the click.
 */
package com.cyderel.bullguardvpn.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyderel.bullguardvpn.R;

public class FavoriteCountryBindingImpl extends FavoriteCountryBinding implements com.cyderel.bullguardvpn.listeners.ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // FavoriteView has only an id, so it takes slot 3 after the tagged root, flag and name in
        // slots 0 to 2.
        sViewsWithIds.put(R.id.favoriteView, 3);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout root;
    @NonNull
    private final TextView countryName;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    public FavoriteCountryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FavoriteCountryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local field slots: neither variable is observed, so onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.cyderel.bullguardvpn.connection.views.FavoriteView) bindings[3]
            );
        this.countryFlag.setTag(null);
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.countryName = (android.widget.TextView) bindings[2];
        this.countryName.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new com.cyderel.bullguardvpn.listeners.ClickListener(this, 1);
        // Runs after the click listener is built so the first full pass can attach it; the
        // listener's source id 1 is ignored by _internalCallbackOnItemClicked since this class
        // builds only one listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies in both masks tested by executeBindings, so a full invalidate refreshes
                // the views and attaches the click listener.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 and 2 are the ids each setter passes to notifyPropertyChanged; any other id returns
        // false.
        if (4 == variableId) {
            setFavoriteListener((io.reactivex.subjects.Subject<com.cyderel.bullguardvpn.countries.entities.Country>) variable);
        }
        else if (2 == variableId) {
            setCountry((com.cyderel.bullguardvpn.countries.entities.Country) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFavoriteListener(@Nullable io.reactivex.subjects.Subject<com.cyderel.bullguardvpn.countries.entities.Country> FavoriteListener) {
        this.mFavoriteListener = FavoriteListener;
        synchronized(this) {
            // 0x1 is in neither executeBindings mask: a new listener changes no view and is picked
            // up at the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setCountry(@Nullable com.cyderel.bullguardvpn.countries.entities.Country Country) {
        this.mCountry = Country;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        io.reactivex.subjects.Subject<com.cyderel.bullguardvpn.countries.entities.Country> favoriteListener = mFavoriteListener;
        com.cyderel.bullguardvpn.countries.entities.Country country = mCountry;
        String countryCode = null;
        String countryName = null;

        // 0x6 means a country change or a full invalidate; a null country passes null code and
        // name to the flag binder and label.
        if ((dirtyFlags & 0x6L) != 0) {
            if (country != null) {
                countryCode = country.getCountryCode();
                countryName = country.getCountryName();
            }

            com.cyderel.bullguardvpn.countries.adapters2.CountryFlagBinder.setCountryFlag(this.countryFlag, countryCode);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countryName, countryName);
        }
        // The listener object never changes, so it is attached only on the 0x4 pass that the
        // constructor's invalidateAll triggers.
        if ((dirtyFlags & 0x4L) != 0) {
            this.root.setOnClickListener(clickListener);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnItemClicked(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // favoriteListener
        io.reactivex.subjects.Subject<com.cyderel.bullguardvpn.countries.entities.Country> favoriteListener = mFavoriteListener;
        // favoriteListener != null
        boolean favoriteListenerJavaLangObjectNull = false;
        // country
        com.cyderel.bullguardvpn.countries.entities.Country country = mCountry;

        // Country and listener are both read at click time, so a click right after setCountry
        // emits the new country without waiting for a rebind; with no listener the click does
        // nothing.
        favoriteListenerJavaLangObjectNull = (favoriteListener) != (null);
        if (favoriteListenerJavaLangObjectNull) {

            favoriteListener.onNext(country);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): favoriteListener
        flag 1 (0x2L): country
        flag 2 (0x4L): null
    flag mapping end*/
}
