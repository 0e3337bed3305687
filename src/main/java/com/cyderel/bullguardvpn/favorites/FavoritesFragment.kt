/*
 * Lists the user's favorite countries and turns a tap on one into a connection request for the
 * parent ConnectionFragment. onCreateView binds the layout and feeds the repository's favorites
 * stream into the adapter and the empty-list label. onViewCreated then configures the RecyclerView
 * and subscribes to the adapter's selection stream. That stream is debounced, wrapped in a
 * ServerSelector and handed to the parent's connection handler on the main thread. The
 * subscription is disposed in onDestroyView, so each new view subscribes again. The fragment must
 * be hosted inside a ConnectionFragment.
 */
package com.cyderel.bullguardvpn.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.connection.fragments.ConnectionFragment
import com.cyderel.bullguardvpn.connection.servers.ServerSelector
import com.cyderel.bullguardvpn.countries.adapters.FavoriteAdapter
import com.cyderel.bullguardvpn.countries.decorations.DividerDecoration
import com.cyderel.bullguardvpn.countries.repository.CountryRepository
import com.cyderel.bullguardvpn.databinding.AbstractFavoritesBinding
import com.cyderel.bullguardvpn.general.utilities.extensions.observe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

class FavoritesFragment : Fragment() {

    private val countriesRepository: CountryRepository by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: AbstractFavoritesBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_favorites, container, false
        )

        binding.lifecycleOwner = this

        observe(countriesRepository.observeFavorites()) {
            // The list is asserted non-null; an empty list hides nothing in the adapter but turns
            // the "no favorites" label on.
            favoritesAdapter.submitList(it!!) // all favorites
            binding.setShowNoFavoritesLabel(it.isEmpty())
        }

        return binding.root
    }

    /**
     * Lazy, so the cast runs on first use in onViewCreated, after the fragment is attached; a
     * parent of another type throws ClassCastException there.
     */
    private val delegate: ConnectionFragment by lazy {
        parentFragment as ConnectionFragment
    }

    private val favoritesAdapter = FavoriteAdapter { element ->
        countriesRepository.toggleFavorite(element)
    }

    /**
     * Starts as an already-disposed placeholder, so onDestroyView can dispose it even if no
     * subscription was made.
     */
    private var disposable: Disposable = Disposables.disposed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        observeFavorites()
    }

    private fun setupRecyclerView() {
        with(requireView()) {
            val recyclerView = findViewById<RecyclerView>(R.id.favoritesRecycler)
            recyclerView.addItemDecoration(
                DividerDecoration(
                    ContextCompat.getDrawable(requireContext(), R.drawable.favorites_divider)!!
                )
            )
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = favoritesAdapter
        }
    }

    private fun observeFavorites() {
        // Only the last tap in a burst passes: taps at 0 ms and 200 ms emit just the second one,
        // at 500 ms. Debounce emits off the main thread, hence observeOn before the handler.
        disposable = favoritesAdapter.getCountrySelectionStream()
            .debounce(300, TimeUnit.MILLISECONDS)
            .map { country -> ServerSelector(country, "FAVORITES LIST") }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(delegate.createConnectionHandler())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.dispose()
    }
}
