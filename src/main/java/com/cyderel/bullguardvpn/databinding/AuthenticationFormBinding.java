/*
 * Wires an AuthenticationMenuViewModel's click handlers onto three views of the authentication
 * layout. The constructor maps six views, passes four of them to AuthenticationViewBinding and
 * keeps the container and the floating action button for itself, then marks everything dirty.
 * Setting the view model raises dirty bit 0x1 and schedules a rebind. executeBindings then binds
 * three reusable listener objects to that model and attaches them. The listener objects stay
 * cached in fields, so a later view model swap rebinds the same instances instead of allocating
 * new ones.
 */
package com.cyderel.bullguardvpn.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyderel.bullguardvpn.R;
import com.cyderel.bullguardvpn.authentication.menu.AuthenticationMenuViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AuthenticationFormBinding extends AuthenticationViewBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Views without a binding expression are found by id: authenticationContainer goes to slot 4
     * and createAccountLabel to slot 5. Slots 0 to 3 are found by their tags.
     */
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();

    static {
        VIEW_INDEXES.put(R.id.authenticationContainer, 4);
        VIEW_INDEXES.put(R.id.createAccountLabel, 5);
    }

    /**
     * Bit 0x1 means the view model changed and 0x2 means a full rebind was requested. The initial
     * -1 is replaced by 0x2 as soon as the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1;

    @NonNull
    private final ConstraintLayout authenticationContainer;

    @NonNull
    private final FloatingActionButton fab;

    public AuthenticationFormBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six is the number of slots mapBindings fills, so it has to cover the highest index in
        // VIEW_INDEXES, which is 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, INCLUDES, VIEW_INDEXES));
    }

    private AuthenticationFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means nothing observable is tracked. The base class receives slot 4
        // as container, slot 5 as titleLabel, slot 2 as subtitleLabel and slot 3 as footerLabel.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[4],
                (TextView) bindings[5], (TextView) bindings[2], (TextView) bindings[3]
        );
        // Clearing each tag drops the marker that mapBindings used to find the view.
        this.subtitleLabel.setTag(null);
        this.authenticationContainer = (ConstraintLayout) bindings[0];
        this.authenticationContainer.setTag(null);
        this.fab = (FloatingActionButton) bindings[1];
        this.fab.setTag(null);
        this.footerLabel.setTag(null);

        // Stores this binding on the root view, so the root can be matched back to it later.
        setRootTag(root);
        // Runs last, so the first rebind sees every final field already assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. A pending 0x1 is absorbed, because 0x2 alone already passes
            // the 0x3 mask in executeBindings.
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
        // Variable id 5 is the only one this layout accepts. Any other id returns false.
        if (5 == variableId) {
            setAuthenticationViewModel((AuthenticationMenuViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setAuthenticationViewModel(@Nullable AuthenticationMenuViewModel authentication) {
        // The field is written before the flag is raised, so a bind triggered by the flag reads
        // the new view model.
        this.mAuthentication = authentication;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies observers of the bindable property, then schedules executeBindings.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to act on.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags under the lock means a change made during binding raises
        // new bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        AuthenticationMenuViewModel viewModel = mAuthentication;
        AuthenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView loginOpenLoginFormGet = null;
        AuthenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView footerClickListenerAndroidViewViewGet = null;
        AuthenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView settingsOpenSettingsGet = null;

        // With a null view model the three locals stay null, and the block below clears every
        // click listener.
        if ((dirtyFlags & 0x3L) != 0) {
            if (viewModel != null) {
                // Each listener is created once and cached. Later passes call bind on the same
                // instance with the current view model.
                AuthenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView authenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView = loginPrimaryListener;
                if (authenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView == null) {
                    authenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView = new AuthenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView();
                    this.loginPrimaryListener = authenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView;
                }
                loginOpenLoginFormGet = authenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView.bind(viewModel);
                AuthenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView authenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView = footerClickListener;
                if (authenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView == null) {
                    authenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView = new AuthenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView();
                    this.footerClickListener = authenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView;
                }
                footerClickListenerAndroidViewViewGet = authenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView.bind(viewModel);
                AuthenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView authenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView = settingsClickListener;
                if (authenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView == null) {
                    authenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView = new AuthenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView();
                    this.settingsClickListener = authenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView;
                }
                settingsOpenSettingsGet = authenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView.bind(viewModel);
            }
        }
        // Uses the same mask as above, so listeners are reattached on a full rebind or a view
        // model change. subtitleLabel calls onLoginClicked, fab calls onSettingsClicked and
        // footerLabel calls onSignUpClicked.
        if ((dirtyFlags & 0x3L) != 0) {
            this.subtitleLabel.setOnClickListener(loginOpenLoginFormGet);
            this.fab.setOnClickListener(settingsOpenSettingsGet);
            this.footerLabel.setOnClickListener(footerClickListenerAndroidViewViewGet);
        }
    }

    private AuthenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView loginPrimaryListener;
    private AuthenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView footerClickListener;
    private AuthenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView settingsClickListener;

    // Listener Stub Implementations
    public static class AuthenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView implements android.view.View.OnClickListener {
        /**
         * Set by bind. onClick dereferences it without a check, and the binding attaches this
         * listener only when bind returned it for a non-null view model.
         */
        private AuthenticationMenuViewModel viewModel;

        public AuthenticationMenuViewModelOnLoginClickedAndroidViewViewAndroidViewView bind(AuthenticationMenuViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.onLoginClicked(arg0);
        }
    }

    /**
     * Follows the same pattern as the login listener and forwards clicks to onSignUpClicked.
     */
    public static class AuthenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView implements android.view.View.OnClickListener {
        private AuthenticationMenuViewModel viewModel;

        public AuthenticationMenuViewModelOnFooterLabelClickAndroidViewViewAndroidViewView bind(AuthenticationMenuViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.onSignUpClicked(arg0);
        }
    }

    /**
     * Follows the same pattern and forwards clicks to onSettingsClicked.
     */
    public static class AuthenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView implements android.view.View.OnClickListener {
        private AuthenticationMenuViewModel viewModel;

        public AuthenticationMenuViewModelOnSettingsClickedAndroidViewViewAndroidViewView bind(AuthenticationMenuViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.onSettingsClicked(arg0);
        }
    }
}
