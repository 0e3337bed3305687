package com.cyderel.bullguardvpn.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyderel.bullguardvpn.settings.storage.AutoConnectViewModel;

/**
 * Base for the auto-connect setup layout, bound to an AutoConnectViewModel. The field is named
 * settingsItem, but its setter is setSettingsViewModel.
 */
public abstract class FragmentAutoConnectSetupBinding extends ViewDataBinding {
  @Bindable
  protected AutoConnectViewModel settingsItem;

  protected FragmentAutoConnectSetupBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @Nullable
  public AutoConnectViewModel getSettingsViewModel() {
    return settingsItem;
  }

  public abstract void setSettingsViewModel(@Nullable AutoConnectViewModel settingsItem);
}
