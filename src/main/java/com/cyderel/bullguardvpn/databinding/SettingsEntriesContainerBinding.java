/*
 * Declares the typed surface of the settings binding: ten view references fixed at construction
 * and two bindable variables whose setters a subclass supplies. Callers pass the user LiveData and
 * the view model through those setters. The subclass turns each change into a rebind that writes
 * these views.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.cyderel.bullguardvpn.settings.storage.SettingsViewModel;
import com.cyderel.bullguardvpn.user.entities.User;

/**
 * Base for the settings entries layout: the views read outside the bindings array and the two
 * variables, the user LiveData and the settings view model.
 */
public abstract class SettingsEntriesContainerBinding extends ViewDataBinding {
    @NonNull public final SwitchCompat cellularAutoConnectSwitch;

    @NonNull public final SwitchCompat wifiAutoConnectSwitch;

    @NonNull public final TextView cellularAutoConnectTitle;

    /**
     * Shows either the sign-up prompt or the subscribe/extend action, depending on login state and
     * account expiry.
     */
    @NonNull public final TextView signUpText;

    @NonNull public final TextView subscriptionText;

    @NonNull public final TextView logInText;

    @NonNull public final SwitchCompat tcpSwitch;

    @NonNull public final TextView toggleTCPTitle;

    @NonNull public final ImageView userIcon;

    @NonNull public final TextView wifiAutoConnectTitle;

    /**
     * Held as LiveData rather than a plain User so the binding can observe it and redraw when its
     * value changes.
     */
    @Bindable protected LiveData<User> user;

    @Bindable protected SettingsViewModel settingsViewModel;

    /**
     * localFieldCount is the number of observable slots the base class tracks. The implementation
     * passes 3, one for the user and one for each auto-connect LiveData.
     */
    protected SettingsEntriesContainerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            SwitchCompat cellularAutoConnectSwitch, SwitchCompat wifiAutoConnectSwitch,
            TextView cellularAutoConnectTitle, TextView signUpText, TextView subscriptionText,
            TextView logInText, SwitchCompat tcpSwitch, TextView toggleTCPTitle,
            ImageView userIcon, TextView wifiAutoConnectTitle) {
        super(bindingComponent, root, localFieldCount);
        this.cellularAutoConnectSwitch = cellularAutoConnectSwitch;
        this.wifiAutoConnectSwitch = wifiAutoConnectSwitch;
        this.cellularAutoConnectTitle = cellularAutoConnectTitle;
        this.signUpText = signUpText;
        this.subscriptionText = subscriptionText;
        this.logInText = logInText;
        this.tcpSwitch = tcpSwitch;
        this.toggleTCPTitle = toggleTCPTitle;
        this.userIcon = userIcon;
        this.wifiAutoConnectTitle = wifiAutoConnectTitle;
    }

    /**
     * Null is accepted. With no user, the implementation treats the account as not expired.
     */
    public abstract void setUser(@Nullable LiveData<User> user);

    /**
     * Null is accepted. The click listeners then resolve to null, so the views get none.
     */
    public abstract void setSettingsViewModel(@Nullable SettingsViewModel settingsViewModel);
}
