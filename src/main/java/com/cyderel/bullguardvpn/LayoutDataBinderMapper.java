/*
 * Resolves Android data binding requests for twelve layouts. A layout resource id is translated
 * through a static table into a small index. The inflated root view's tag is then checked against
 * the expected "layout/<name>_0" string, and the matching binding class is constructed. The
 * reverse lookup from tag string to layout id, and the translation of binding variable ids to
 * their names, are served from two tables in nested holder classes. Layouts not listed here yield
 * null or 0, and the base adapters mapper is returned as a dependency.
 */
package com.cyderel.bullguardvpn;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.cyderel.bullguardvpn.databinding.AuthenticationFormBinding;
import com.cyderel.bullguardvpn.databinding.ConnectionStatusBindingImpl;
import com.cyderel.bullguardvpn.databinding.CountryFlagBindingImpl;
import com.cyderel.bullguardvpn.databinding.FavoriteCountryBindingImpl;
import com.cyderel.bullguardvpn.databinding.FavoritesBinding;
import com.cyderel.bullguardvpn.databinding.FragmentActivityLogBindingImpl;
import com.cyderel.bullguardvpn.databinding.FragmentAutoConnectSetupBindingImpl;
import com.cyderel.bullguardvpn.databinding.FragmentConnectionSelectionBindingImpl;
import com.cyderel.bullguardvpn.databinding.FragmentConnectionStatusBindingImpl;
import com.cyderel.bullguardvpn.databinding.FragmentSettingsBindingImpl;
import com.cyderel.bullguardvpn.databinding.SettingsEntriesContainerBindingImpl;
import com.cyderel.bullguardvpn.databinding.UserStatusBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutDataBinderMapper extends DataBinderMapper {

  // Maps layout resource ids to the internal binding indices used below.
  private static final SparseIntArray layoutIdToIndex = new SparseIntArray(12);

  static {

      // Indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is
      // reserved for layouts this mapper does not know. These keys, the switch cases in
      // getDataBinder and the tags in LayoutIdLookup must be kept in step when a layout is added
      // or removed.
      layoutIdToIndex.put(R.layout.connection_status_view, 1);
    layoutIdToIndex.put(R.layout.country_item_cell, 2);
    layoutIdToIndex.put(R.layout.favourable_item_cell, 3);
    layoutIdToIndex.put(R.layout.fragment_activity_log, 4);
    layoutIdToIndex.put(R.layout.fragment_authentication, 5);
    layoutIdToIndex.put(R.layout.fragment_auto_connect_setup, 6);
    layoutIdToIndex.put(R.layout.fragment_connection_selection, 7);
    layoutIdToIndex.put(R.layout.fragment_connection_status, 8);
    layoutIdToIndex.put(R.layout.fragment_favorites, 9);
    layoutIdToIndex.put(R.layout.fragment_inactive_user, 10);
    layoutIdToIndex.put(R.layout.fragment_settings, 11);
    layoutIdToIndex.put(R.layout.settings_entries_container, 12);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For an unlisted layout id the lookup yields 0, the guard below fails, and the method returns
    // null instead of throwing.
    int localizedLayoutId = layoutIdToIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is the only check that the view came from the expected layout. For any listed
      // layout, a null tag is an error rather than a reason to return null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact "_0" tag string, and any other tag throws
      // IllegalArgumentException naming the layout and the received tag. Example:
      // R.layout.fragment_settings maps to 11, so a view tagged "layout/fragment_settings_0"
      // yields a FragmentSettingsBindingImpl, while a view tagged "layout/fragment_favorites_0"
      // throws.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/connection_status_view_0".equals(tag)) {
            return new ConnectionStatusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for connection_status_view is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/country_item_cell_0".equals(tag)) {
            return new CountryFlagBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for country_item_cell is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/favourable_item_cell_0".equals(tag)) {
            return new FavoriteCountryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for favourable_item_cell is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/fragment_activity_log_0".equals(tag)) {
            return new FragmentActivityLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_activity_log is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/fragment_authentication_0".equals(tag)) {
            return new AuthenticationFormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_authentication is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/fragment_auto_connect_setup_0".equals(tag)) {
            return new FragmentAutoConnectSetupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_auto_connect_setup is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/fragment_connection_selection_0".equals(tag)) {
            return new FragmentConnectionSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_connection_selection is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/fragment_connection_status_0".equals(tag)) {
            return new FragmentConnectionStatusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_connection_status is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/fragment_favorites_0".equals(tag)) {
            return new FavoritesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_favorites is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/fragment_inactive_user_0".equals(tag)) {
            return new UserStatusBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_inactive_user is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/fragment_settings_0".equals(tag)) {
            return new FragmentSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/settings_entries_container_0".equals(tag)) {
            return new SettingsEntriesContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_entries_container is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in layoutIdToIndex, since every listed case either
    // returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null here, before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    // For a listed layout only the first view's tag is checked, and only for null. No case builds
    // a binding from several root views, so every path that does not throw ends in null.
    int localizedLayoutId = layoutIdToIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

    @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0, the same value used for no layout. Example:
    // "layout/fragment_favorites_0" returns R.layout.fragment_favorites.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layoutTagToId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

    @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 7, so callers receive null rather than
    // an exception for an unknown id.
    String tmpVal = BrIdLookup.brIdToName.get(localId);
    return tmpVal;
  }

    @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds a single mapper from the data binding base adapters library, so the framework
    // also consults that mapper alongside this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

    /**
     * Kept in a nested class so the table is filled on first use by convertBrIdToString, through
     * Java's lazy class initialisation.
     */
    private static class BrIdLookup {
    static final SparseArray<String> brIdToName = new SparseArray<String>(9);

    static {
        // Id 0, "_all", stands for every variable at once. The other ids name the variables bound
        // in these layouts.
        brIdToName.put(0, "_all");
      brIdToName.put(1, "delegate");
      brIdToName.put(2, "country");
      brIdToName.put(3, "showNoFavoritesLabel");
      brIdToName.put(4, "subject");
      brIdToName.put(5, "viewModel");
      brIdToName.put(6, "connection");
      brIdToName.put(7, "user");
    }
  }

    /**
     * Kept in a nested class so the map is filled on the first call to getLayoutId rather than
     * when the outer class loads.
     */
    private static class LayoutIdLookup {
    /**
     * Holds the same twelve tags as the switch in getDataBinder, each mapped to its layout id. A
     * tag present there but missing here makes getLayoutId return 0 for it.
     */
    static final HashMap<String, Integer> layoutTagToId = new HashMap<String, Integer>(12);

    static {
        layoutTagToId.put("layout/connection_status_view_0", R.layout.connection_status_view);
      layoutTagToId.put("layout/country_item_cell_0", R.layout.country_item_cell);
      layoutTagToId.put("layout/favourable_item_cell_0", R.layout.favourable_item_cell);
      layoutTagToId.put("layout/fragment_activity_log_0", R.layout.fragment_activity_log);
      layoutTagToId.put("layout/fragment_authentication_0", R.layout.fragment_authentication);
      layoutTagToId.put("layout/fragment_auto_connect_setup_0", R.layout.fragment_auto_connect_setup);
      layoutTagToId.put("layout/fragment_connection_selection_0", R.layout.fragment_connection_selection);
      layoutTagToId.put("layout/fragment_connection_status_0", R.layout.fragment_connection_status);
      layoutTagToId.put("layout/fragment_favorites_0", R.layout.fragment_favorites);
      layoutTagToId.put("layout/fragment_inactive_user_0", R.layout.fragment_inactive_user);
      layoutTagToId.put("layout/fragment_settings_0", R.layout.fragment_settings);
      layoutTagToId.put("layout/settings_entries_container_0", R.layout.settings_entries_container);
    }
  }
}
