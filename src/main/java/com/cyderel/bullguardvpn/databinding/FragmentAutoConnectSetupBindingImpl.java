/*
 * Binds an AutoConnectViewModel to a settings row that shows the user's auto-connect country and
 * offers two actions. One LiveData slot observes the view model's user. Each emission reads the
 * user's auto-connect country again and refreshes the flag image, its visibility and the label
 * text. Dirty bits split the work: 0x1 marks a user emission, 0x2 a new view model and 0x4 a full
 * rebind. The two quick-connect views use fixed ClickListener callbacks that look up the view
 * model at click time. The two choose-country views get a cached listener that is rebound to each
 * new view model.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.cyderel.bullguardvpn.R;
import com.cyderel.bullguardvpn.countries.adapters2.CountryFlagBinder;
import com.cyderel.bullguardvpn.countries.entities.Country;
import com.cyderel.bullguardvpn.listeners.ClickListener;
import com.cyderel.bullguardvpn.settings.storage.AutoConnectViewModel;
import com.cyderel.bullguardvpn.user.entities.User;

/**
 * Shows the auto-connect country's flag and name and wires the item's clicks. The code and name
 * labels route through _internalCallbackOnItemClicked using source ids 1 and 2.
 */
public class FragmentAutoConnectSetupBindingImpl extends FragmentAutoConnectSetupBinding implements ClickListener.ClickCallback {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * With no index table, mapBindings finds all seven views through their tags, in slots 0 to 6.
     */
    private static final android.util.SparseIntArray VIEW_INDEXES = null;

    /**
     * Starts at -1 and is replaced by 0x4 when the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1;

    @NonNull
    private final android.widget.LinearLayout rootLayout;

    @NonNull
    private final android.widget.ImageView flagImage;

    @NonNull
    private final android.widget.TextView quickConnectLabel;

    @NonNull
    private final android.widget.TextView quickConnectOption;

    @NonNull
    private final android.widget.TextView quickConnectDescription;

    @NonNull
    private final android.widget.TextView chooseCountryOption;

    @NonNull
    private final android.widget.TextView chooseCountryDescription;

    /**
     * Created once in the constructor with source id 1 and never rebound, because its callback
     * reads the view model at click time.
     */
    @Nullable
    private final android.view.View.OnClickListener onClickListenerOne;

    @Nullable
    private final android.view.View.OnClickListener onClickListenerTwo;

    public FragmentAutoConnectSetupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, INCLUDES, VIEW_INDEXES));
    }

    private FragmentAutoConnectSetupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves slot 0 for the user LiveData.
        super(bindingComponent, root, 1);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.flagImage = (android.widget.ImageView) bindings[1];
        this.flagImage.setTag(null);
        this.quickConnectLabel = (android.widget.TextView) bindings[2];
        this.quickConnectLabel.setTag(null);
        this.quickConnectOption = (android.widget.TextView) bindings[3];
        this.quickConnectOption.setTag(null);
        this.quickConnectDescription = (android.widget.TextView) bindings[4];
        this.quickConnectDescription.setTag(null);
        this.chooseCountryOption = (android.widget.TextView) bindings[5];
        this.chooseCountryOption.setTag(null);
        this.chooseCountryDescription = (android.widget.TextView) bindings[6];
        this.chooseCountryDescription.setTag(null);

        setRootTag(root);
        // The ClickListener ids 1 and 2 must match the cases in _internalCallbackOnItemClicked. They
        // are created before invalidateAll, so the first full bind attaches them.
        this.onClickListenerOne = new ClickListener(this, 1);
        this.onClickListenerTwo = new ClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 falls inside the 0x7, 0x6 and 0x4 masks, so a full rebind also reattaches the
            // fixed quick-connect listeners.
            dirtyFlags = 0x4L;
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
        // Only variable id 5 is accepted. Anything else returns false.
        if (5 == variableId) {
            setSettingsViewModel((AutoConnectViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSettingsViewModel(@Nullable AutoConnectViewModel settingsItem) {
        // Assigned before 0x2 is raised, so the scheduled bind sees the new model and fetches that
        // model's user LiveData.
        this.settingsItem = settingsItem;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the user LiveData registered in executeBindings.
        switch (localFieldId) {
            case 0:
                return onUserDataChanged((LiveData<User>) object, fieldId);
        }
        return false;
    }

    private boolean onUserDataChanged(LiveData<User> userData, int fieldId) {
        // Field id 0 is a value change. Raising 0x1 and returning true schedules a bind that
        // redoes the country views but no listener, because 0x1 misses both the 0x6 and the 0x4
        // masks.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and clearing under the lock lets a change made during binding schedule
        // another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AutoConnectViewModel viewModel = settingsItem;
        // 0 is View.VISIBLE, so the flag shows unless the country code turns out to be missing.
        int flagVisibility = 0;
        String quickConnectText = null;
        SettingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView settingsItemViewModelOpenAutoConnectSetupGet1 = null;
        String countryCode = null;
        String countryName = null;
        boolean countryNameMissing = false;

        if ((dirtyFlags & 0x7L) != 0) {
            // The choose-country listener is created once, cached in openAutoListener, and rebound
            // only when the view model changed or on a full rebind.
            if (((dirtyFlags & 0x6L) != 0) && viewModel != null) {
                SettingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView settingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView = openAutoListener;
                if (settingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView == null) {
                    settingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView = new SettingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView();
                    this.openAutoListener = settingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView;
                }
                settingsItemViewModelOpenAutoConnectSetupGet1 = settingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView.bind(viewModel);
            }
            LiveData<User> userLiveData = null;
            // Each step of this chain tolerates null. No view model, no LiveData, no value yet or
            // no auto-connect country all leave the code and name null.
            if (viewModel != null) {
                userLiveData = viewModel.getUser();
            }
            // Passing the current LiveData moves observation to it. A null unregisters slot 0.
            updateLiveDataRegistration(0, userLiveData);

            User userData = null;
            if (userLiveData != null) {
                userData = userLiveData.getValue();
            }
            Country autoConnectCountry = null;
            if (userData != null) {
                autoConnectCountry = userData.getAutoConnectCountry();
            }
            if (autoConnectCountry != null) {
                countryCode = autoConnectCountry.getCountryCode();
                countryName = autoConnectCountry.getCountryName();
            }
            boolean countryCodeMissing = countryCode == null;
            countryNameMissing = countryName == null;
            if ((dirtyFlags & 0x7L) != 0) {
                if (countryCodeMissing) dirtyFlags |= 0x40L;
                else dirtyFlags |= 0x20L;
            }
            if ((dirtyFlags & 0x7L) != 0) {
                if (countryNameMissing) dirtyFlags |= 0x10L;
                else dirtyFlags |= 0x8L;
            }
            // For example, a country with a code keeps flagVisibility at 0 and shows the flag.
            // With no auto-connect country the code is null and the flag becomes GONE.
            if (countryCodeMissing) {
                flagVisibility = View.GONE;
            }
        }
        // Name and code are checked separately, so a country with a name but no code shows its
        // name while the flag is hidden.
        if ((dirtyFlags & 0x7L) != 0) {
            // Without an auto-connect country the label falls back to "quick connect"
            quickConnectText = countryNameMissing
                    ? this.quickConnectLabel.getResources().getString(R.string.all_quick_connect_label)
                    : countryName;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Visibility is set first from the code check, and the flag image is then passed the
            // code even when it is null.
            this.flagImage.setVisibility(flagVisibility);
            CountryFlagBinder.setCountryFlag(this.flagImage, countryCode);
            TextViewBindingAdapter.setText(this.quickConnectLabel, quickConnectText);
        }
        // These listeners do not depend on the view model, so only a full rebind (0x4) attaches
        // them. A view model swap leaves them in place.
        if ((dirtyFlags & 0x4L) != 0) {
            this.quickConnectOption.setOnClickListener(this.onClickListenerOne);
            this.quickConnectDescription.setOnClickListener(this.onClickListenerTwo);
        }
        // Both choose-country views share one listener. A null view model clears both.
        if ((dirtyFlags & 0x6L) != 0) {
            this.chooseCountryOption.setOnClickListener(settingsItemViewModelOpenAutoConnectSetupGet1);
            this.chooseCountryDescription.setOnClickListener(settingsItemViewModelOpenAutoConnectSetupGet1);
        }
    }

    /**
     * Cached so that a new view model reuses the same listener object through bind.
     */
    private SettingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView openAutoListener;
// callback impls
    @Override
    public final void _internalCallbackOnItemClicked(int sourceId , android.view.View callbackArg_0) {
        // The view model is read at click time rather than captured at bind time, so a click after
        // it is set to null does nothing. Both ids call clearAutoConnectCountry.
        switch(sourceId) {
            // Source id 1 comes from onClickListenerOne, which is attached to quickConnectOption.
            case 1: {
                // settingsItem != null
                boolean settingsItemJavaLangObjectNull = false;
                // settingsItem
                AutoConnectViewModel settingsItem = this.settingsItem;

                settingsItemJavaLangObjectNull = (settingsItem) != (null);
                if (settingsItemJavaLangObjectNull) {
                    settingsItem.clearAutoConnectCountry();
                }
                break;
            }
            // Source id 2 comes from onClickListenerTwo, which is attached to
            // quickConnectDescription.
            case 2: {
                // settingsItem
                AutoConnectViewModel settingsItem = this.settingsItem;
                // settingsItem != null
                boolean settingsItemJavaLangObjectNull = false;

                settingsItemJavaLangObjectNull = (settingsItem) != (null);
                if (settingsItemJavaLangObjectNull) {
                    settingsItem.clearAutoConnectCountry();
                }
                break;
            }
        }
    }
    /**
     * Forwards clicks to openAutoConnectSetup on the model it was last bound to. onClick has no
     * null check, and the binding attaches this listener only when bind returned it for a non-null
     * model.
     */
    public static class SettingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView implements android.view.View.OnClickListener {
        private AutoConnectViewModel viewModel;
        public SettingsItemViewModelOpenAutoConnectSetupAndroidViewViewAndroidViewView bind(AutoConnectViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.openAutoConnectSetup(arg0);
        }
    }
}
