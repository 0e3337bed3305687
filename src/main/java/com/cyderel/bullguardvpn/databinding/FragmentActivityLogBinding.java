/*
 * Declares the views and the view-model slot shared by activity log bindings. A subclass supplies
 * setViewModel and decides how a new model triggers a rebind.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyderel.bullguardvpn.settings.storage.ActivityLogViewModel;
import com.cyderel.bullguardvpn.settings.views.ToolbarView;

/**
 * Binding for the activity log screen. Its one bindable field holds an ActivityLogViewModel despite
 * the field's name, and it is set through setViewModel.
 */
public abstract class FragmentActivityLogBinding extends ViewDataBinding {

  /**
   * Both views are final, so the subclass constructor must pass them in.
   */
  @NonNull public final LinearLayout container;

  @NonNull public final ToolbarView toolbar;

  @Bindable protected ActivityLogViewModel activityLogViewModel;

  protected FragmentActivityLogBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, LinearLayout container, ToolbarView toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.toolbar = toolbar;
  }

  /**
   * Returns null until setViewModel is called, or after it is called with null.
   */
  @Nullable
  public ActivityLogViewModel getViewModel() {
    return activityLogViewModel;
  }

  /**
   * Implementations must store the value in activityLogViewModel, since getViewModel reads only
   * that field.
   */
  public abstract void setViewModel(@Nullable ActivityLogViewModel viewModel);
}
