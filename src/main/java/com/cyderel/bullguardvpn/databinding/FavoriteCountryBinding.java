/*
 * Declares the favourite-country row's flag and FavoriteView fields and its two bindable
 * variables. FavoriteCountryBindingImpl supplies the views and implements the setters, and the
 * getters return the last values set, null until then.
 */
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
import io.reactivex.subjects.Subject;

/**
 * Binding for a favourite-country row. It holds the country to show and the Subject that a
 * row click passes that country to.
 */
public abstract class FavoriteCountryBinding extends ViewDataBinding {

  @NonNull public final ImageView countryFlag;

  @NonNull public final FavoriteView favoriteView;

  /**
   * Read only when the row is clicked, not during rebinds.
   */
  @Bindable protected Subject<Country> mFavoriteListener;

  /**
   * Supplies both the displayed flag and name and the value emitted on click.
   */
  @Bindable protected Country mCountry;

  /**
   * The views arrive already located and cast by the subclass.
   */
  protected FavoriteCountryBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView countryFlag, FavoriteView favoriteView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.countryFlag = countryFlag;
    this.favoriteView = favoriteView;
  }

  @Nullable
  public Subject<Country> getFavoriteListener() {
    return mFavoriteListener;
  }

  @Nullable
  public Country getCountry() {
    return mCountry;
  }

  public abstract void setFavoriteListener(@Nullable Subject<Country> favoriteListener);

  public abstract void setCountry(@Nullable Country country);
}
