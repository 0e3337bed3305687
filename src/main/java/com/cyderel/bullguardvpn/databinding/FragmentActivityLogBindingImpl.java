/*
 * Keeps one observed LiveData slot for the view model's log text and uses three dirty bits to
 * decide what executeBindings redoes. Bit 0x1 is raised when the observed LiveData emits, 0x2 when
 * the view model is replaced and 0x4 by invalidateAll. The text is rewritten for any of the three,
 * while the click listeners are rebound only for 0x2 or 0x4. Two cached listener objects forward
 * clicks to shareLog and openLogFile.
 */
package com.cyderel.bullguardvpn.databinding;

import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.cyderel.bullguardvpn.R;
import com.cyderel.bullguardvpn.settings.storage.ActivityLogViewModel;
import com.cyderel.bullguardvpn.settings.views.ToolbarView;

/**
 * Binds a log-text LiveData to the log view and routes the button and secondary-text clicks to the
 * ActivityLogViewModel. The text updates whenever that LiveData emits, while listeners change only
 * when the view model is replaced.
 */
public class FragmentActivityLogBindingImpl extends FragmentActivityLogBinding {
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * toolbarView and logActionsContainer have no expressions, so they are found by id at slots 4
     * and 5. Slots 0 to 3 come from view tags.
     */
    private static final android.util.SparseIntArray VIEW_INDEXES = new android.util.SparseIntArray();

    static {
        VIEW_INDEXES.put(R.id.toolbarView, 4);
        VIEW_INDEXES.put(R.id.logActionsContainer, 5);
    }

    /**
     * Starts at -1, but invalidateAll in the constructor replaces it with 0x4.
     */
    private long dirtyFlags = -1;

    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    private final TextView logText;

    @NonNull
    private final Button actionButton;

    @NonNull
    private final TextView secondaryText;

    public FragmentActivityLogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, INCLUDES, VIEW_INDEXES));
    }

    private FragmentActivityLogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves slot 0 for the log text LiveData. The base class receives
        // slot 5 as the actions container and slot 4 as the toolbar.
        super(bindingComponent, root, 1,
                (LinearLayout) bindings[5],
                (ToolbarView) bindings[4]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.logText = (TextView) bindings[1];
        this.logText.setTag(null);
        this.actionButton = (Button) bindings[2];
        this.actionButton.setTag(null);
        this.secondaryText = (TextView) bindings[3];
        this.secondaryText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x4 alone is enough, because it falls inside both the 0x7 and the 0x6
            // masks and so forces both the text and the listeners to be rebound.
            dirtyFlags = 0x4L;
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
        // Only variable id 5 is accepted. Other ids return false.
        if (5 == variableId) {
            setViewModel((com.cyderel.bullguardvpn.settings.storage.ActivityLogViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.cyderel.bullguardvpn.settings.storage.ActivityLogViewModel viewModel) {
        // Set before 0x2 is raised, so the scheduled bind reads the new model and fetches its
        // LiveData.
        this.activityLogViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field. It is registered by updateLiveDataRegistration(0,
        // ...) in executeBindings.
        switch (localFieldId) {
            case 0:
                return onDataChanged((LiveData<SpannableString>) object, fieldId);
        }
        return false;
    }

    private boolean onDataChanged(LiveData<SpannableString> dataChanged, int fieldId) {
        // Field id 0 is a change in the LiveData's value. Raising 0x1 and returning true leads to
        // a rebind that redoes only the text.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and clearing under the lock lets an emission during binding schedule
        // another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        ActivityLogViewModel viewModel = activityLogViewModel;
        LiveData<SpannableString> logTextLiveData = null;
        android.text.SpannableString logStringValue = null;
        LogTextClickListener logTextClickListenerGet = null;
        ShareClickListener shareClickListenerGet = null;

        // The LiveData is read again on every pass, so a new view model's LiveData replaces the
        // old registration. Passing null unregisters slot 0.
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                logTextLiveData = viewModel.getLogText();
            }
            updateLiveDataRegistration(0, logTextLiveData);

            // getValue can be null before the first emission, and that null is passed on to
            // setText.
            if (logTextLiveData != null) {
                logStringValue = logTextLiveData.getValue();
            }
            // Listeners are skipped when only 0x1 is set: for example, 0x1 & 0x6 is 0, so a log
            // update neither reallocates nor rebinds them.
            if (((dirtyFlags & 0x6L) != 0) && viewModel != null) {
                LogTextClickListener logTextClickListener = this.logTextListener;
                if (logTextClickListener == null) {
                    logTextClickListener = new LogTextClickListener();
                    this.logTextListener = logTextClickListener;
                }
                logTextClickListenerGet = logTextClickListener.bind(viewModel);
                ShareClickListener shareClickListener = this.shareListener;
                if (shareClickListener == null) {
                    shareClickListener = new ShareClickListener();
                    this.shareListener = shareClickListener;
                }
                shareClickListenerGet = shareClickListener.bind(viewModel);
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.logText, logStringValue);
        }
        // actionButton calls shareLog and secondaryText calls openLogFile. With a null view model
        // both listeners stay null and are cleared.
        if ((dirtyFlags & 0x6L) != 0) {
            this.actionButton.setOnClickListener(shareClickListenerGet);
            this.secondaryText.setOnClickListener(logTextClickListenerGet);
        }
    }

    private LogTextClickListener logTextListener;
    private ShareClickListener shareListener;

    // Listener Stub Implementations
    public static class LogTextClickListener implements android.view.View.OnClickListener {
        /**
         * onClick reads this field without a null check. The binding attaches the listener only
         * when bind returned it for a non-null model.
         */
        private ActivityLogViewModel viewModel;

        public LogTextClickListener bind(ActivityLogViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.openLogFile(arg0);
        }
    }

    /**
     * Follows the same pattern as LogTextClickListener and forwards clicks to shareLog.
     */
    public static class ShareClickListener implements android.view.View.OnClickListener {
        private ActivityLogViewModel viewModel;

        public ShareClickListener bind(ActivityLogViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.viewModel.shareLog(arg0);
        }
    }
}
