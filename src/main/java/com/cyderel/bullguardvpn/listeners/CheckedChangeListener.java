package com.cyderel.bullguardvpn.listeners;

import android.widget.CompoundButton;

/**
 * Checked-change listener of the bindings: passes each toggle with its source id to the binding.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final CheckedChangeCallback callback;
    private final int sourceId;

    public CheckedChangeListener(CheckedChangeCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        callback.onToggled(sourceId, button, isChecked);
    }

    public interface CheckedChangeCallback {
        void onToggled(int sourceId, CompoundButton button, boolean isChecked);
    }
}
