/*
 * Inflates the authentication layout through data binding and hands it a view model resolved by
 * Koin. The layout's expressions and clicks then go straight to that view model.
 */
package com.cyderel.bullguardvpn.authentication.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.menu.AuthenticationMenuViewModel
import com.cyderel.bullguardvpn.databinding.AuthenticationViewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The authentication menu: log in, sign up and settings, each handled by AuthenticationMenuViewModel.
 */
class AuthenticationFragment : Fragment() {

    /**
     * The delegate resolves lazily and is scoped to this fragment, so a recreated view gets the
     * same instance.
     */
    private val viewModel: AuthenticationMenuViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        val binding: AuthenticationViewBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_authentication, container, false)
        binding.setAuthenticationViewModel(viewModel)
        // LiveData read by the layout updates the views only while a lifecycle owner is set.
        binding.lifecycleOwner = this
        return binding.root
    }
}
