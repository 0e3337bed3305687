/*
 * Builds the connection screen from two child areas: a status container and a bottom sheet that
 * shows the country selection list or the favorites list. Whether the account is expired decides
 * which status child is shown. A sticky user-services event rebuilds both areas while the fragment
 * is started. The sheet's state controls the settings button and scrolls the lists back to the top
 * when the sheet collapses. createConnectionHandler gives other screens a consumer that sends a
 * chosen server to the shop, to a connection, or to the VPN permission dialog first.
 */
package com.cyderel.bullguardvpn.connection.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.connection.servers.ServerSelector
import com.cyderel.bullguardvpn.connection.viewmodels.ConnectionViewModel
import com.cyderel.bullguardvpn.favorites.FavoritesFragment
import com.cyderel.bullguardvpn.general.Preferences
import com.cyderel.bullguardvpn.general.activities.MainActivity
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.general.sync.DataSynchronizer
import com.cyderel.bullguardvpn.general.utilities.extensions.isVpnPermissionGranted
import com.cyderel.bullguardvpn.general.utilities.extensions.showFragment
import com.cyderel.bullguardvpn.general.utilities.extensions.smoothScrollToTop
import com.cyderel.bullguardvpn.inactive.ui.InactiveUserFragment
import com.cyderel.bullguardvpn.settings.fragments.SettingsFragment
import com.cyderel.bullguardvpn.shop.ui.ShopFragment
import com.cyderel.bullguardvpn.user.events.UserServicesUpdatedEvent
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_connection.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.concurrent.TimeUnit

class ConnectionFragment : Fragment() {

    private val logger: Logger by inject()
    private val eventBus: EventBus by inject()
    private val preferences: Preferences by inject()
    private val synchronizer: DataSynchronizer by inject()
    private val userRepository: UserRepository by inject()
    private val viewModel: ConnectionViewModel by sharedViewModel()

    private var mainActivity: MainActivity? = null
    /**
     * Set only in onViewCreated, so it is null before the view exists and every caller uses a safe
     * call.
     */
    var bottomSheetBehavior: BottomSheetBehavior<View>? = null
        private set
    /**
     * Starts already disposed so onDestroyView can dispose it even when the intro animation never
     * ran.
     */
    private var disposable: Disposable = Disposables.disposed()

    /**
     * Each child is created once and reused by every replace, which lets the sheet callback reach
     * their current views.
     */
    private val countriesFragment: ConnectionSelectionFragment =
        ConnectionSelectionFragment()
    private val favoritesFragment: FavoritesFragment = FavoritesFragment()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Throws ClassCastException if the host activity is not MainActivity.
        mainActivity = context as MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_connection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showCountriesFragment()
        updateStatusFragment()

        // BottomSheetBehavior.from throws IllegalArgumentException unless bottomSheetContent's
        // layout params carry a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContent)

        setupBottomSheetCallback()
        startAutoCollapse()

        settingsFab.setOnClickListener {
            logger.logNavigation("Connection", "Settings")

            // Errors are turned into completion so a failed sync never reaches subscribe, and the
            // result is neither stored nor disposed.
            synchronizer.syncUserServices(false)
                .onErrorComplete()
                .subscribe()

            showFragment(context, SettingsFragment(), false)
        }
    }

    override fun onStart() {
        super.onStart()
        // Because registration happens on start, a sticky event posted while the fragment was
        // stopped is delivered as soon as it starts again.
        eventBus.register(this)
    }

    override fun onStop() {
        super.onStop()
        eventBus.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.dispose()
    }

    /**
     * Removing the sticky event after handling it stops the same event from running again on every
     * later onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onUserServicesUpdatedEvent(event: UserServicesUpdatedEvent) {
        showCountriesFragment()
        updateStatusFragment()

        eventBus.removeStickyEvent(event)
    }

    fun showFavorites() {
        logger.logNavigation("Connection Selection", "Favorites")

        // The back stack entry makes Back return the sheet to the countries list.
        childFragmentManager.beginTransaction()
            .addToBackStack(null)
            .setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right)
            .replace(R.id.bottomSheetContent, favoritesFragment)
            .commit()
    }

    fun createConnectionHandler(): Consumer<ServerSelector> {
        return Consumer {
            // The sheet collapses before any branch runs, whatever the outcome.
            bottomSheetBehavior?.state = STATE_COLLAPSED
            if (userRepository.getUser().isAccountExpired()) {
                logger.logNavigation("Connection", "Shop")
                showFragment(context, ShopFragment(), true)
            } else if (isVpnPermissionGranted(requireContext())) {
                viewModel.connect(it)
            } else {
                mainActivity?.showVpnPermissionDialog {
                    // The dialog callback can arrive after the fragment is detached, and in that
                    // case no connection is started.
                    if (isAdded) viewModel.connect(it)
                }
            }
        }
    }

    private fun setupBottomSheetCallback() {
        val onStateChanged = { _: View, state: Int ->
            if (state == STATE_COLLAPSED) {
                countriesFragment.view?.findViewById<RecyclerView>(R.id.countriesRecycler)?.let { it.smoothScrollToTop() }
                favoritesFragment.view?.findViewById<RecyclerView>(R.id.favoritesRecycler)?.let { it.smoothScrollToTop() }
                // A safe call is used because the synthetic view lookup returns null once the view
                // is gone.
                settingsFab?.show()
            } else {
                settingsFab?.hide()
            }
        }

        // setBottomSheetCallback replaces any callback that was set before.
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(sheet: View, percent: Float) {}
            override fun onStateChanged(sheet: View, state: Int) { onStateChanged(sheet, state) }
        })
    }

    private fun startAutoCollapse() {
        val shouldAnimate = preferences.shouldAnimateSelectionSheet
        if (shouldAnimate) {
            // Half-expands the sheet once, then collapses it again
            disposable = Observable.interval(600, 800, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .take(2)
                .map { if (it == 0L) STATE_HALF_EXPANDED else STATE_COLLAPSED }
                .doOnComplete {
                    preferences.shouldAnimateSelectionSheet = false
                }
                .subscribe {
                    bottomSheetBehavior?.state = it
                }
        }
    }

    /**
     * Runs on view creation and on each services event, so the sheet returns to the countries list
     * even when favorites were open.
     */
    private fun showCountriesFragment() =
            childFragmentManager.beginTransaction()
                    .replace(R.id.bottomSheetContent, countriesFragment)
                    .commit()

    private fun updateStatusFragment() {
        // Throws NullPointerException if the repository has no user.
        val isAccountExpired = userRepository.getUser()!!.isAccountExpired()

        // A new child is made only when the container is empty or its child does not match the
        // expiry state. For example, if ConnectionStatusFragment is shown and the account is
        // expired, InactiveUserFragment replaces it. A matching child, or any other fragment type,
        // gives null.
        val childFragment = when (childFragmentManager.findFragmentById(R.id.statusContainer)) {
            null -> if (isAccountExpired) {
                InactiveUserFragment()
            } else {
                ConnectionStatusFragment()
            }

            is ConnectionStatusFragment -> if (isAccountExpired) {
                InactiveUserFragment()
            } else {
                null
            }

            is InactiveUserFragment -> if (!isAccountExpired) {
                ConnectionStatusFragment()
            } else {
                null
            }

            else -> null
        }

        // When the result is null, no transaction is committed and the existing child stays in
        // place.
        childFragment?.let {
            childFragmentManager.beginTransaction()
                .replace(R.id.statusContainer, it)
                .commit()
        }
    }
}
