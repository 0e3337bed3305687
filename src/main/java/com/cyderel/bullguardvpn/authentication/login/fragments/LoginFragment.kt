/*
 * Runs a login screen. It reads the email and password from its layout and asks the view model
 * whether the password is too weak; if so it shows a reset dialog, otherwise it starts a login,
 * shows a loader, fades out the inputs and locks them. Results come back through the view model's
 * state, which is observed from onCreateView. A failure shows the error message and then restores
 * the inputs, while any other result clears the back stack and opens the connection screen.
 */
package com.cyderel.bullguardvpn.authentication.login.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cyderel.bullguardvpn.R.id as ViewIds
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.viewmodel.LoginViewModel
import com.cyderel.bullguardvpn.authentication.models.AuthenticationResult
import com.cyderel.bullguardvpn.authentication.models.AuthenticationFailure
import com.cyderel.bullguardvpn.authentication.views.AuthenticationView
import com.cyderel.bullguardvpn.connection.fragments.ConnectionFragment
import com.cyderel.bullguardvpn.general.activities.MainActivity
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.general.utilities.TrackingUrls
import com.cyderel.bullguardvpn.general.utilities.extensions.fadeInViews
import com.cyderel.bullguardvpn.general.utilities.extensions.fadeOutViews
import com.cyderel.bullguardvpn.general.utilities.extensions.hideKeyboard
import com.cyderel.bullguardvpn.general.utilities.extensions.observe
import com.cyderel.bullguardvpn.general.utilities.extensions.openUrl
import com.cyderel.bullguardvpn.general.utilities.extensions.replaceFragmentFaded
import com.cyderel.bullguardvpn.general.utilities.extensions.showKeyboard
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginFragment : Fragment() {

    private val viewModel: LoginViewModel by viewModel()
    private val logger: Logger by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The observer is registered before the view is inflated. Each state value must be
        // non-null, since it is unwrapped with !! before it is handled.
        observe(viewModel.state) {
            handleLoginResult(it!!)
        }

        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached here and not in onCreateView because they find their views
        // through requireView, which throws until the view exists.
        setupListeners()
    }

    /**
     * Returns an empty array while the fragment is not visible, so nothing is passed to the fade
     * helpers. The password field goes in through its TextInputLayout container, while the email
     * field is listed directly.
     */
    private fun collectInteractiveViews(): Array<View> = if (isVisible) {
        arrayOf(
            requireView().findViewById<ImageView>(ViewIds.close),
            requireView().findViewById<EditText>(ViewIds.emailInput),
            requireView().findViewById<Button>(ViewIds.loginButton),
            requireView().findViewById<TextView>(ViewIds.forgotPassword),
            requireView().findViewById<TextView>(ViewIds.loginDescription),
            requireView().findViewById<TextView>(ViewIds.termsOfServiceLabel),
            requireView().findViewById<TextInputLayout>(ViewIds.passwordInputContainer)
        )
    } else {
        arrayOf()
    }

    private fun setupListeners() {
        requireView().findViewById<Button>(ViewIds.loginButton).setOnClickListener { attemptLogin() }
        requireView().findViewById<ImageView>(ViewIds.close).setOnClickListener {
            // Pops the activity's back stack one step, returning to whatever was shown before this
            // screen.
            activity?.supportFragmentManager?.popBackStack()
        }

        requireView().findViewById<TextView>(ViewIds.termsOfServiceLabel).setOnClickListener {
            openUrl(context, getString(R.string.all_terms_of_service_url))
        }

        requireView().findViewById<TextView>(ViewIds.forgotPassword).setOnClickListener {
            // Builds its link from the app_locale string through TrackingUrls, the same link the
            // weak-password dialog opens.
            openUrl(context, TrackingUrls.getBuyTrackingUrl(getString(R.string.app_locale)))
        }
    }

    private fun handleLoginResult(result: AuthenticationResult) {
        // Any result that is not an AuthenticationFailure counts as a success and leads to the
        // connection screen.
        if (result is AuthenticationFailure) {
            requireView().findViewById<AuthenticationView>(ViewIds.loader)
                .showErrorMessage(result.message) {
                    // Two callbacks go to the fade-in. One re-enables the inputs that login()
                    // locked, and the other puts the keyboard on the email field if the view still
                    // exists.
                    collectInteractiveViews().fadeInViews({ setInputsEnabled(true) }, {
                        view?.findViewById<EditText>(ViewIds.emailInput)?.let { it.showKeyboard() }
                    })
                }
        } else {
            navigateToConnection()
        }
    }

    private fun attemptLogin() {
        fun login(email: String, password: String) {
            // The request starts first, and the loader, fade-out, keyboard hiding and locking
            // follow. The inputs stay locked until a failure result unlocks them.
            viewModel.login(requireContext(), email, password)
            view?.findViewById<AuthenticationView>(ViewIds.loader)?.startLoading()
            collectInteractiveViews().fadeOutViews()
            activity?.let { it.hideKeyboard() }
            setInputsEnabled(false)
        }

        val email = requireView().findViewById<EditText>(ViewIds.emailInput).text.toString()
        val password = requireView().findViewById<TextInputEditText>(ViewIds.passwordInput).text.toString()

        // A weak password has to be reset before the login can go on
        if (viewModel.isPasswordTooWeak(email, password)) {
            // This branch has only a reset button and never calls login, so the user has to press
            // login again after resetting.
            AlertDialog.Builder(requireContext(), R.style.DialogTheme)
                .setTitle(R.string.password_too_weak_dialog_title)
                .setMessage(R.string.password_too_weak_dialog_description)
                .setPositiveButton(
                    R.string.password_too_weak_dialog_reset_password_label
                ) { _, _ ->
                    openUrl(context, TrackingUrls.getBuyTrackingUrl(getString(R.string.app_locale)))
                }.show()
        } else {
            login(email, password)
        }
    }

    private fun navigateToConnection() {
        // This assumes the fragment is hosted by MainActivity; any other host makes the cast
        // throw.
        val activity = context as MainActivity
        // Popping with a null name and INCLUSIVE empties the whole back stack, so Back from the
        // connection screen cannot return to login.
        activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        logger.logNavigation("Login", "Connection")
        replaceFragmentFaded(activity, ConnectionFragment())
    }

    /**
     * The text fields are locked by turning off focus, and the button and links by turning off
     * clicks. Each lookup is null-safe, so calls made after the view is gone do nothing.
     */
    private fun setInputsEnabled(isEnabled: Boolean) {
        view?.findViewById<EditText>(ViewIds.emailInput)?.apply {
            isFocusableInTouchMode = isEnabled
            isFocusable = isEnabled
        }
        view?.findViewById<TextInputEditText>(ViewIds.passwordInput)?.apply {
            isFocusableInTouchMode = isEnabled
            isFocusable = isEnabled
        }
        view?.findViewById<Button>(ViewIds.loginButton)?.isClickable = isEnabled
        view?.findViewById<TextView>(ViewIds.forgotPassword)?.isClickable = isEnabled
        view?.findViewById<TextView>(ViewIds.termsOfServiceLabel)?.isClickable = isEnabled
    }
}
