/*
 * Declares the base binding for the connection selection layout: two public views plus three
 * bindable inputs, which are a connection LiveData, a user LiveData and the
 * ConnectionSelectionFragment itself. The getters return whatever was last stored, which is null
 * until it is set. The setters are left abstract for a concrete binding to implement.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.cyderel.bullguardvpn.connection.fragments.ConnectionSelectionFragment;
import com.cyderel.bullguardvpn.user.entities.User;
import com.valtavo.network.general.entities.OpenVPNConnection;

public abstract class FragmentConnectionSelectionBinding extends ViewDataBinding {
  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected LiveData<OpenVPNConnection> connectionLiveData;

  /**
   * Holds the ConnectionSelectionFragment instance itself, which getFragmentViewModel exposes.
   */
  @Bindable
  protected ConnectionSelectionFragment fragmentViewModel;

  @Bindable
  protected LiveData<User> userLiveData;

  /**
   * Stores the passed status label and recycler view in public final fields and hands the local
   * field count straight to ViewDataBinding.
   */
  protected FragmentConnectionSelectionBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView statusLabel, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusLabel = statusLabel;
    this.recyclerView = recyclerView;
  }

  @Nullable
  public LiveData<OpenVPNConnection> getConnectionLiveData() {
    return connectionLiveData;
  }

  @Nullable
  public ConnectionSelectionFragment getFragmentViewModel() {
    return fragmentViewModel;
  }

  @Nullable
  public LiveData<User> getUserLiveData() {
    return userLiveData;
  }

  public abstract void setConnectionLiveData(
      @Nullable LiveData<OpenVPNConnection> connectionLiveData);

  public abstract void setFragmentViewModel(
      @Nullable ConnectionSelectionFragment fragmentViewModel);

  public abstract void setUserLiveData(@Nullable LiveData<User> userLiveData);
}
