/*
 * Shows the VPN connection state as one of three views (connected, connecting or inactive) and
 * redraws it each time the shared view model's connection value changes. onCreateView binds the
 * layout to this fragment, the view model and the observed user, then subscribes to the
 * connection. renderConnection picks a state, and each show method hides the other two views
 * before fading its own view in. In staging builds, each emission also updates a counting idling
 * resource.
 */
package com.cyderel.bullguardvpn.connection.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.test.espresso.idling.CountingIdlingResource
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.countries.adapters2.CountryFlagBinder
import com.cyderel.bullguardvpn.databinding.FragmentConnectionStatusBinding
import com.cyderel.bullguardvpn.general.utilities.extensions.fadeIn
import com.cyderel.bullguardvpn.general.utilities.extensions.isStagingBuild
import com.cyderel.bullguardvpn.general.utilities.extensions.observe
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.valtavo.network.general.entities.OpenVPNConnection
import kotlinx.android.synthetic.main.connection_status_view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ConnectionStatusFragment : Fragment() {

    private val userRepository: UserRepository by inject()
    private val idlingResource: CountingIdlingResource by inject()
    private val viewModel: ConnectionViewModel by sharedViewModel()
    private val countriesRepository: CountryRepository by inject()

    /**
     * Has an effect only when the parent fragment is a ConnectionFragment whose
     * bottomSheetBehavior is non-null; otherwise the call does nothing.
     */
    fun expandBottomSheet() {
        (parentFragment as? ConnectionFragment)?.apply {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<FragmentConnectionStatusBinding>(
                inflater,
                R.layout.fragment_connection_status,
                container,
                false)

        binding.fragment = this
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        binding.user = userRepository.observeUser()
        // A null emission throws here because of the non-null assertion.
        observe(viewModel.connection) { connection ->
            renderConnection(connection!!)
        }

        return binding.root
    }

    private fun renderConnection(connection: OpenVPNConnection) {
        if (isStagingBuild()) {
            updateIdlingResource(connection)
        }

        // Connected is checked first, so a connection reporting both flags is drawn as connected.
        if (connection.isConnected) {
            showConnectedState(connection)
        } else if (connection.isConnecting) {
            showConnectingState()
        } else {
            showInactiveState()
        }
    }

    // Keeps the idling resource busy while a connection is being established.
    private fun updateIdlingResource(connection: OpenVPNConnection) {
        // Incrementing only while idle keeps repeated "connecting" emissions from stacking the
        // counter above one; a "connected" emission decrements it only while it is busy.
        if (connection.isConnecting && idlingResource.isIdleNow) {
            idlingResource.increment()
        } else if (connection.isConnected && !idlingResource.isIdleNow) {
            idlingResource.decrement()
        }
    }

    private fun showConnectedState(connection: OpenVPNConnection) {
        // Asserts that a connected connection has a server; a null server throws.
        val serverName = connection.server!!.serverName
        val country = countriesRepository.getCountryByName(serverName)
        // When no country matches the server name, a null code is passed on to the flag lookup.
        val countryCode = country?.countryCode
        val flag = CountryFlagBinder.getFlagDrawable(requireContext(), countryCode)
        countryFlag.setImageDrawable(flag)

        hideViews(inactiveState, connectingState)

        connectedState.fadeIn()

        // Stops the loading animation that showConnectingState started once its view faded in.
        loadingAnimation.cancelAnimation()

    }

    private fun showConnectingState() {
        hideViews(inactiveState, connectedState)

        // `loadingAnimation.playAnimation()` is started from the fadeIn lambda rather than at once.
        connectingState.fadeIn {
            loadingAnimation.playAnimation()
        }
    }

    private fun showInactiveState() {

        hideViews(connectedState, connectingState)

        inactiveState.fadeIn()
    }

    /**
     * Cancelling first keeps a running fade-in from raising alpha again after it is set to 0.
     */
    private fun hideViews(vararg views: View) {
        for (view in views) {
            view.apply {
                animate().cancel()
                alpha = 0f
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
