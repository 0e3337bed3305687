/*
 * Builds the main settings screen by inflating its data-bound layout and giving it a
 * SettingsViewModel from Koin. The binding gets both the view model and its user property. The
 * base class calls createContentView from onCreateView.
 */
package com.cyderel.bullguardvpn.settings.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.databinding.FragmentSettingsBinding
import com.cyderel.bullguardvpn.settings.storage.SettingsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsFragment : BaseSettingsFragment() {
    private val viewModel by viewModel<SettingsViewModel>()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val dataBinding: FragmentSettingsBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false)

        dataBinding.lifecycleOwner = this
        dataBinding.settings = viewModel
        // The user is read from the view model once here, so the binding keeps this object even if
        // the property later refers to another one.
        dataBinding.user = viewModel.user

        return dataBinding.root
    }
}
