/*
 * Declares the view fields and bindable variables of the connection-status layout binding;
 * ConnectionStatusBindingImpl supplies the views through the constructor and implements the
 * setters. The three variables feed one rebind. The user LiveData drives the quick-connect country
 * and the connect button's visibility. The view model's LiveData drive the shield, status, server
 * and IP texts. The fragment is only read when the connect button is clicked. Each setter marks
 * the binding dirty and schedules executeBindings.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;
import com.cyderel.bullguardvpn.connection.fragments.ConnectionStatusFragment;
import com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel;
import com.cyderel.bullguardvpn.user.entities.User;

public abstract class ConnectionStatusBinding extends ViewDataBinding {

  @NonNull public final ImageView shieldIcon;

  @NonNull public final ImageView cydeRelLogo;

  @NonNull public final LinearLayout connectedState;

  @NonNull public final ConstraintLayout connectingState;

  @NonNull public final ImageView countryFlag;

  @NonNull public final ConstraintLayout inactiveState;

  @NonNull public final TextView countryNameLabel;

  @NonNull public final LottieAnimationView loadingAnimation;

  @NonNull public final TextView notConnectedLabel;

  @Bindable protected LiveData<User> mUser;

  @Bindable protected ConnectionStatusFragment mFragment;

  @Bindable protected ConnectionViewModel mViewModel;

  /**
   * Every view arrives already located and cast by the subclass; _localFieldCount is the number of
   * LiveData observation slots, three in ConnectionStatusBindingImpl.
   */
  protected ConnectionStatusBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView shieldIcon, ImageView cydeRelLogo,
      LinearLayout connectedState, ConstraintLayout connectingState, ImageView countryFlag,
      ConstraintLayout inactiveState, TextView countryNameLabel,
      LottieAnimationView loadingAnimation, TextView notConnectedLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.shieldIcon = shieldIcon;
    this.cydeRelLogo = cydeRelLogo;
    this.connectedState = connectedState;
    this.connectingState = connectingState;
    this.countryFlag = countryFlag;
    this.inactiveState = inactiveState;
    this.countryNameLabel = countryNameLabel;
    this.loadingAnimation = loadingAnimation;
    this.notConnectedLabel = notConnectedLabel;
  }

  /**
   * Storing a new LiveData also moves the observer from the previous one to it.
   */
  public abstract void setUser(@Nullable LiveData<User> user);

  public abstract void setFragment(@Nullable ConnectionStatusFragment fragment);

  public abstract void setViewModel(@Nullable ConnectionViewModel viewModel);
}
