/*
 * Declares a binding that displays one User, held as a plain bindable field with a public getter;
 * the concrete setter must store it and schedule the rebind that redraws the views.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyderel.bullguardvpn.user.entities.User;

public abstract class AbstractUserStatusBinding extends ViewDataBinding {

    @Bindable
    protected User user;

    protected AbstractUserStatusBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @Nullable
    public User getUser() {
        return user;
    }

    public abstract void setUser(@Nullable User user);
}
