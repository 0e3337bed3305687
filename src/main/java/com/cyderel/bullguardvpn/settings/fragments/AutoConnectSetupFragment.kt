/*
 * Builds the auto-connect setup screen by inflating its data-bound layout and wiring an
 * AutoConnectViewModel from Koin into it. The base class invokes createContentView from
 * onCreateView.
 */
package com.cyderel.bullguardvpn.settings.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.databinding.FragmentAutoConnectSetupBinding
import com.cyderel.bullguardvpn.settings.storage.AutoConnectViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AutoConnectSetupFragment : BaseSettingsFragment() {
    private val viewModel by viewModel<AutoConnectViewModel>()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val databinding: FragmentAutoConnectSetupBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_auto_connect_setup, container, false)

        databinding.lifecycleOwner = this
        // The layout names this variable settingsViewModel, so the property name must match the
        // layout's variable declaration.
        databinding.settingsViewModel = viewModel

        return databinding.root
    }
}
