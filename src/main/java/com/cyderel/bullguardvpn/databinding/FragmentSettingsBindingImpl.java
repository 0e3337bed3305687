/*
 * Binds no views of its own but passes the settings view model and user LiveData on to the
 * included entries binding. Each setter stores its value and sets a dirty bit. executeBindings
 * takes and clears those bits under the lock, forwards only the changed values (both on a full
 * rebind), then binds the entries binding in the same pass. invalidateAll, hasPendingBindings and
 * setLifecycleOwner also reach the entries binding, so the two stay in step.
 */
package com.cyderel.bullguardvpn.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.cyderel.bullguardvpn.R;
import com.cyderel.bullguardvpn.settings.storage.SettingsViewModel;
import com.cyderel.bullguardvpn.user.entities.User;

/**
 * Binding for fragment_settings: the settings entries are included inside the scroll view, and
 * this binding forwards both variables and the lifecycle owner to their binding.
 */
public class FragmentSettingsBindingImpl extends FragmentSettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sparseIds = null;

    static {
        // settings_entries_container is included in the scroll view (slot 1); its binding lands in
        // slot 2.
        includedLayouts = new ViewDataBinding.IncludedLayouts(3);
        includedLayouts.setIncludes(1, new String[]{"settings_entries_container"}, new int[]{2},
                new int[]{R.layout.settings_entries_container});
    }

    @NonNull
    private final LinearLayout root;
    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final SettingsEntriesContainerBindingImpl entriesBinding;
    // 0x1 settings, 0x2 user, 0x4 full rebind
    private long dirtyFlags = -1L;

    public FragmentSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, sparseIds));
    }

    private FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nothing is observed here; the included binding observes the user and the view model.
        super(bindingComponent, root, 0);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.scrollView = (ScrollView) bindings[1];
        this.scrollView.setTag(null);
        this.entriesBinding = (SettingsEntriesContainerBindingImpl) bindings[2];
        setContainedBinding(this.entriesBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the full-rebind bit is left, and both the 0x5 and 0x6 masks in executeBindings
            // include it, so both values are forwarded on the next pass.
            dirtyFlags = 0x4L;
        }
        entriesBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Work is pending if either this binding or the entries binding still has dirty flags.
        return entriesBinding.hasPendingBindings();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // settings has no variable id; 7 is the user.
        if (7 == variableId) {
            setUser((LiveData<User>) variable);
            return true;
        }
        // Any other id returns false and stores nothing; a settings value has to go through
        // setSettings directly.
        return false;
    }

    @Override
    public void setSettings(@Nullable SettingsViewModel settings) {
        // No property id is notified here; the 0x1 bit alone makes the next pass forward the view
        // model.
        this.mSettings = settings;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public void setUser(@Nullable LiveData<User> user) {
        // The LiveData is not registered for observation here, so only replacing the LiveData
        // object marks this binding dirty.
        this.mUser = user;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The entries binding gets the same owner so its LiveData observers follow the same
        // lifecycle.
        entriesBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed slots no field change ever requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a setter called during this pass sets
            // fresh bits for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Example: after setUser alone the flags are 0x2, so this block is skipped and only the
        // user is forwarded.
        if ((dirtyFlags & 0x5L) != 0) {
            entriesBinding.setSettingsViewModel(mSettings);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            entriesBinding.setUser(mUser);
        }
        // The entries binding is bound right after its variables are set.
        executeBindingsOn(entriesBinding);
    }
}
