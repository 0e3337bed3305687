/*
 * Hosts the shop in a WebView. After the view exists, JavaScript is enabled and a tracking URL
 * built from the app locale and the user's email is loaded. A client then reports pages whose URL
 * marks a confirmation to ShopViewModel. The WebView is destroyed along with the fragment's view.
 */
package com.cyderel.bullguardvpn.shop.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.general.utilities.TrackingUrls
import com.cyderel.bullguardvpn.shop.viewmodels.ShopViewModel
import com.cyderel.bullguardvpn.user.repositories.UserRepository
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Silences the lint warning for enabling JavaScript in setupWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
class ShopFragment : Fragment() {

    private val viewModel by viewModel<ShopViewModel>()
    private val userRepository: UserRepository by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_shop, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupWebView calls requireView, so it can only run once onCreateView has returned a
        // view.
        setupWebView()
    }

    private fun setupWebView() {
        requireView().findViewById<WebView>(R.id.webView).run {

            with(settings) {
                javaScriptEnabled = true
            }

            val locale = getString(R.string.app_locale)
            loadUrl(TrackingUrls.getInstallTrackingUrl(locale, userRepository.getUser().email))

            requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // The check runs each time a page starts loading. Each confirmation page start
                    // triggers a separate services refresh.
                    if (viewModel.isConfirmationUrl(url)) {
                        viewModel.onSubscriptionBought()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is still attached here, so the WebView can be found and released. The ?. calls
        // skip this when either is null.
        view?.findViewById<WebView>(R.id.webView)?.destroy()
    }
}
