/*
 * Shows favorite countries in a RecyclerView whose items come from ListAdapter, which diffs each
 * submitted list with CountryDiffCallback. Binding a row gives it its country, the shared
 * PublishSubject as its favoriteListener, and a FavoriteView whose state follows
 * country.isFavorite. A tap on that view calls onFavoriteClicked with the row's country. Anything
 * the layout emits through favoriteListener reaches subscribers of getCountrySelectionStream.
 */
package com.cyderel.bullguardvpn.countries.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.connection.views.FavoriteView
import com.cyderel.bullguardvpn.countries.adapters2.CountryDiffCallback
import com.cyderel.bullguardvpn.countries.entities.Country
import com.cyderel.bullguardvpn.databinding.FavoriteCountryBinding

class FavoriteAdapter(
    private val onFavoriteClicked: (country: Country) -> Unit
) : ListAdapter<Country, FavoriteAdapter.FavoriteViewHolder>(
    CountryDiffCallback()
) {
    /**
     * One subject is shared by all rows, and a PublishSubject delivers only items emitted after a
     * subscriber joins, so earlier selections are not replayed.
     */
    private val countrySelectionSubject: PublishSubject<Country> = PublishSubject.create()

    /**
     * The subject is returned typed as Observable, so callers only see it as a stream.
     */
    fun getCountrySelectionStream(): Observable<Country> {
        return countrySelectionSubject
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val binding = DataBindingUtil.inflate<FavoriteCountryBinding>(
            LayoutInflater.from(parent.context),
            R.layout.favourable_item_cell,
            parent,
            false
        )

        return FavoriteViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class FavoriteViewHolder(
        private val binding: FavoriteCountryBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            // getItem reads from the list most recently submitted to the ListAdapter, not from a
            // field of this class.
            val country = getItem(position)

            binding.country = country
            binding.favoriteListener = countrySelectionSubject

            val favoriteView =
                binding.root.findViewById<FavoriteView>(R.id.favoriteView)

            // animateFavorite installs a new click listener on each bind, which keeps a recycled
            // row's favorite state and callback tied to its current country.
            favoriteView.animateFavorite(country.isFavorite) { onFavoriteClicked(country) }
        }
    }
}
