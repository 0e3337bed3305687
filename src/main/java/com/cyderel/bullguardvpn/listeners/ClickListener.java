package com.cyderel.bullguardvpn.listeners;

import android.view.View;

/**
 * Click listener of the bindings: passes each click with its source id to the binding.
 */
public final class ClickListener implements View.OnClickListener {
    private final ClickCallback callback;
    private final int sourceId;

    public ClickListener(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback._internalCallbackOnItemClicked(sourceId, view);
    }

    public interface ClickCallback {
        void _internalCallbackOnItemClicked(int sourceId, View view);
    }
}
