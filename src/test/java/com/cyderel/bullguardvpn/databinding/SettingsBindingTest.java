/*
 * Inflates the settings layout on its own, without an activity, and checks that the user set on
 * the outer binding reaches the included entries layout. An account whose only service ended at
 * the epoch must show as expired, with the TCP and Wi-Fi auto-connect switches disabled.
 */
package com.cyderel.bullguardvpn.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.MutableLiveData;

import com.cyderel.bullguardvpn.R;
import com.cyderel.bullguardvpn.countries.entities.Country;
import com.cyderel.bullguardvpn.user.entities.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import bridavex.com.clientapisdk.servers.entities.Location;
import bridavex.com.clientapisdk.user.entities.Service;

/**
 * Robolectric runs with a plain Application, so only resources and the layout's generated bindings
 * are exercised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsBindingTest {

    @Test
    public void settingsScreenPassesUserToIncludedEntries() {
        // Wraps the app theme around the context so that themed attributes in the layout resolve
        // during inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FragmentSettingsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.fragment_settings, new FrameLayout(context), false);
        Country country = new Country("de", "Germany", new ArrayList<>(), false);
        // Date(0) is the epoch, so the single VPN service ended long ago; the user has no
        // auto-connect country.
        User expired = new User(1, "user", "secret", new ArrayList<>(Collections.singletonList(new Service("VPN", new Date(0)))),
                "user@example.org", new Location(0, 0), country, null);

        binding.setUser(new MutableLiveData<>(expired));
        // Runs the pending bindings now instead of on the next frame.
        binding.executePendingBindings();

        // The root's second child is the scroll container, and its first child is the included
        // entries layout, whose own binding is fetched from that view.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) binding.getRoot()).getChildAt(1);
        SettingsEntriesContainerBindingImpl entries = DataBindingUtil.getBinding(scroll.getChildAt(0));
        assertEquals("Subscription expired", entries.subscriptionText.getText().toString());
        assertFalse(entries.tcpSwitch.isEnabled());
        assertFalse(entries.wifiAutoConnectSwitch.isEnabled());
    }
}
