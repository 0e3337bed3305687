/*
 * Shows the inactive-user status screen by inflating fragment_inactive_user through data binding
 * and binding it to the user read from UserRepository.
 */
package com.cyderel.bullguardvpn.inactive.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.databinding.AbstractUserStatusBinding
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import org.koin.android.ext.android.inject

class InactiveUserFragment : Fragment() {

    /**
     * Koin resolves this lazily on first access, which happens in onCreateView.
     */
    private val userRepository: UserRepository by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        val binding: AbstractUserStatusBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_inactive_user, container, false)
        // The user is read once, when the view is created.
        binding.user = userRepository.getUser()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
