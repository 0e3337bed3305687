/*
 * Runs the connection screen: it binds the shared connection state and the current user into the
 * layout and lists countries filtered by protocol. Taps on the connection button and country picks
 * are both turned into ServerSelector requests. These requests are merged, debounced and passed to
 * the parent ConnectionFragment's handler. The view is inflated first, the click streams are
 * subscribed once it exists, and that subscription is disposed when it is destroyed.
 */
package com.cyderel.bullguardvpn.connection.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import com.jakewharton.rxbinding2.view.RxView

import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.countries.adapters.FavoriteAdapter
import com.cyderel.bullguardvpn.countries.decorations.DividerDecoration
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.connection.servers.ServerSelector
import com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel
import com.cyderel.bullguardvpn.databinding.FragmentConnectionSelectionBinding
import com.cyderel.bullguardvpn.general.utilities.extensions.observe
import com.cyderel.bullguardvpn.user.repositories.UserRepository

import kotlinx.android.synthetic.main.fragment_connection_selection.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import java.util.concurrent.TimeUnit

class ConnectionSelectionFragment : Fragment() {

  /**
   * Starts as an already-disposed handle, so onDestroyView can dispose it even if
   * subscribeConnectionEvents never ran.
   */
  private var disposable: Disposable = Disposables.disposed()

  private val viewModel by sharedViewModel<ConnectionViewModel>()

  private val userRepository by inject<UserRepository>()
  private val countriesRepository by inject<CountryRepository>()

  /**
   * The cast runs on first use, so this fragment must be a child of ConnectionFragment or it
   * throws ClassCastException.
   */
  private val delegate by lazy {
    parentFragment as ConnectionFragment
  }

  private val countriesAdapter = FavoriteAdapter { countriesRepository.toggleFavorite(it) }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val binding =
      DataBindingUtil.inflate<FragmentConnectionSelectionBinding>(inflater, R.layout.fragment_connection_selection, container, false).apply {
        fragmentViewModel = this@ConnectionSelectionFragment
        lifecycleOwner = this@ConnectionSelectionFragment

        connectionLiveData = viewModel.connection
        userLiveData = userRepository.observeUser()
      }

    // Every country emission is passed through filterByProtocol before reaching the adapter, so
    // the list shows only that subset.
    observe(countriesRepository.observeCountries()) { countries ->
      countriesAdapter.submitList(countriesRepository.filterByProtocol(countries))
    }

    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupRecyclerView()
    subscribeConnectionEvents()
  }

  private fun setupRecyclerView() {
    countriesRecycler
      .also {
        // The !! throws if the divider drawable cannot be resolved.
        it.addItemDecoration(DividerDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.divider)!!))
        it.layoutManager = LinearLayoutManager(it.context)
        it.adapter = countriesAdapter
      }
  }

  private fun subscribeConnectionEvents() {
    val connectionClicks = RxView.clicks(connectionButton)
      .map {
        // The user is read on each click, not once at subscription, so the latest quick-connect
        // country is used.
        val user = userRepository.getUser()
        // While a connection is active no country is requested
        val connectedCountry = if (viewModel.connection.value?.isActive == true) null else user.quickConnectCountry

        ServerSelector(connectedCountry, "QUICK CONNECT")
      }

    val countrySelectionClicks = countriesAdapter.getCountrySelectionStream()
      .map(CountrySelectionMapper)

    // Debounce emits only the last event after 300 ms of quiet, so a button tap followed 100 ms
    // later by a country pick sends only the country request. Debounce runs on a background
    // scheduler, so results are moved back to the main thread before the handler.
    disposable = Observable.merge(connectionClicks, countrySelectionClicks)
      .debounce(300, TimeUnit.MILLISECONDS)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(delegate.createConnectionHandler())
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // Disposing here stops clicks reaching the handler after the view is gone; onViewCreated
    // subscribes again.
    disposable.dispose()
  }

  fun showFavorites() {
    delegate.showFavorites()
  }
}
