/*
 * Abstract base for the authentication layout binding. It holds the four public view references
 * and the bindable view model field, which the concrete subclass fills and then reads when it
 * rebinds.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyderel.bullguardvpn.authentication.menu.AuthenticationMenuViewModel;

public abstract class AuthenticationViewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final TextView subtitleLabel;

  @NonNull
  public final TextView footerLabel;

  /**
   * Protected so the subclass's setter can write it and its executeBindings can read it directly.
   */
  @Bindable
  protected AuthenticationMenuViewModel mAuthentication;

  protected AuthenticationViewBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout container, TextView titleLabel,
      TextView subtitleLabel, TextView footerLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.titleLabel = titleLabel;
    this.subtitleLabel = subtitleLabel;
    this.footerLabel = footerLabel;
  }

  /**
   * AuthenticationFormBinding implements this by storing the model, raising dirty bit 0x1 and
   * requesting a rebind.
   */
  public abstract void setAuthenticationViewModel(
      @Nullable AuthenticationMenuViewModel authentication);
}
