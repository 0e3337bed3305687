/*
 * Binds the connection-status layout to a user LiveData, a ConnectionViewModel and a
 * ConnectionStatusFragment. Setters and LiveData change callbacks set bits in mDirtyFlags and
 * request a rebind. executeBindings then takes and clears those bits and refreshes only the view
 * groups whose mask they touch: 0x24 for the user section, 0x31 for the IP text and 0x32 for the
 * shield, connect button and status texts. The view model's two LiveData are looked up and
 * re-observed inside executeBindings, so swapping the view model also swaps what is observed. The
 * connect button's ClickListener has this binding as its callback, and
 * _internalCallbackOnItemClicked forwards the click to the fragment.
 */
package com.cyderel.bullguardvpn.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.cyderel.bullguardvpn.R;
import com.cyderel.bullguardvpn.countries.entities.Country;
import com.cyderel.bullguardvpn.user.entities.User;
import com.valtavo.network.general.entities.OpenVPNConnection;
import com.valtavo.network.general.entities.OpenVPNServer;

import bridavex.com.clientapisdk.ip.entities.IpInsights;

public class ConnectionStatusBindingImpl extends ConnectionStatusBinding implements com.cyderel.bullguardvpn.listeners.ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no bound expression take array slots 8 to 14, after the tagged
        // views in slots 0 to 7; mapBindings fills the array from this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.inactiveState, 8);
        sViewsWithIds.put(R.id.cydeRelLogo, 9);
        sViewsWithIds.put(R.id.notConnectedLabel, 10);
        sViewsWithIds.put(R.id.connectingState, 11);
        sViewsWithIds.put(R.id.loadingAnimation, 12);
        sViewsWithIds.put(R.id.connectedState, 13);
        sViewsWithIds.put(R.id.countryFlag, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout root;
    @NonNull
    private final android.widget.LinearLayout connectButton;
    @NonNull
    private final android.widget.ImageView countryFlagView;
    @NonNull
    private final TextView connectionStatusLabel;
    @NonNull
    private final TextView serverNameLabel;
    @NonNull
    private final TextView ipLabel;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener connectClickListener;

    public ConnectionStatusBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fifteen is the size of the binding array, one slot for each index from 0 to 14 that the
        // private constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ConnectionStatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local field slots match the three observed LiveData: 0 insights, 1 connection, 2
        // user, as dispatched in onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (android.widget.ImageView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (com.airbnb.lottie.LottieAnimationView) bindings[12]
            , (android.widget.TextView) bindings[10]
            );
        // Clearing the tags removes the binding markers that mapBindings matched against; only the
        // views found through those markers, not the id-table ones, get this step.
        this.shieldIcon.setTag(null);
        this.countryNameLabel.setTag(null);
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.connectButton = (android.widget.LinearLayout) bindings[2];
        this.connectButton.setTag(null);
        this.countryFlagView = (android.widget.ImageView) bindings[3];
        this.countryFlagView.setTag(null);
        this.connectionStatusLabel = (android.widget.TextView) bindings[5];
        this.connectionStatusLabel.setTag(null);
        this.serverNameLabel = (android.widget.TextView) bindings[6];
        this.serverNameLabel.setTag(null);
        this.ipLabel = (android.widget.TextView) bindings[7];
        this.ipLabel.setTag(null);
        setRootTag(root);
        // listeners
        connectClickListener = new com.cyderel.bullguardvpn.listeners.ClickListener(this, 1);
        // Runs last so the first pass, with every mask set, finds all views and the click listener
        // in place; the listener's source id 1 is what _internalCallbackOnItemClicked receives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 lies inside every mask that executeBindings tests (0x24, 0x31, 0x32), so
                // assigning it rather than OR-ing still forces a full refresh.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a fragment-only change that updates no view
            // on the next pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids are the same ones each setter passes to notifyPropertyChanged; an unknown id
        // leaves the binding untouched and returns false.
        if (7 == variableId) {
            setUser((androidx.lifecycle.LiveData<com.cyderel.bullguardvpn.user.entities.User>) variable);
        }
        else if (1 == variableId) {
            setFragment((com.cyderel.bullguardvpn.connection.fragments.ConnectionStatusFragment) variable);
        }
        else if (5 == variableId) {
            setViewModel((com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUser(@Nullable androidx.lifecycle.LiveData<com.cyderel.bullguardvpn.user.entities.User> User) {
        // Registering in slot 2 drops the observer from any previous LiveData and observes the new
        // one, whose later changes arrive through onChangeUser; LiveData updates only flow once
        // the binding has a lifecycle owner.
        updateLiveDataRegistration(2, User);
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setFragment(@Nullable com.cyderel.bullguardvpn.connection.fragments.ConnectionStatusFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // 0x8 is in none of executeBindings' masks, so a new fragment changes no view; it
            // matters only when the connect button is clicked.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 falls inside both 0x31 and 0x32, so the next pass re-reads and re-registers
            // both LiveData of the new view model, or unregisters them when it is null.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case maps an observation slot to its dirty bit; returning true tells the base class
        // a rebind is needed, and an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelInsights((androidx.lifecycle.LiveData<bridavex.com.clientapisdk.ip.entities.IpInsights>) object, fieldId);
            case 1 :
                return onChangeViewModelConnection((androidx.lifecycle.LiveData<com.valtavo.network.general.entities.OpenVPNConnection>) object, fieldId);
            case 2 :
                return onChangeUser((androidx.lifecycle.LiveData<com.cyderel.bullguardvpn.user.entities.User>) object, fieldId);
        }
        return false;
    }
    // field id 0 means the whole observed value changed
    private boolean onChangeViewModelInsights(androidx.lifecycle.LiveData<bridavex.com.clientapisdk.ip.entities.IpInsights> ViewModelInsights, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelConnection(androidx.lifecycle.LiveData<com.valtavo.network.general.entities.OpenVPNConnection> ViewModelConnection, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUser(androidx.lifecycle.LiveData<com.cyderel.bullguardvpn.user.entities.User> User, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The bits are copied and cleared under the lock, so a change arriving while views are
            // updated sets fresh bits and triggers another pass rather than being lost.
            mDirtyFlags = 0;
        }
        // Fields are read once into locals so the whole pass works from one consistent set of
        // variables.
        androidx.lifecycle.LiveData<com.cyderel.bullguardvpn.user.entities.User> user = mUser;
        com.cyderel.bullguardvpn.connection.fragments.ConnectionStatusFragment fragment = mFragment;
        com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel viewModel = mViewModel;
        boolean notConnected = true;
        boolean connectButtonClickable = false;
        int connectButtonVisibility = 0;
        String countryCode = null;
        String countryName = null;
        String ip = null;
        boolean ipNull = false;
        boolean connected = false;
        Drawable shieldDrawable = null;
        boolean notConnecting = false;
        String serverName = null;
        String connectionStatusStr = null;
        String ipInfoStr = null;

        if ((dirtyFlags & 0x24L) != 0) {
            User userValue = null;
            // A null LiveData and a LiveData without a value both count as no user.
            if (user != null) {
                userValue = user.getValue();
            }
            boolean userNull = userValue == null;
            if ((dirtyFlags & 0x24L) != 0) {
                if (userNull) {
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x400L;
                }
            }
            Country quickConnectCountry = null;
            if (userValue != null) {
                quickConnectCountry = userValue.getQuickConnectCountry();
            }
            // Example: with no user the button is GONE and country code and name stay null, so the
            // flag binder and the country label receive null.
            connectButtonVisibility = userNull ? View.GONE : View.VISIBLE;
            if (quickConnectCountry != null) {
                countryCode = quickConnectCountry.getCountryCode();
                countryName = quickConnectCountry.getCountryName();
            }
        }
        if ((dirtyFlags & 0x33L) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                LiveData<IpInsights> viewModelInsights = null;
                if (viewModel != null) {
                    viewModelInsights = viewModel.getInsights();
                }
                // Registration happens on every 0x31 pass, tying slot 0 to whatever LiveData the
                // current view model returns.
                updateLiveDataRegistration(0, viewModelInsights);
                IpInsights insights = null;
                if (viewModelInsights != null) {
                    insights = viewModelInsights.getValue();
                }
                if (insights != null) {
                    ip = insights.getIp();
                }
                ipNull = ip == null;
                if ((dirtyFlags & 0x31L) != 0) {
                    if (ipNull) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                LiveData<OpenVPNConnection> viewModelConnection = null;
                if (viewModel != null) {
                    viewModelConnection = viewModel.getConnection();
                }
                updateLiveDataRegistration(1, viewModelConnection);
                OpenVPNConnection connection = null;
                if (viewModelConnection != null) {
                    connection = viewModelConnection.getValue();
                }
                OpenVPNServer server = null;
                boolean connecting = false;
                // No connection value leaves connected and connecting false, which shows the
                // inactive shield and, further down, leaves the connect button clickable.
                if (connection != null) {
                    connected = connection.isConnected();
                    server = connection.getServer();
                    connecting = connection.isConnecting();
                }
                if ((dirtyFlags & 0x32L) != 0) {
                    if (connected) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }
                shieldDrawable = connected ? getDrawableFromResource(this.shieldIcon, R.drawable.shield_active)
                        : getDrawableFromResource(this.shieldIcon, R.drawable.shield_inactive);
                // The 0x80 bit set just below records notConnecting for the clickability check
                // after the IP text is built.
                notConnecting = !connecting;
                if ((dirtyFlags & 0x32L) != 0) {
                    if (notConnecting) {
                        dirtyFlags |= 0x80L;
                    } else {
                        dirtyFlags |= 0x40L;
                    }
                }
                if (server != null) {
                    serverName = server.getServerName();
                }
                // The status text is formatted with the server name, which is null when there is
                // no connection or no server.
                connectionStatusStr = this.connectionStatusLabel.getResources().getString(R.string.connection_status_connecting_label, serverName);
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // Example: no insights value, or insights without an IP, gives ipNull true and the
            // Unknown string is formatted into the IP label.
            String ipValue = ipNull ? this.ipLabel.getResources().getString(R.string.Unknown) : ip;
            ipInfoStr = this.ipLabel.getResources().getString(R.string.connection_status_ip_label, ipValue);
        }
        // the connect button only reacts while neither connecting nor connected
        if ((dirtyFlags & 0x80L) != 0) {
            // Trace: connecting false and connected false set 0x80 and keep notConnected true;
            // connected true turns it false; connecting true sets 0x40 instead, so the else branch
            // turns it false.
            if (connected) {
                notConnected = false;
            }
        } else {
            notConnected = false;
        }
        // Outside a 0x32 pass the value stays false but is never applied, because the setOnClick
        // below is guarded by the same mask.
        if ((dirtyFlags & 0x32L) != 0 && notConnecting) {
            connectButtonClickable = notConnected;
        }
        if ((dirtyFlags & 0x32L) != 0) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.shieldIcon, shieldDrawable);
            // The listener is attached on every 0x32 pass, and the clickable flag computed above
            // decides whether the button reacts.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.connectButton, connectClickListener, connectButtonClickable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.connectionStatusLabel, connectionStatusStr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.serverNameLabel, serverName);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ipLabel, ipInfoStr);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countryNameLabel, countryName);
            this.connectButton.setVisibility(connectButtonVisibility);
            // The flag image comes from the quick-connect country's code, which is null when there
            // is no user or no country.
            com.cyderel.bullguardvpn.countries.adapters2.CountryFlagBinder.setCountryFlag(this.countryFlagView, countryCode);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnItemClicked(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // fragment
        com.cyderel.bullguardvpn.connection.fragments.ConnectionStatusFragment fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;

        // The fragment is read at click time, so a later setFragment takes effect without a
        // rebind; with none set the click does nothing, and sourceId is not checked because this
        // class builds only one listener.
        fragmentJavaLangObjectNull = (fragment) != (null);
        if (fragmentJavaLangObjectNull) {

            fragment.expandBottomSheet();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel insights
        flag 1 (0x2L): viewModel connection
        flag 2 (0x4L): user
        flag 3 (0x8L): fragment
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
