/*
 * Keeps the settings screen in step with a SettingsViewModel and a LiveData<User>, turning their
 * state into text, colors, icons, visibility, switch states and click handlers. Setters and
 * LiveData callbacks only OR bits into dirtyFlags under the object lock and ask for a rebind.
 * executeBindings later takes and clears those bits, works out the values for each dirty group,
 * and writes only the views of those groups. The three switches report back through onToggled,
 * which sends each toggle to the view model by its source id. The click handlers are small static
 * listener classes; each is created on first use, kept in a field, and pointed at the current view
 * model on every rebind.
 */
package com.cyderel.bullguardvpn.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.cyderel.bullguardvpn.R;
import com.cyderel.bullguardvpn.countries.entities.Country;
import com.cyderel.bullguardvpn.listeners.CheckedChangeListener;
import com.cyderel.bullguardvpn.settings.storage.SettingsViewModel;
import com.cyderel.bullguardvpn.user.entities.User;

/**
 * Besides binding values, this class receives the switch callbacks itself, because each
 * CheckedChangeListener built in the constructor holds a reference to it and a source id.
 */
public class SettingsEntriesContainerBindingImpl extends SettingsEntriesContainerBinding implements CheckedChangeListener.CheckedChangeCallback {

    @Nullable
    private static final IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Lists views that have an id but no binding expression, so mapBindings can put them in
        // array slots 21 to 23; those slots are the three switch title TextViews handed to the
        // base constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toggleTCPTitle, 21);
        sViewsWithIds.put(R.id.wifiAutoConnectTitle, 22);
        sViewsWithIds.put(R.id.cellularAutoConnectTitle, 23);
    }

    // views
    @NonNull
    private final TextView autoConnectCountryText;
    /**
     * Row that opens the auto-connect setup. It is hidden together with the subscription line and
     * the profile entry when the user is logged out.
     */
    @NonNull
    private final LinearLayout autoConnectCountryLayout;
    @NonNull
    private final LinearLayout tcpLayout;
    /**
     * Header row. It is clickable only while the user is logged out, and then it opens the login
     * screen.
     */
    @NonNull
    private final ConstraintLayout accountLayout;
    @NonNull
    private final TextView cellularStatusText;
    @NonNull
    private final TextView supportText;
    @NonNull
    private final TextView upgradeText;
    @NonNull
    private final TextView manageText;
    @NonNull
    private final TextView profileText;
    @NonNull
    private final TextView logOutText;
    @NonNull
    private final TextView privacyText;
    @NonNull
    private final TextView termsText;
    @NonNull
    private final TextView versionText;
    @NonNull
    private final TextView wifiStatusText;
    // listeners
    @Nullable
    private final CompoundButton.OnCheckedChangeListener firstToggleListener;
    @Nullable
    private final CompoundButton.OnCheckedChangeListener secondToggleListener;
    @Nullable
    private final CompoundButton.OnCheckedChangeListener thirdToggleListener;
    // 0x1, 0x2 and 0x4 mark the observed LiveData fields, 0x8 the view model, 0x10 a full rebind
    private long dirtyFlags = -1;
    /**
     * Every click listener field is null until executeBindings first needs it. After that the same
     * instance is reused and only re-pointed at the current view model.
     */
    private TermsClickListener termsListener;
    private SupportClickListener supportListener;
    private ExtendClickListener extendListener;
    private ManageClickListener manageListener;
    private PrivacyClickListener privacyListener;
    private LogInClickListener logInListener;
    private AutoConnectClickListener autoConnectListener;
    private SignUpClickListener signUpListener;
    private LogOutClickListener logOutListener;
    private ProfileClickListener profileListener;
    private UpgradeClickListener upgradeListener;

    public SettingsEntriesContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view tree into a 24-entry array. Slots 0 to 20 hold the views
        // found by their layout tags, and slots 21 to 23 hold the id-only titles.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, includes, sViewsWithIds));
    }

    private SettingsEntriesContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of LiveData observation slots this binding uses. Slot 0 is wifi
        // auto-connect, 1 is cellular auto-connect and 2 is the user, the same ids
        // updateLiveDataRegistration and onFieldChange use.
        super(bindingComponent, root, 3
                , (SwitchCompat) bindings[9]
                , (SwitchCompat) bindings[7]
                , (TextView) bindings[23]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (SwitchCompat) bindings[6]
                , (TextView) bindings[21]
                , (ImageView) bindings[2]
                , (TextView) bindings[22]
        );
        // Each setTag(null) clears the layout tag that mapBindings used to find that view, so the
        // view's tag is free once mapping is done.
        this.cellularAutoConnectSwitch.setTag(null);
        this.wifiAutoConnectSwitch.setTag(null);
        this.signUpText.setTag(null);
        this.subscriptionText.setTag(null);
        this.logInText.setTag(null);
        this.tcpLayout = (LinearLayout) bindings[0];
        this.tcpLayout.setTag(null);
        this.accountLayout = (ConstraintLayout) bindings[1];
        this.accountLayout.setTag(null);
        this.cellularStatusText = (TextView) bindings[10];
        this.cellularStatusText.setTag(null);
        this.autoConnectCountryLayout = (LinearLayout) bindings[11];
        this.autoConnectCountryLayout.setTag(null);
        this.autoConnectCountryText = (TextView) bindings[12];
        this.autoConnectCountryText.setTag(null);
        this.supportText = (TextView) bindings[13];
        this.supportText.setTag(null);
        this.upgradeText = (TextView) bindings[14];
        this.upgradeText.setTag(null);
        this.manageText = (TextView) bindings[15];
        this.manageText.setTag(null);
        this.profileText = (TextView) bindings[16];
        this.profileText.setTag(null);
        this.logOutText = (TextView) bindings[17];
        this.logOutText.setTag(null);
        this.privacyText = (TextView) bindings[18];
        this.privacyText.setTag(null);
        this.termsText = (TextView) bindings[19];
        this.termsText.setTag(null);
        this.versionText = (TextView) bindings[20];
        this.versionText.setTag(null);
        this.wifiStatusText = (TextView) bindings[8];
        this.wifiStatusText.setTag(null);
        this.tcpSwitch.setTag(null);
        this.userIcon.setTag(null);
        // Ties this binding to the root view, so the binding can be looked up from the view later.
        setRootTag(root);
        // listeners
        firstToggleListener = new CheckedChangeListener(this, 3);
        secondToggleListener = new CheckedChangeListener(this, 2);
        thirdToggleListener = new CheckedChangeListener(this, 1);
        // Forces the first executeBindings to compute and write every group, because no setter may
        // have run yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of ORing is enough here, since every group mask tested in
            // executeBindings (0x14, 0x18, 0x19, 0x1a, 0x1c, 0x1f) contains 0x10.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Bindings stay pending while any bit is set. The flags are cleared only at the start
            // of executeBindings.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 7 and 5 are the binding ids of user and settingsViewModel, the same ids passed to
        // notifyPropertyChanged below. Any other id returns false, so the caller can tell the
        // variable was not accepted.
        if (7 == variableId) {
            setUser((LiveData<User>) variable);
        } else if (5 == variableId) {
            setSettingsViewModel((SettingsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setUser(@Nullable LiveData<User> User) {
        // Replaces whatever LiveData was observed in slot 2 with the new one, so its later value
        // changes arrive in onFieldChange with localFieldId 2 and set bit 0x4 again.
        updateLiveDataRegistration(2, User);
        this.user = User;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setSettingsViewModel(@Nullable SettingsViewModel SettingsViewModel) {
        // The view model itself is not observed. Its wifi and cellular LiveData are registered in
        // executeBindings instead, so a new view model moves those observations to its own
        // LiveData on the next rebind.
        this.settingsViewModel = SettingsViewModel;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the observation slot that fired. A true result tells the base class to
        // schedule a rebind, and an unknown slot returns false.
        switch (localFieldId) {
            case 0:
                return onWifiChanged((LiveData<Boolean>) object, fieldId);
            case 1:
                return onCellularChanged((LiveData<Boolean>) object, fieldId);
            case 2:
                return onUserChanged((LiveData<User>) object, fieldId);
        }
        return false;
    }

    private boolean onWifiChanged(LiveData<Boolean> Wifi, int fieldId) {
        // Only fieldId 0, a change of the LiveData value, marks the wifi group dirty. Any other
        // field id returns false and asks for no rebind.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onCellularChanged(LiveData<Boolean> Cellular, int fieldId) {
        // Same rule as for wifi, but for the cellular slot and bit 0x2.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onUserChanged(LiveData<User> User, int fieldId) {
        // Same rule for the user slot. Bit 0x4 makes executeBindings read the user value again.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed inside the lock. A change that arrives while bindings
        // run sets fresh bits, and those lead to another pass instead of being lost.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LiveData<User> userData = this.user;
        SettingsViewModel viewModel = this.settingsViewModel;
        // 0x14 means the user changed (0x4) or a full rebind (0x10). Example: after setUser alone
        // the flags are 0x4, and 0x4 & 0x14 is nonzero, so this block runs. After
        // setSettingsViewModel alone the flags are 0x8, 0x8 & 0x14 is 0, and the user views are
        // left untouched.
        long userDirty = dirtyFlags & 0x14L;
        int subscriptionTextColor;
        boolean countryNameMissing;
        User userValue;
        String countryName;
        boolean accountExpired;
        boolean accountActive;
        if (userDirty != 0) {
            // A null LiveData and a null value are handled the same way: there is no user, the
            // account counts as not expired, and there is no auto-connect country.
            if (userData != null) {
                userValue = userData.getValue();
            } else {
                userValue = null;
            }
            Country autoConnectCountry;
            if (userValue != null) {
                accountExpired = userValue.isAccountExpired();
                autoConnectCountry = userValue.getAutoConnectCountry();
            } else {
                autoConnectCountry = null;
                accountExpired = false;
            }
            if (userDirty != 0) {
                // Records which branch the expired test took. An expired account gets 0x100 and
                // 0x4000. Any other account gets 0x80 and 0x2000, and 0x2000 later selects the
                // "valid until" subscription text.
                if (accountExpired) {
                    dirtyFlags = dirtyFlags | 0x100L | 0x4000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x80L | 0x2000L;
                }
            }
            if ((dirtyFlags & 0x200000L) != 0) {
                if (accountExpired) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x20000L) != 0) {
                if (accountExpired) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x80000000L) != 0) {
                if (accountExpired) {
                    dirtyFlags |= 0x4000000000L;
                } else {
                    dirtyFlags |= 0x2000000000L;
                }
            }
            // Enables the three switches. A missing user counts as active, because accountExpired
            // falls back to false. Example: userData null gives accountExpired false, so
            // accountActive is true and the switches are enabled.
            accountActive = !accountExpired;
            // An expired account shows its subscription line in rosyRed, and every other case,
            // including no user, in defaultGray.
            subscriptionTextColor = getColorFromResource(subscriptionText,
                    accountExpired ? R.color.rosyRed : R.color.defaultGray);
            if (autoConnectCountry != null) {
                countryName = autoConnectCountry.getCountryName();
            } else {
                countryName = null;
            }
            // Set when there is no country or no name. The auto-connect label then falls back to
            // the all-quick-connect text further down.
            countryNameMissing = countryName == null;
            if ((dirtyFlags & 0x14L) != 0) {
                if (countryNameMissing) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
        } else {
            // Defaults for when the user group is clean. The views that read these values are
            // written only when userDirty is nonzero, so these values never reach a view.
            userValue = null;
            countryName = null;
            accountExpired = false;
            subscriptionTextColor = 0;
            countryNameMissing = false;
            accountActive = false;
        }
        boolean loggedIn;
        boolean loggedOut;
        boolean tcpEnabled;
        UpgradeClickListener upgradeClick;
        String appVersionLabel;
        LogOutClickListener logOutClick;
        ProfileClickListener profileClick;
        Drawable userIconDrawable;
        TermsClickListener termsClick;
        SupportClickListener supportClick;
        String wifiStatus;
        PrivacyClickListener privacyClick;
        ManageClickListener manageClick;
        boolean wifiAutoConnect;
        boolean cellularAutoConnect;
        String cellularStatus;
        AutoConnectClickListener autoConnectClick;
        int logInTextColor;
        int logInTextGravity;
        int loggedInVisibility;
        // 0x1f is any of the five base bits, so everything derived from the view model sits inside
        // this block.
        if ((dirtyFlags & 0x1fL) != 0) {
            // 0x18 means a new view model or a full rebind. Click handlers, the TCP state and the
            // version label depend only on the view model, so a user-only change skips them.
            if ((dirtyFlags & 0x18L) != 0) {
                String appVersion;
                if (viewModel != null) {
                    // Each withViewModel call returns null when the view model is null, and that
                    // null is later set as the click listener, removing the handler.
                    if (termsListener == null) {
                        termsListener = new TermsClickListener();
                    }
                    termsClick = termsListener.withViewModel(viewModel);
                    if (supportListener == null) {
                        supportListener = new SupportClickListener();
                    }
                    supportClick = supportListener.withViewModel(viewModel);
                    if (manageListener == null) {
                        manageListener = new ManageClickListener();
                    }
                    manageClick = manageListener.withViewModel(viewModel);
                    if (privacyListener == null) {
                        privacyListener = new PrivacyClickListener();
                    }
                    privacyClick = privacyListener.withViewModel(viewModel);
                    if (autoConnectListener == null) {
                        autoConnectListener = new AutoConnectClickListener();
                    }
                    autoConnectClick = autoConnectListener.withViewModel(viewModel);
                    // The TCP flag is read as a plain value and not observed. The TCP switch
                    // therefore refreshes only when a view model is set or on a full rebind.
                    tcpEnabled = viewModel.isTcpEnabled();
                    appVersion = viewModel.getAppVersion();
                    if (logOutListener == null) {
                        logOutListener = new LogOutClickListener();
                    }
                    logOutClick = logOutListener.withViewModel(viewModel);
                    if (profileListener == null) {
                        profileListener = new ProfileClickListener();
                    }
                    profileClick = profileListener.withViewModel(viewModel);
                    if (upgradeListener == null) {
                        upgradeListener = new UpgradeClickListener();
                    }
                    upgradeClick = upgradeListener.withViewModel(viewModel);
                } else {
                    autoConnectClick = null;
                    profileClick = null;
                    termsClick = null;
                    supportClick = null;
                    manageClick = null;
                    upgradeClick = null;
                    appVersion = null;
                    privacyClick = null;
                    logOutClick = null;
                    tcpEnabled = false;
                }
                // Formats the version label with the view model's app version. This happens even
                // when there is no view model, in which case null is passed as the format
                // argument.
                appVersionLabel = versionText.getResources().getString(R.string.settings_app_version_label, appVersion);
            } else {
                appVersionLabel = null;
                termsClick = null;
                supportClick = null;
                manageClick = null;
                upgradeClick = null;
                privacyClick = null;
                logOutClick = null;
                autoConnectClick = null;
                profileClick = null;
                tcpEnabled = false;
            }
            // 0x19 means the wifi LiveData changed (0x1), the view model changed (0x8) or a full
            // rebind (0x10).
            long wifiDirty = dirtyFlags & 0x19L;
            if (wifiDirty != 0) {
                LiveData<Boolean> wifiData;
                if (viewModel != null) {
                    wifiData = viewModel.getWifiAutoConnect();
                } else {
                    wifiData = null;
                }
                // Fetching the LiveData again and registering slot 0 on every pass keeps the
                // observation on the LiveData of the current view model.
                updateLiveDataRegistration(0, wifiData);
                // safeUnbox turns a null value into false, so an unset or missing value shows as
                // unchecked and Disabled.
                wifiAutoConnect = ViewDataBinding.safeUnbox(wifiData != null ? wifiData.getValue() : null);
                if (wifiDirty != 0) {
                    if (wifiAutoConnect) {
                        dirtyFlags |= 0x10000000000L;
                    } else {
                        dirtyFlags |= 0x8000000000L;
                    }
                }
                wifiStatus = wifiStatusText.getResources().getString(
                        wifiAutoConnect ? R.string.Enabled : R.string.Disabled);
            } else {
                wifiStatus = null;
                wifiAutoConnect = false;
            }
            // 0x1a is the cellular counterpart of the wifi mask: cellular LiveData (0x2), view
            // model or full rebind. Slot 1 is registered again for the same reason as slot 0.
            long cellularDirty = dirtyFlags & 0x1aL;
            if (cellularDirty != 0) {
                LiveData<Boolean> cellularData;
                if (viewModel != null) {
                    cellularData = viewModel.getCellularAutoConnect();
                } else {
                    cellularData = null;
                }
                updateLiveDataRegistration(1, cellularData);
                cellularAutoConnect = ViewDataBinding.safeUnbox(cellularData != null ? cellularData.getValue() : null);
                if (cellularDirty != 0) {
                    if (cellularAutoConnect) {
                        dirtyFlags |= 0x10000000L;
                    } else {
                        dirtyFlags |= 0x8000000L;
                    }
                }
                cellularStatus = cellularStatusText.getResources().getString(
                        cellularAutoConnect ? R.string.Enabled : R.string.Disabled);
            } else {
                cellularStatus = null;
                cellularAutoConnect = false;
            }
            // 0x1c includes the user bit as well. The sign-up line and the header title need the
            // login state even when only the user changed, so isLoggedIn is read again for a
            // user-only change too.
            if ((dirtyFlags & 0x1cL) != 0) {
                if (viewModel != null) {
                    loggedIn = viewModel.isLoggedIn();
                } else {
                    loggedIn = false;
                }
                if ((dirtyFlags & 0x18L) != 0) {
                    if (loggedIn) {
                        // Branch bits for the view model group. Logged in sets 0x40, which later
                        // builds the extend listener. Logged out sets 0x20 and 0x2000000, which
                        // build the sign-up and log-in listeners.
                        dirtyFlags = dirtyFlags | 0x40L | 0x400L | 0x1000L | 0x4000000L | 0x40000000L | 0x1000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x20L | 0x200L | 0x800L | 0x2000000L | 0x20000000L | 0x800000000L;
                    }
                }
                if ((dirtyFlags & 0x1cL) != 0) {
                    if (loggedIn) {
                        // 0x400000000 lets the email be read for a logged-in user, and 0x200000000
                        // marks the logged-out case.
                        dirtyFlags |= 0x400000000L;
                    } else {
                        dirtyFlags |= 0x200000000L;
                    }
                }
                if ((dirtyFlags & 0x18L) != 0) {
                    // 80 is Gravity.BOTTOM and 16 is Gravity.CENTER_VERTICAL. 0 and 8 are
                    // View.VISIBLE and View.GONE, so a logged-out user sees no subscription line,
                    // auto-connect country row or profile entry.
                    logInTextGravity = loggedIn ? 80 : 16;
                    loggedInVisibility = loggedIn ? 0 : 8;
                    userIconDrawable = getDrawableFromResource(userIcon,
                            loggedIn ? R.drawable.user_gray : R.drawable.ic_person);
                    logInTextColor = getColorFromResource(logInText,
                            loggedIn ? R.color.settingsBlue : R.color.primaryText);
                } else {
                    // These defaults apply when only the user changed. The style values are
                    // written only when viewModelChanged is true, so these zeros never reach a
                    // view.
                    userIconDrawable = null;
                    logInTextColor = 0;
                    logInTextGravity = 0;
                    loggedInVisibility = 0;
                }
                loggedOut = !loggedIn;
                if ((dirtyFlags & 0x1cL) != 0) {
                    if (loggedOut) {
                        // Logged out sets 0x40000, 0x400000 and 0x100000000. Logged in sets
                        // 0x20000, 0x200000 and 0x80000000, which select the subscription-state
                        // icon, label and color for the sign-up line in the next block.
                        dirtyFlags = dirtyFlags | 0x40000L | 0x400000L | 0x100000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x20000L | 0x200000L | 0x80000000L;
                    }
                }
            } else {
                userIconDrawable = null;
                logInTextGravity = 0;
                loggedOut = false;
                loggedIn = false;
                loggedInVisibility = 0;
                logInTextColor = 0;
            }
        } else {
            cellularStatus = null;
            autoConnectClick = null;
            wifiStatus = null;
            termsClick = null;
            privacyClick = null;
            manageClick = null;
            supportClick = null;
            appVersionLabel = null;
            userIconDrawable = null;
            logOutClick = null;
            profileClick = null;
            upgradeClick = null;
            logInTextGravity = 0;
            loggedOut = false;
            loggedIn = false;
            loggedInVisibility = 0;
            logInTextColor = 0;
            cellularAutoConnect = false;
            wifiAutoConnect = false;
            tcpEnabled = false;
        }
        ExtendClickListener extendClick;
        // 0x40 is set only when the user is logged in and the view model group is dirty, so the
        // extend listener is built only in that case.
        if ((dirtyFlags & 0x40L) != 0 && viewModel != null) {
            if (extendListener == null) {
                extendListener = new ExtendClickListener();
            }
            extendClick = extendListener.withViewModel(viewModel);
        } else {
            extendClick = null;
        }
        String subscribeLabel;
        int subscribeColor;
        String email;
        Drawable subscribeIcon;
        // 0x480220000 is the email bit 0x400000000 together with the three logged-in styling bits
        // 0x80000000, 0x200000 and 0x20000. This block therefore runs only for a logged-in user
        // whose account group is dirty.
        if ((dirtyFlags & 0x480220000L) != 0) {
            // The user is read again because the first read happens only when the user group is
            // dirty. After a view-model-only change userValue would still be null, and the email
            // and expiry would be missing.
            if (userData != null) {
                userValue = userData.getValue();
            }
            // 0x80220000 is the same mask without the email bit, so the subscription styling is
            // worked out only when one of the three styling bits is set.
            if ((dirtyFlags & 0x80220000L) != 0) {
                if (userValue != null) {
                    // When there is no user, accountExpired keeps the value from earlier in this
                    // pass, false unless the first user read found an expired account.
                    accountExpired = userValue.isAccountExpired();
                }
                if ((dirtyFlags & 0x14L) != 0) {
                    if (accountExpired) {
                        dirtyFlags = dirtyFlags | 0x100L | 0x4000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x80L | 0x2000L;
                    }
                }
                if ((dirtyFlags & 0x200000L) != 0) {
                    if (accountExpired) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                if ((dirtyFlags & 0x20000L) != 0) {
                    if (accountExpired) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                if ((dirtyFlags & 0x80000000L) != 0) {
                    if (accountExpired) {
                        dirtyFlags |= 0x4000000000L;
                    } else {
                        dirtyFlags |= 0x2000000000L;
                    }
                }
                // Worked example for a logged-in user: an expired account gets subscribe_now, a
                // red subscribe icon and rosyRed. An active account gets extend_subscription, the
                // normal icon and settingsBlue.
                if ((dirtyFlags & 0x200000L) != 0) {
                    if (accountExpired) {
                        subscribeLabel = signUpText.getResources().getString(R.string.subscribe_now);
                    } else {
                        subscribeLabel = signUpText.getResources().getString(R.string.extend_subscription);
                    }
                } else {
                    subscribeLabel = null;
                }
                if ((dirtyFlags & 0x20000L) != 0) {
                    if (accountExpired) {
                        subscribeIcon = getDrawableFromResource(signUpText, R.drawable.ic_subscribe_red_two);
                    } else {
                        subscribeIcon = getDrawableFromResource(signUpText, R.drawable.ic_subscribe_two);
                    }
                } else {
                    subscribeIcon = null;
                }
                if ((dirtyFlags & 0x80000000L) != 0) {
                    if (accountExpired) {
                        subscribeColor = getColorFromResource(signUpText, R.color.rosyRed);
                    } else {
                        subscribeColor = getColorFromResource(signUpText, R.color.settingsBlue);
                    }
                } else {
                    subscribeColor = 0;
                }
            } else {
                subscribeIcon = null;
                subscribeColor = 0;
                subscribeLabel = null;
            }
            // The email is taken only for a logged-in user. A logged-out header shows the log-in
            // title instead.
            if ((dirtyFlags & 0x400000000L) != 0 && userValue != null) {
                email = userValue.getEmail();
            } else {
                email = null;
            }
        } else {
            subscribeIcon = null;
            email = null;
            subscribeColor = 0;
            subscribeLabel = null;
        }
        LogInClickListener logInClick;
        // 0x2000000 is set only while logged out, so the header's log-in listener exists only
        // then.
        if ((dirtyFlags & 0x2000000L) != 0 && viewModel != null) {
            if (logInListener == null) {
                logInListener = new LogInClickListener();
            }
            logInClick = logInListener.withViewModel(viewModel);
        } else {
            logInClick = null;
        }
        String autoConnectLabel;
        // Example: a user with no auto-connect country gives countryName null, so
        // countryNameMissing is true. The all-quick-connect label is then put into the
        // settings_set_to_label text in place of a country name.
        if (userDirty != 0) {
            if (countryNameMissing) {
                countryName = autoConnectCountryText.getResources().getString(R.string.all_quick_connect_label);
            }
            autoConnectLabel = autoConnectCountryText.getResources().getString(R.string.settings_set_to_label, countryName);
        } else {
            autoConnectLabel = null;
        }
        SignUpClickListener signUpClick;
        // 0x20 is set only while logged out with the view model group dirty, so the sign-up
        // listener is built only for that case.
        if ((dirtyFlags & 0x20L) != 0 && viewModel != null) {
            if (signUpListener == null) {
                signUpListener = new SignUpClickListener();
            }
            signUpClick = signUpListener.withViewModel(viewModel);
        } else {
            signUpClick = null;
        }
        boolean viewModelChanged = (dirtyFlags & 0x18L) != 0;
        View.OnClickListener subscribeClick;
        LogInClickListener headerClick;
        if (viewModelChanged) {
            // The sign-up line opens sign-up when logged out and the shop when logged in. The
            // header gets the log-in listener only when logged out; a logged-in header gets null,
            // so it loses its click handler.
            subscribeClick = !loggedIn ? signUpClick : extendClick;
            headerClick = loggedIn ? null : logInClick;
        } else {
            subscribeClick = null;
            headerClick = null;
        }
        long accountDirty = dirtyFlags & 0x1cL;
        int subscribeTextColor;
        String logInTitle;
        String subscribeText;
        if (accountDirty != 0) {
            // A logged-out user always gets the add icon, the sign-up text and primaryText color,
            // overriding any subscription styling. A logged-in user keeps the values from the
            // styling block, and the header shows the email, which is null if no user is loaded.
            if (loggedOut) {
                subscribeIcon = getDrawableFromResource(signUpText, R.drawable.ic_add);
            }
            subscribeText = loggedOut ? signUpText.getResources().getString(R.string.sign_up_label) : subscribeLabel;
            subscribeTextColor = loggedOut ? getColorFromResource(signUpText, R.color.primaryText) : subscribeColor;
            logInTitle = !loggedIn ? logInText.getResources().getString(R.string.all_log_in_title) : email;
        } else {
            // Clears the icon computed earlier. The sign-up line is written only when accountDirty
            // is nonzero, so nothing reads this value otherwise.
            subscribeIcon = null;
            subscribeText = null;
            logInTitle = null;
            subscribeTextColor = 0;
        }
        String subscriptionStatus;
        // 0x2000 is set only when the user group is dirty and the account is not expired. The
        // valid-until text is then formatted with the expiration date, or with null when there is
        // no user.
        if ((dirtyFlags & 0x2000L) != 0) {
            String expirationDate;
            if (userValue != null) {
                expirationDate = userValue.getFormattedExpirationDate();
            } else {
                expirationDate = null;
            }
            subscriptionStatus = subscriptionText.getResources().getString(R.string.subscription_valid, expirationDate);
        } else {
            subscriptionStatus = null;
        }
        // An expired account replaces the text with the expired message. Example: an expired user
        // sets 0x100 and 0x4000 but not 0x2000, so subscriptionStatus is null until this line
        // gives it the expired string.
        if (userDirty != 0) {
            if (accountExpired) {
                subscriptionStatus = subscriptionText.getResources().getString(R.string.subscription_expired);
            }
        } else {
            subscriptionStatus = null;
        }
        // Each write below is guarded by the same mask that computed its values, so a view is
        // updated only when its inputs were worked out in this pass.
        if ((dirtyFlags & 0x1aL) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.cellularAutoConnectSwitch, cellularAutoConnect);
            TextViewBindingAdapter.setText(this.cellularStatusText, cellularStatus);
        }
        // These views depend only on the user: the enabled state of the three switches, the
        // subscription line's text and color, and the auto-connect country label.
        if (userDirty != 0) {
            this.cellularAutoConnectSwitch.setEnabled(accountActive);
            this.wifiAutoConnectSwitch.setEnabled(accountActive);
            TextViewBindingAdapter.setText(this.subscriptionText, subscriptionStatus);
            this.subscriptionText.setTextColor(subscriptionTextColor);
            TextViewBindingAdapter.setText(this.autoConnectCountryText, autoConnectLabel);
            this.tcpSwitch.setEnabled(accountActive);
        }
        // The checked listeners never change, so they are attached only on a full rebind. With no
        // inverse listener there is no two-way binding; the switch state reaches the view model
        // only through onToggled.
        if ((dirtyFlags & 0x10L) != 0) {
            InverseBindingListener noInverseListener = null;
            CompoundButtonBindingAdapter.setListeners(this.cellularAutoConnectSwitch, firstToggleListener, noInverseListener);
            CompoundButtonBindingAdapter.setListeners(this.wifiAutoConnectSwitch, secondToggleListener, noInverseListener);
            CompoundButtonBindingAdapter.setListeners(this.tcpSwitch, thirdToggleListener, noInverseListener);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.wifiAutoConnectSwitch, wifiAutoConnect);
            TextViewBindingAdapter.setText(this.wifiStatusText, wifiStatus);
        }
        if (accountDirty != 0) {
            TextViewBindingAdapter.setDrawableStart(this.signUpText, subscribeIcon);
            TextViewBindingAdapter.setText(this.signUpText, subscribeText);
            this.signUpText.setTextColor(subscribeTextColor);
            TextViewBindingAdapter.setText(this.logInText, logInTitle);
        }
        // The view model group: click handlers, login-dependent visibility and header style, the
        // version label, the TCP state and the user icon. All of these use values computed only
        // when 0x18 was set.
        if (viewModelChanged) {
            this.signUpText.setOnClickListener(subscribeClick);
            this.subscriptionText.setVisibility(loggedInVisibility);
            this.logInText.setGravity(logInTextGravity);
            this.logInText.setTextColor(logInTextColor);
            this.accountLayout.setOnClickListener(headerClick);
            this.autoConnectCountryLayout.setOnClickListener(autoConnectClick);
            this.autoConnectCountryLayout.setVisibility(loggedInVisibility);
            this.supportText.setOnClickListener(supportClick);
            this.upgradeText.setOnClickListener(upgradeClick);
            this.manageText.setOnClickListener(manageClick);
            this.profileText.setVisibility(loggedInVisibility);
            this.profileText.setOnClickListener(profileClick);
            this.logOutText.setOnClickListener(logOutClick);
            this.privacyText.setOnClickListener(privacyClick);
            this.termsText.setOnClickListener(termsClick);
            TextViewBindingAdapter.setText(this.versionText, appVersionLabel);
            CompoundButtonBindingAdapter.setChecked(this.tcpSwitch, tcpEnabled);
            ImageViewBindingAdapter.setImageDrawable(this.userIcon, userIconDrawable);
        }
    }

    @Override
    public final void onToggled(int sourceId, CompoundButton compoundButton, boolean variable) {
        boolean settingsViewModelIsNotNull = false;
        switch (sourceId) {
            // Id 1 is the TCP switch, 2 the wifi switch and 3 the cellular switch. The button is
            // passed along with the new state to the matching view model method.
            case 1: {
                SettingsViewModel settingsViewModel = this.settingsViewModel;
                settingsViewModelIsNotNull = settingsViewModel != null;
                if (settingsViewModelIsNotNull) {
                    settingsViewModel.setTcpEnabled(variable, compoundButton);
                }
                break;
            }
            case 2: {
                SettingsViewModel settingsViewModel = this.settingsViewModel;
                settingsViewModelIsNotNull = settingsViewModel != null;
                if (settingsViewModelIsNotNull) {
                    settingsViewModel.toggleWifiAutoConnect(variable, compoundButton);
                }
                break;
            }
            case 3: {
                SettingsViewModel settingsViewModel = this.settingsViewModel;
                settingsViewModelIsNotNull = settingsViewModel != null;
                if (settingsViewModelIsNotNull) {
                    settingsViewModel.toggleCellularAutoConnect(variable, compoundButton);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each listener class follows one pattern: withViewModel stores the view model, and onClick
     * forwards the clicked view to one of its methods, here openPlayStore.
     */
    public static class UpgradeClickListener implements View.OnClickListener {
        private SettingsViewModel value;

        /**
         * Returning this only for a non-null view model lets executeBindings pass the result
         * straight to setOnClickListener, where a null result removes the handler. The field is
         * updated in both cases.
         */
        public UpgradeClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.openPlayStore(view);
        }
    }

    /**
     * Forwards clicks on the profile entry to openAccountPage. That entry is hidden while logged
     * out.
     */
    public static class ProfileClickListener implements View.OnClickListener {
        private SettingsViewModel value;

        public ProfileClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.openAccountPage(view);
        }
    }

    /**
     * Forwards clicks on the log-out entry to the view model's logOut.
     */
    public static class LogOutClickListener implements View.OnClickListener {
        private SettingsViewModel value;

        public LogOutClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.logOut(view);
        }
    }

    /**
     * Used for the sign-up line only while logged out, when the line shows the sign-up text and
     * the add icon.
     */
    public static class SignUpClickListener implements View.OnClickListener {
        private SettingsViewModel value;

        public SignUpClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.openSignUp(view);
        }
    }

    /**
     * Same pattern. This instance is attached to the auto-connect country row, which is visible
     * only while logged in.
     */
    public static class AutoConnectClickListener implements View.OnClickListener {
        /**
         * Updated on every rebind that sees a new view model, so clicks always reach the current
         * one.
         */
        private SettingsViewModel value;

        public AutoConnectClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.openAutoConnectSetup(view);
        }
    }

    /**
     * Attached to the header row only while logged out. A logged-in header gets no click handler.
     */
    public static class LogInClickListener implements View.OnClickListener {
        private SettingsViewModel value;

        public LogInClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.openLogin(view);
        }
    }

    /**
     * Forwards clicks on the privacy entry to openPrivacyPolicy.
     */
    public static class PrivacyClickListener implements View.OnClickListener {
        private SettingsViewModel value;

        public PrivacyClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.openPrivacyPolicy(view);
        }
    }

    /**
     * Attached to the manage entry, yet it forwards clicks to openActivityLog.
     */
    public static class ManageClickListener implements View.OnClickListener {
        private SettingsViewModel value;

        public ManageClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.openActivityLog(view);
        }
    }

    /**
     * Used for the sign-up line while logged in, whether the line shows subscribe_now or
     * extend_subscription. Both open the shop through openShop.
     */
    public static class ExtendClickListener implements View.OnClickListener {
        private SettingsViewModel value;

        public ExtendClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.openShop(view);
        }
    }

    /**
     * Forwards clicks on the support entry to contactSupport.
     */
    public static class SupportClickListener implements View.OnClickListener {
        private SettingsViewModel value;

        public SupportClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.contactSupport(view);
        }
    }

    /**
     * Forwards clicks on the terms entry to openTermsOfService.
     */
    public static class TermsClickListener implements View.OnClickListener {
        private SettingsViewModel value;

        public TermsClickListener withViewModel(SettingsViewModel set) {
            value = set;
            return (set == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            value.openTermsOfService(view);
        }
    }
}
