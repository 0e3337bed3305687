/*
 * Holds the two values the settings screen binds, the settings view model and the user LiveData,
 * and exposes getters for them. Subclasses supply the setters, which store each value and schedule
 * a rebind.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.cyderel.bullguardvpn.settings.storage.SettingsViewModel;
import com.cyderel.bullguardvpn.user.entities.User;

/**
 * Base for the settings screen layout, which includes the settings entries: the settings view
 * model and the user LiveData.
 */
public abstract class FragmentSettingsBinding extends ViewDataBinding {

    @Bindable protected SettingsViewModel mSettings;

    @Bindable protected LiveData<User> mUser;

    /**
     * localFieldCount is the number of LiveData or observable slots the subclass registers; the
     * settings subclass passes 0.
     */
    protected FragmentSettingsBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @Nullable
    public SettingsViewModel getSettings() {
        return mSettings;
    }

    @Nullable
    public LiveData<User> getUser() {
        return mUser;
    }

    public abstract void setSettings(@Nullable SettingsViewModel settings);

    public abstract void setUser(@Nullable LiveData<User> user);
}
