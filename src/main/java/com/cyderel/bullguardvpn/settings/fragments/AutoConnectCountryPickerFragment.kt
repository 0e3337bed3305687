/*
 * Shows the countries from CountryRepository as a divided vertical list. Tapping one stores it as
 * the auto-connect country through UserRepository, then pops the back stack to leave the picker.
 * The list is bound in onViewCreated because it looks up the view returned by createContentView.
 */
package com.cyderel.bullguardvpn.settings.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.countries.adapters.CountryAdapter
import com.cyderel.bullguardvpn.countries.decorations.DividerDecoration
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import org.koin.android.ext.android.inject

class AutoConnectCountryPickerFragment : BaseSettingsFragment() {
    private val userRepository by inject<UserRepository>()
    private val countriesRepository by inject<CountryRepository>()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_auto_connect_country_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindCountriesList()
    }

    private fun bindCountriesList() {
        // requireView throws if no view exists yet, so this must run after createContentView, as
        // it does from onViewCreated.
        val view = requireView()

        val countriesRecycler: RecyclerView = view.findViewById(R.id.countriesRecycler)

        // The non-null assertion throws if the divider drawable cannot be loaded.
        val divider = ContextCompat.getDrawable(this.requireContext(), R.drawable.favorites_divider)!!
        countriesRecycler.addItemDecoration(DividerDecoration(divider))

        countriesRecycler.layoutManager = LinearLayoutManager(view.context)

        // The countries are read once when the view is created and handed to the adapter.
        val countries = countriesRepository.getCountries()

        countriesRecycler.adapter =
            CountryAdapter(countries) {
                // The lambda receives whatever item CountryAdapter passes to its click callback,
                // and that item is saved as the auto-connect country.
                userRepository.setAutoConnectCountry(it)

                // The safe calls skip the pop when the fragment is no longer attached to an
                // activity.
                this.activity?.supportFragmentManager?.popBackStack()
            }
    }
}
