/*
 * Binds a screen made of a status icon and an included connection status view. User, fragment and
 * view model are forwarded to the included binding. The icon's drawable follows whether the view
 * model's connection LiveData reports a connected state. Two LiveData are observed, the connection
 * in slot 0 and the user in slot 1, so value changes also trigger a rebind. Invalidation, pending
 * checks and the lifecycle owner are passed on to the included binding so parent and child refresh
 * together.
 */
package com.cyderel.bullguardvpn.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.cyderel.bullguardvpn.R;
import com.cyderel.bullguardvpn.connection.fragments.ConnectionStatusFragment;
import com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel;
import com.cyderel.bullguardvpn.user.entities.User;
import com.valtavo.network.general.entities.OpenVPNConnection;

/**
 * Binding for a layout that includes connection_status_view.
 */
public class FragmentConnectionStatusBindingImpl extends FragmentConnectionStatusBinding {
    
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sparseIds;

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(3);
        // Index 0 is the root layout that holds the include; the included binding lands in slot 2
        // of the three-slot bindings array, after the icon in slot 1.
        includedLayouts.setIncludes(0, new String[]{"connection_status_view"}, new int[]{2}, new int[]{R.layout.connection_status_view});
        sparseIds = null;
    }

    @Nullable
    private final ConnectionStatusBinding statusBinding;
    @NonNull
    private final RelativeLayout root;
    @NonNull
    private final ImageView statusIcon;
    private long dirtyFlags;

    @SuppressWarnings("ConstantConditions")
    public FragmentConnectionStatusBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, sparseIds));
    }

    private FragmentConnectionStatusBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed slots, 0 for the view model's connection and 1 for the user LiveData.
        super(bindingComponent, root, 2);
        dirtyFlags = -1L;
        this.root = bindings[0] == null ? null : (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.statusBinding = bindings[2] == null ? null : (ConnectionStatusBinding) bindings[2];
        // Registers the included binding as a child of this one.
        setContainedBinding(this.statusBinding);
        this.statusIcon = bindings[1] == null ? null : (ImageView) bindings[1];
        this.statusIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is the full-rebind bit and lies in every mask executeBindings tests.
            dirtyFlags = 0x10L;
        }
        statusBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts, so callers see the pair as one unit.
        if (statusBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setUser((LiveData<User>) variable);
        } else if (1 == variableId) {
            setFragment((ConnectionStatusFragment) variable);
        } else if (5 == variableId) {
            setViewModel((ConnectionViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setUser(@Nullable LiveData<User> liveData) {
        // The user LiveData goes to slot 1; its emissions return through onFieldChange to
        // onUserChanged.
        updateLiveDataRegistration(1, liveData);

        this.user = liveData;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setFragment(@Nullable ConnectionStatusFragment fragment) {
        this.fragment = fragment;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable ConnectionViewModel viewModel) {
        // The connection LiveData is not registered here; executeBindings asks the new view model
        // for it and registers it.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        statusBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the connection and slot 1 the user; other ids report no change.
            case 0:
                return onConnectionChanged((LiveData<OpenVPNConnection>) object, fieldId);
            case 1:
                return onUserChanged((LiveData<User>) object, fieldId);
        }
        return false;
    }

    private boolean onConnectionChanged(LiveData<OpenVPNConnection> object, int fieldId) {
        boolean changed;
        // Field id 0 means the connection's value changed; bit 0x1 then recomputes the icon.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
                changed = true;
            }
        } else {
            changed = false;
        }
        return changed;
    }

    private boolean onUserChanged(LiveData<User> object, int fieldId) {
        boolean changed;
        // A new user value sets 0x2, which only forwards the LiveData to the included binding
        // again.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
                changed = true;
            }
        } else {
            changed = false;
        }
        return changed;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        boolean connected;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        LiveData<User> user = this.user;
        ConnectionStatusFragment fragment = this.fragment;
        ConnectionViewModel viewModel = this.viewModel;
        Drawable background = null;
        User userValue = null;
        LiveData<OpenVPNConnection> connection = null;
        OpenVPNConnection connectionValue = null;
        if ((dirtyFlags & 0x12L) != 0) {
            if (user != null) {
                userValue = user.getValue();
            }
        }
        // Runs for a new connection value, a new view model or a full rebind (0x1, 0x8, 0x10).
        if ((dirtyFlags & 0x19L) != 0) {
            if (viewModel != null) {
                connection = viewModel.getConnection();
            }
            // Registration repeats on every such pass because a different view model may return a
            // different LiveData; with no view model, null is registered.
            updateLiveDataRegistration(0, connection);
            if (connection != null) {
                connectionValue = connection.getValue();
            }
            if (connectionValue != null) {
                connected = connectionValue.isConnected();
            } else {
                connected = false;
            }
            if ((dirtyFlags & 0x19L) != 0) {
                dirtyFlags |= connected ? 0x40L : 0x20L;
            }

            // A missing view model, LiveData or value counts as disconnected and gives
            // background_inactive.
            background = getDrawableFromResource(statusIcon, connected ? R.drawable.background_active : R.drawable.background_inactive);
        }
        // The masks 0x18, 0x14 and 0x12 forward each input only when its own bit or the
        // full-rebind bit is set.
        if ((0x18L & dirtyFlags) != 0) {
            statusBinding.setViewModel(viewModel);
        }
        if ((0x14L & dirtyFlags) != 0) {
            statusBinding.setFragment(fragment);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            statusBinding.setUser(user);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(statusIcon, background);
        }

        // Runs the included binding's pending work now, after the new inputs above were handed to
        // it.
        executeBindingsOn(statusBinding);
    }
}
