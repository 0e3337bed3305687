/*
 * Declares the connection status screen binding with three bindable inputs: a user LiveData, the
 * fragment and the connection view model. Each is exposed through a getter and set through an
 * abstract setter that the concrete class implements to mark dirty bits and schedule a rebind.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.cyderel.bullguardvpn.connection.fragments.ConnectionStatusFragment;
import com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel;
import com.cyderel.bullguardvpn.user.entities.User;

public abstract class FragmentConnectionStatusBinding extends ViewDataBinding {

    /**
     * Held as LiveData rather than a plain User so the concrete binding can observe it and rebind
     * on new values.
     */
    @Bindable
    protected LiveData<User> user;

    @Bindable
    protected ConnectionStatusFragment fragment;

    @Bindable
    protected ConnectionViewModel viewModel;

    protected FragmentConnectionStatusBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @Nullable
    public LiveData<User> getUser() {
        return user;
    }

    @Nullable
    public ConnectionStatusFragment getFragment() {
        return fragment;
    }

    @Nullable
    public ConnectionViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setUser(@Nullable LiveData<User> user);

    public abstract void setFragment(@Nullable ConnectionStatusFragment fragment);

    public abstract void setViewModel(@Nullable ConnectionViewModel viewModel);
}
