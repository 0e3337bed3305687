/*
 * Builds the activity log settings screen by inflating a data-bound layout and attaching an
 * ActivityLogViewModel obtained from Koin. The base class calls createContentView from
 * onCreateView, after it has adjusted the status bar.
 */
package com.cyderel.bullguardvpn.settings.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.databinding.FragmentActivityLogBinding
import com.cyderel.bullguardvpn.settings.storage.ActivityLogViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ActivityLogFragment : BaseSettingsFragment() {
    private val viewModel by viewModel<ActivityLogViewModel>()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val dataBinding: FragmentActivityLogBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_activity_log, container, false)

        // The lifecycle owner lets LiveData used in the layout's bindings update the views while
        // the fragment is alive.
        dataBinding.lifecycleOwner = this
        dataBinding.viewModel = viewModel

        return dataBinding.root
    }
}
