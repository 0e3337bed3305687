package com.cyderel.bullguardvpn.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyderel.bullguardvpn.connection.views.FavoriteView;
import com.cyderel.bullguardvpn.countries.entities.Country;
import c.a.k.b_2;

/**
 * Binding for a favourite-country row. It holds the country to show and the b_2 listener that a
 * row click passes that country to.
 */
public abstract class FavoriteCountryBinding extends ViewDataBinding {

  @NonNull public final ImageView countryFlag;

  @NonNull public final FavoriteView favoriteView;

  /**
   * Not observed. It is read only at click time, so replacing it needs no view update.
   */
  @Bindable protected b_2 mFavoriteListener;

  @Bindable protected Country mCountry;

  protected FavoriteCountryBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView countryFlag, FavoriteView favoriteView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.countryFlag = countryFlag;
    this.favoriteView = favoriteView;
  }

  public abstract void setFavoriteListener(@Nullable b_2 favoriteListener);

  public abstract void setCountry(@Nullable Country country);
}
