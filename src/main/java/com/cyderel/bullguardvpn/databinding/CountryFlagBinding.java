/*
 * Abstract binding for a single country flag view: the subclass passes in the ImageView and
 * implements setCountry, and getCountry returns whatever was last set, possibly null.
 */
package com.cyderel.bullguardvpn.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyderel.bullguardvpn.countries.entities.Country;

public abstract class CountryFlagBinding extends ViewDataBinding {

  @NonNull public final ImageView flag;

  /**
   * Read on each rebind for the flag and the name.
   */
  @Bindable protected Country mCountry;

  protected CountryFlagBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView flag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flag = flag;
  }

  @Nullable
  public Country getCountry() {
    return mCountry;
  }

  public abstract void setCountry(@Nullable Country country);
}
