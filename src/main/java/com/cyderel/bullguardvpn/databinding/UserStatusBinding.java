/*
 * Shows a status icon and message for one User, choosing between two states by whether the user
 * has no services. The user is a plain field, not an observable, so the view updates only after
 * setUser or setVariable. The setter marks bit 0x1 and requests a rebind; executeBindings takes
 * and clears the bits under the lock before writing the icon and text.
 */
package com.cyderel.bullguardvpn.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cyderel.bullguardvpn.R;
import com.cyderel.bullguardvpn.user.entities.User;

public class UserStatusBinding extends AbstractUserStatusBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sparseIds;

    static {
        includedLayouts = null;
        // Neither includes nor id lookups are needed; the root, icon and message sit in slots 0, 1
        // and 2.
        sparseIds = null;
    }

    @NonNull
    private final LinearLayout root;
    @NonNull
    private final ImageView statusIcon;
    @NonNull
    private final TextView messageText;
    private long dirtyFlags;

    @SuppressWarnings("ConstantConditions")
    public UserStatusBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, sparseIds));
    }

    private UserStatusBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed slots, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        dirtyFlags = -1L;
        this.root = bindings[0] == null ? null : (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.statusIcon = bindings[1] == null ? null : (ImageView) bindings[1];
        this.statusIcon.setTag(null);
        this.messageText = bindings[2] == null ? null : (TextView) bindings[2];
        this.messageText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the full rebind and 0x1 the user; both fall inside the 0x3 mask used by
            // executeBindings.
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

    @SuppressWarnings("unchecked")
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 7, the one notifyPropertyChanged uses in setUser, is accepted; the cast requires
        // a User or null.
        if (7 == variableId) {
            setUser((User) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setUser(@Nullable User user) {
        this.user = user;
        synchronized (this) {
            // The view is not changed here; the next executeBindings pass consumes the bit.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        boolean hasNoServices;
        String stringUserNotSetResolveSubscriptionsResolveServices;
        Drawable statusIconAndroidColorTransparentAndroidColorRedDrawableIcPlanAlertCircleAndroidDrawableIcPlanCompletedCircle;
        synchronized (this) {
            // Copying and clearing under the lock lets a setUser call made during the pass
            // schedule a fresh one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        User user = this.user;
        if ((dirtyFlags & 0x3L) != 0) {
            if (user != null) {
                hasNoServices = user.hasNoServices();
            } else {
                // A null user counts as having services, so it gets the alert icon and the
                // expired-subscription message.
                hasNoServices = false;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= hasNoServices ? 0x8L : 0x4L;
                dirtyFlags |= hasNoServices ? 0x20L : 0x10L;
            }
            // Example: hasNoServices true gives the shield logo and the choose-a-plan label; false
            // gives android_alert_big and the expired label.
            statusIconAndroidColorTransparentAndroidColorRedDrawableIcPlanAlertCircleAndroidDrawableIcPlanCompletedCircle = getDrawableFromResource(statusIcon, hasNoServices ? R.drawable.cyderel_shield_logo : R.drawable.android_alert_big);
            stringUserNotSetResolveSubscriptionsResolveServices = messageText.getResources().getString(hasNoServices ? R.string.inactive_user_choose_subscription_plan_label : R.string.inactive_user_subscription_has_expired_label);
        } else {
            stringUserNotSetResolveSubscriptionsResolveServices = null;
            statusIconAndroidColorTransparentAndroidColorRedDrawableIcPlanAlertCircleAndroidDrawableIcPlanCompletedCircle = null;
        }
        // Icon and text are written together, only when the user changed or a full rebind is
        // pending.
        if ((dirtyFlags & 0x3L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(statusIcon, statusIconAndroidColorTransparentAndroidColorRedDrawableIcPlanAlertCircleAndroidDrawableIcPlanCompletedCircle);
            TextViewBindingAdapter.setText(messageText, stringUserNotSetResolveSubscriptionsResolveServices);
        }
    }
}
