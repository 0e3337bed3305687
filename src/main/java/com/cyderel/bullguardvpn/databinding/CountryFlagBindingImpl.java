/*
 * Shows one country's flag and name. setCountry stores the country, marks bit 0x1 and requests a
 * rebind. executeBindings takes and clears the dirty bits and pushes the code and name to the
 * views. Nothing is observed, so the views change only when setCountry or invalidateAll is called.
 */
package com.cyderel.bullguardvpn.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class CountryFlagBindingImpl extends CountryFlagBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Both tables are null because every view in the three-slot array is reached through its
        // binding tag.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout root;
    @NonNull
    private final TextView countryName;

    public CountryFlagBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CountryFlagBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local field slots: nothing is observed, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            );
        this.flag.setTag(null);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.countryName = (android.widget.TextView) bindings[2];
        this.countryName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh bit and lies inside the 0x3 mask of executeBindings.
                mDirtyFlags = 0x2L;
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
        // 2 is the id setCountry also passes to notifyPropertyChanged; any other id returns false.
        if (2 == variableId) {
            setCountry((com.cyderel.bullguardvpn.countries.entities.Country) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCountry(@Nullable com.cyderel.bullguardvpn.countries.entities.Country Country) {
        this.mCountry = Country;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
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
            // Clearing under the lock lets a setCountry call made during binding schedule its own
            // pass.
            mDirtyFlags = 0;
        }
        com.cyderel.bullguardvpn.countries.entities.Country country = mCountry;
        String countryCode = null;
        String countryName = null;

        // Either bit refreshes both views; with a null country both code and name are null and are
        // still passed to the flag binder and the label.
        if ((dirtyFlags & 0x3L) != 0) {
            if (country != null) {
                countryCode = country.getCountryCode();
                countryName = country.getCountryName();
            }

            com.cyderel.bullguardvpn.countries.adapters2.CountryFlagBinder.setCountryFlag(this.flag, countryCode);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countryName, countryName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): country
    flag mapping end*/
}
