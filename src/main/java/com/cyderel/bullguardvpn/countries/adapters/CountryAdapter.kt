/*
 * Displays a fixed list of countries as RecyclerView rows, each inflated through data binding.
 * onCreateViewHolder inflates a row, onBindViewHolder hands the position to the holder, and the
 * holder reads that country from the adapter's list and routes taps on the row to
 * onCountryClicked.
 */
package com.cyderel.bullguardvpn.countries.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.databinding.CountryFlagBinding

class CountryAdapter(
    private val countries: List<Country>,
    private val onCountryClicked: (country: Country) -> Unit
) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val binding = DataBindingUtil.inflate<CountryFlagBinding>(
            LayoutInflater.from(parent.context),
            R.layout.country_item_cell,
            parent,
            false
        )

        return CountryViewHolder(binding)
    }

    override fun getItemCount(): Int = this.countries.size

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Declared inner so bind can read the enclosing adapter's countries list and onCountryClicked
     * callback.
     */
    inner class CountryViewHolder(
        private val binding: CountryFlagBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            val country = countries[position]

            binding.country = country
            // The listener is replaced on every bind, so a recycled row reports the country it
            // currently shows rather than the one it showed before.
            binding.root.setOnClickListener { onCountryClicked(country) }
        }
    }

}
