/*
 * Binds the connection selection screen: a status label whose text, colour and background follow a
 * user LiveData and a connection LiveData, and a title text that forwards clicks to the fragment.
 * The two LiveData are registered in observed slots 0 and 1. Both a new LiveData from the setters
 * and a new value from an existing one set a dirty bit and request a rebind. executeBindings then
 * derives the label from the user's services and expiry and from the connection's connected and
 * connecting states. The fragment is read only when the title is clicked.
 */
package com.cyderel.bullguardvpn.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.cyderel.bullguardvpn.R;
import com.cyderel.bullguardvpn.connection.fragments.ConnectionSelectionFragment;
import com.cyderel.bullguardvpn.listeners.ClickListener;
import com.cyderel.bullguardvpn.user.entities.User;
import com.valtavo.network.general.entities.OpenVPNConnection;

/**
 * Binding for the {@link com.cyderel.bullguardvpn.connection.fragments.ConnectionSelectionFragment}
 */
public class FragmentConnectionSelectionBindingImpl extends FragmentConnectionSelectionBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sparseIds;

    static {
        includedLayouts = null;
        sparseIds = new SparseIntArray();
        // Only the recycler needs an id lookup; the container, status label and title sit in slots
        // 0, 1 and 2 of the four-slot bindings array.
        sparseIds.put(R.id.countriesRecycler, 3);
    }

    @NonNull
    private final LinearLayout container;
    @Nullable
    private final View.OnClickListener refreshList;
    @NonNull
    private final TextView titleText;
    /**
     * Bits are 0x1 user, 0x2 connection, 0x4 fragment and 0x8 full rebind; executeBindings adds
     * higher bits to its local copy to record which branch each derived value took.
     */
    private long dirtyFlags;

    @SuppressWarnings("ConstantConditions")
    public FragmentConnectionSelectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, sparseIds));
    }

    private FragmentConnectionSelectionBindingImpl(DataBindingComponent bindingComponent,
                             View root, Object[] bindings) {
        // Two observed slots, 0 for the user LiveData and 1 for the connection LiveData, matching
        // onFieldChange.
        super(bindingComponent, root, 2
                , (TextView) bindings[1]
                , (RecyclerView) bindings[3]
        );
        dirtyFlags = -1L;
        statusLabel.setTag(null);
        container = (LinearLayout) bindings[0];
        container.setTag(null);
        titleText = (TextView) bindings[2];
        titleText.setTag(null);
        setRootTag(root);
        // The id 1 comes back to _internalCallbackOnItemClicked; this listener is the only one created.
        refreshList = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 falls inside every variable mask executeBindings tests (0xb, 0xa and 0x8), so a
            // full rebind recomputes the label and attaches the click listener.
            dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Each id matches the notifyPropertyChanged call in its setter; an unknown id returns
        // false and leaves state unchanged.
        if (7 == variableId) {
            setUserLiveData((LiveData<User>) variable);
        } else if (1 == variableId) {
            setFragmentViewModel((ConnectionSelectionFragment) variable);
        } else if (6 == variableId) {
            setConnectionLiveData((LiveData<OpenVPNConnection>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setUserLiveData(@Nullable LiveData<User> liveData) {
        // Registering before storing moves the observation to the new LiveData, so its later
        // emissions arrive in onFieldChange under local id 0.
        updateLiveDataRegistration(0, liveData);
        this.userLiveData = liveData;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setFragmentViewModel(@Nullable ConnectionSelectionFragment fragmentViewModel) {
        // No view depends on the fragment, so its bit 0x4 appears in no mask below; the click
        // callback reads the field directly.
        this.fragmentViewModel = fragmentViewModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setConnectionLiveData(@Nullable LiveData<OpenVPNConnection> liveData) {
        updateLiveDataRegistration(1, liveData);
        this.connectionLiveData = liveData;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        switch (localFieldId) {
            case 0:
                changed = onUserChanged((LiveData) object, fieldId);
                break;
            case 1:
                changed = onConnectionChanged((LiveData) object, fieldId);
                break;
        }
        return changed;
    }

    private boolean onUserChanged(LiveData<User> object, int fieldId) {
        boolean changed;
        // Field id 0 means the LiveData's value itself changed; only then is the user bit set and
        // a rebind reported.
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

    private boolean onConnectionChanged(LiveData<OpenVPNConnection> object, int fieldId) {
        boolean changed;
        // Same rule as onUserChanged, marking the connection bit 0x2.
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
        boolean stateOfConnection;
        int androidColorBlackColorHighlight;
        Drawable statusLabelAndroidBackgroundDrawableBgBelowC;
        int connectionTextColor;
        String connectionTextValue;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        LiveData<User> userLiveData = this.userLiveData;
        ConnectionSelectionFragment fragmentViewModel = this.fragmentViewModel;
        User userValue = null;
        boolean userHasNoServices = false;
        LiveData<OpenVPNConnection> connectionLiveData = this.connectionLiveData;
        OpenVPNConnection connectionValue = null;
        boolean guardOn = false;
        String connectionAndUserTextValue;
        boolean stateOfConnection1 = false;
        // With no user or no LiveData, userHasNoServices stays false and the flow continues to the
        // expiry check through bit 0x40.
        if ((dirtyFlags & 0xbL) != 0) {
            if (userLiveData != null) userValue = userLiveData.getValue();
            if (userValue != null) {
                userHasNoServices = userValue.hasNoServices();
            }
            if ((dirtyFlags & 0xbL) != 0L) {
                dirtyFlags |= userHasNoServices ? 0x80L : 0x40L;
            }
        }
        // A missing connection counts as not connected; bit 0x100 then selects the
        // connecting-dependent text colour.
        if ((dirtyFlags & 0xaL) != 0) {
            if (connectionLiveData != null) connectionValue = connectionLiveData.getValue();
            if (connectionValue != null) {
                stateOfConnection1 = connectionValue.isConnected();
            } else {
                stateOfConnection1 = false;
            }
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= stateOfConnection1 ? 0x200L : 0x100L;
                dirtyFlags |= stateOfConnection1 ? 0x2000L : 0x1000L;
            }
            if ((dirtyFlags & 0x4000L) != 0L) {
                dirtyFlags |= stateOfConnection1 ? 0x20000L : 0x10000L;
            }
        }
        // Runs only when the user has services or is absent; guardOn holds isAccountExpired, and a
        // live account sets 0x4000, the path that can show connection text.
        if ((dirtyFlags & 0x40L) != 0) {
            if (userValue != null) {
                guardOn = userValue.isAccountExpired();
            }
            if ((dirtyFlags & 0x40L) != 0L) {
                dirtyFlags |= guardOn ? 0x8000L : 0x4000L;
            }
        }
        if ((dirtyFlags & 0x4000L) != 0) {
            // The connection is read again here because this path can run when only the user
            // changed and the connection block above was skipped.
            if (connectionLiveData != null) connectionValue = connectionLiveData.getValue();
            if (connectionValue != null) {
                stateOfConnection1 = connectionValue.isConnected();
            }
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= stateOfConnection1 ? 0x200L : 0x100L;
                dirtyFlags |= stateOfConnection1 ? 0x2000L : 0x1000L;
            }
            if ((dirtyFlags & 0x4000L) != 0L) {
                dirtyFlags |= stateOfConnection1 ? 0x20000L : 0x10000L;
            }
        }
        // isConnecting is needed only when not connected: 0x100 selects the colour and 0x10000 the
        // text.
        if ((dirtyFlags & 0x11100L) != 0) {
            if (connectionValue != null) stateOfConnection = connectionValue.isConnecting();
            else stateOfConnection = false;
            if ((dirtyFlags & 0x100L) != 0) {
                dirtyFlags |= stateOfConnection ? 0x20L : 0x10L;
            }
            if ((dirtyFlags & 0x10000L) != 0) {
                dirtyFlags |= stateOfConnection ? 0x80000L : 0x40000L;
            }
            if ((dirtyFlags & 0x100L) != 0) {
                connectionTextColor = getColorFromResource(statusLabel, stateOfConnection ? R.color.primaryBlue : android.R.color.white);
            } else {
                connectionTextColor = 0;
            }
            if ((dirtyFlags & 0x10000L) != 0) {
                connectionTextValue = statusLabel.getResources().getString(stateOfConnection ? R.string.Cancel : R.string.all_quick_connect_label);
            } else {
                connectionTextValue = null;
            }
            androidColorBlackColorHighlight = connectionTextColor;
            connectionAndUserTextValue = connectionTextValue;
        } else {
            androidColorBlackColorHighlight = 0;
            connectionAndUserTextValue = null;
            stateOfConnection = false;
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // A connected state overrides the colour with mediumRed; otherwise the colour from the
            // connecting check is kept.
            int colorFromResource = stateOfConnection1 ?
                    getColorFromResource(statusLabel, R.color.mediumRed) : androidColorBlackColorHighlight;
            if (stateOfConnection1) {
                // an established connection gets the same background as one in progress
                stateOfConnection = true;
            }
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= stateOfConnection ? 0x800L : 0x400L;
            }
            // Gray when connected or connecting, blue when idle.
            statusLabelAndroidBackgroundDrawableBgBelowC = getDrawableFromResource(statusLabel, stateOfConnection ? R.drawable.gray_rounded_background : R.drawable.blue_rounded_background);
            androidColorBlackColorHighlight = colorFromResource;
        } else {
            statusLabelAndroidBackgroundDrawableBgBelowC = null;
            androidColorBlackColorHighlight = 0;
        }
        // Outside the live-account path the text is null here, but the renew and choose-plan steps
        // below may still fill it.
        if ((dirtyFlags & 0x4000L) != 0) {
            connectionAndUserTextValue = stateOfConnection1 ?
                    statusLabel.getResources().getString(R.string.Disconnect) : connectionAndUserTextValue;
        } else {
            connectionAndUserTextValue = null;
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // an expired account shows the renew label
            connectionAndUserTextValue = guardOn ?
                    statusLabel.getResources().getString(R.string.Renew)
                    : connectionAndUserTextValue;
        } else {
            connectionAndUserTextValue = null;
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // a user without services is asked to choose a plan
            connectionAndUserTextValue = userHasNoServices ?
                    statusLabel.getResources().getString(R.string.choose_plan) : connectionAndUserTextValue;
        } else {
            connectionAndUserTextValue = null;
        }
        // Background and colour depend only on the connection, so a user-only change (bit 0x1)
        // leaves them untouched.
        if ((dirtyFlags & 0xaL) != 0) {
            //setBackground(View, Drawable)
            ViewBindingAdapter.setBackground(statusLabel, statusLabelAndroidBackgroundDrawableBgBelowC);
            statusLabel.setTextColor(androidColorBlackColorHighlight);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            //setText(TextView, CharSequence)
            TextViewBindingAdapter.setText(statusLabel, connectionAndUserTextValue);
        }
        // The listener is attached on each full rebind; it depends on no variable.
        if ((dirtyFlags & 0x8L) != 0) {
            // this.titleText.setOnClickListener(refreshList)
            titleText.setOnClickListener(refreshList);
        }
    }

    /**
     * Called by the ClickListener built in the constructor; a click before a fragment is set does
     * nothing, otherwise it calls showFavorites.
     */
    @Override
    public final void _internalCallbackOnItemClicked(int id, View view) {
        // localize variables for thread safety
        // fragmentViewModel != null
        ConnectionSelectionFragment fragmentViewModel = this.fragmentViewModel;
        boolean fragmentViewModelJavaLangObjectNull = (fragmentViewModel != null);
        if (fragmentViewModelJavaLangObjectNull) {
            fragmentViewModel.showFavorites();
        }
    }

}
