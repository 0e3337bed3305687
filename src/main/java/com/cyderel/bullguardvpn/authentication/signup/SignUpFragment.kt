/*
 * Runs the sign-up screen. It shows a form, builds the legal-agreement text, sends the entered
 * email and passwords to the view model, and reacts to the sign-up state the view model publishes.
 * Submitting fades the form out, locks the inputs and starts the loader. A failure state shows its
 * message and brings the form back. Any other state clears the back stack and opens the connection
 * screen. The observer is registered in onAttach, before the view exists, but handleAuthState
 * calls requireView, so a state must only reach it while the view is present.
 */
package com.cyderel.bullguardvpn.authentication.signup

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.login.fragments.LoginFragment
import com.cyderel.bullguardvpn.authentication.models.AuthenticationResult
import com.cyderel.bullguardvpn.authentication.models.AuthenticationFailure
import com.cyderel.bullguardvpn.authentication.signup.viewmodel.SignUpViewModel
import com.cyderel.bullguardvpn.authentication.views.AuthenticationView
import com.cyderel.bullguardvpn.connection.fragments.ConnectionFragment
import com.cyderel.bullguardvpn.general.activities.MainActivity
import com.cyderel.bullguardvpn.general.components.Logger
import com.cyderel.bullguardvpn.general.utilities.extensions.fadeInViews
import com.cyderel.bullguardvpn.general.utilities.extensions.fadeOutViews
import com.cyderel.bullguardvpn.general.utilities.extensions.getSpanRange
import com.cyderel.bullguardvpn.general.utilities.extensions.hideKeyboard
import com.cyderel.bullguardvpn.general.utilities.extensions.observe
import com.cyderel.bullguardvpn.general.utilities.extensions.openUrl
import com.cyderel.bullguardvpn.general.utilities.extensions.replaceFragmentFaded
import com.cyderel.bullguardvpn.general.utilities.extensions.showFragment
import com.cyderel.bullguardvpn.general.utilities.extensions.showKeyboard

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignUpFragment : Fragment() {

    /**
     * Resolved lazily through Koin on first use. It is used here only to log navigation between
     * screens.
     */
    private val logger by inject<Logger>()
    /**
     * Koin supplies this view model scoped to the fragment, so the same instance stays across view
     * recreation while the fragment lives.
     */
    private val viewModel by viewModel<SignUpViewModel>()

    /**
     * [Fragment] LifeCycle.
     * **********************************************************************
     */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The non-null assertion makes a null state throw instead of being ignored.
        observe(viewModel.signUpState) {
            handleAuthState(it!!)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wiring happens here, not in onCreateView, because every init step looks views up through
        // requireView.
        initViews()
    }

    /**
     * Init.
     * **********************************************************************
     */

    private fun initViews() {
        bindClickListeners()
        setupLegalText()
    }

    private fun bindClickListeners() {
        // Only the privacy-policy part of this label is a ClickableSpan. Taps anywhere else on the
        // label, including the terms-of-service words, fall through to this listener and open the
        // terms URL.
        requireView().findViewById<TextView>(R.id.legalAgreementLabel).setOnClickListener {
            // A tap on the span leaves it selected (LinkMovementMethod) and is the span's alone.
            if ((it as TextView).hasSelection()) return@setOnClickListener
            openUrl(
                context,
                getString(R.string.all_terms_of_service_url)
            )
        }
        // Closing pops the host activity's back stack, returning to whatever screen opened
        // sign-up.
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            signUp()
        }
        requireView().findViewById<TextView>(R.id.alreadyHaveAnAccountLabel).setOnClickListener {
            logger.logNavigation("Sign up", "Login")
            // Login is shown without the slide animation, through the shared showFragment helper.
            showFragment(
                context,
                LoginFragment(),
                slideAnimation = false
            )
        }
    }

    private fun setupLegalText() {
        val privacyPolicyLabel = getString(R.string.privacy_policy)
        val termsOfServiceLabel = getString(R.string.all_terms_of_service_label)
        // Without LinkMovementMethod the TextView does not dispatch taps to ClickableSpan.onClick,
        // so the privacy-policy link would do nothing.
        requireView().findViewById<TextView>(R.id.legalAgreementLabel).movementMethod =
            LinkMovementMethod.getInstance()

        requireView().findViewById<TextView>(R.id.legalAgreementLabel).text =
            SpannableString.valueOf(getString(R.string.sign_up_legal_agreement_label, termsOfServiceLabel, privacyPolicyLabel)).apply {
                val color = ContextCompat.getColor(requireContext(), R.color.darkBlue)

                // The terms label only gets a colour here. Its click behaviour comes from the
                // label's own listener.
                getSpanRange(termsOfServiceLabel).apply {
                    setSpan(
                        ForegroundColorSpan(color),
                        this.first,
                        this.last,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                getSpanRange(privacyPolicyLabel).apply {
                    setSpan(
                        object : ClickableSpan() {
                            // This override does not call super, so the span keeps no default link
                            // styling, such as the underline. It only takes the dark-blue colour.
                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = color
                            }

                            override fun onClick(view: View) {
                                openUrl(
                                    context,
                                    getString(R.string.all_privacy_policy_url)
                                )
                            }
                        },
                        this.first,
                        this.last,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
    }

    /**
     * Logic.
     * **********************************************************************
     */

    /**
     * Handles the sign up state published by the view model.
     */
    private fun handleAuthState(authenticationResult: AuthenticationResult) {
        // An AuthenticationFailure result shows its message on the loader, then animates the form
        // back and re-enables input. Every other result goes to the connection screen.
        if (authenticationResult is AuthenticationFailure) {
            // Everything inside this lambda is handed to AuthenticationView along with the
            // failure's message.
            requireView().findViewById<AuthenticationView>(R.id.loader).showErrorMessage(authenticationResult.message) {
                // getViews returns an empty array when the fragment is not visible, so in that
                // case nothing is faded back in.
                getViews().fadeInViews({
                    setInputsEnabled(true)
                }, {
                    // view is read null-safely because the fragment's view may be gone by the time
                    // this callback runs.
                    view?.findViewById<EditText>(R.id.emailInput)?.let {
                        it.showKeyboard()
                    }
                })
            }

        } else {
            navigateToConnection()
        }
    }

    /**
     * Passes the entered data to the view model for registration.
     */
    private fun signUp() {
        // The field values are passed as raw text, untrimmed. Context is passed along with them to
        // the view model.
        viewModel.signUp(
            requireContext(),
            requireView().findViewById<EditText>(R.id.emailInput).text.toString(),
            requireView().findViewById<EditText>(R.id.passwordInput).text.toString(),
            requireView().findViewById<EditText>(R.id.passwordConfirmInput).text.toString()
        )
        // The form fades out while the loader takes its place. It is the same view set that the
        // failure path fades back in.
        getViews().fadeOutViews()
        activity?.hideKeyboard()

        // Inputs stay locked until a state arrives. The shown code unlocks them only in the
        // AuthenticationFailure path of handleAuthState.
        setInputsEnabled(false)

        // A null-safe lookup: if the view is gone, no loader is started.
        view?.findViewById<AuthenticationView>(R.id.loader)?.startLoading()
    }

    /**
     * Routing.
     * **********************************************************************
     */

    private fun navigateToConnection() {
        // The host context is cast straight to MainActivity. Any other host throws
        // ClassCastException here.
        val mainActivity = this@SignUpFragment.context as MainActivity

        logger.logNavigation("Sign up", "Connection")

        // The whole back stack is cleared before the content is replaced with the connection
        // screen, so Back cannot return to the screens that led to sign-up.
        mainActivity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The connection screen replaces the current content with a fade, using the activity's
        // fragment manager.
        replaceFragmentFaded(mainActivity, ConnectionFragment())
    }

    /**
     * Utility.
     * **********************************************************************
     */

    private fun setInputsEnabled(enabled: Boolean) {
        // Both focus flags are toggled, so the field can take focus neither by touch nor by
        // keyboard navigation while locked.
        view?.findViewById<EditText>(R.id.emailInput)?.isFocusableInTouchMode = enabled
        view?.findViewById<EditText>(R.id.emailInput)?.isFocusable = enabled

        view?.findViewById<EditText>(R.id.passwordInput)?.isFocusableInTouchMode = enabled
        view?.findViewById<EditText>(R.id.passwordInput)?.isFocusable = enabled

        view?.findViewById<EditText>(R.id.passwordConfirmInput)?.isFocusableInTouchMode = enabled
        view?.findViewById<EditText>(R.id.passwordConfirmInput)?.isFocusable = enabled

        // The click listeners stay attached. Clearing isClickable is what stops taps from reaching
        // them until the inputs are re-enabled.
        view?.findViewById<Button>(R.id.signUpButton)?.isClickable = enabled
        view?.findViewById<TextView>(R.id.alreadyHaveAnAccountLabel)?.isClickable = enabled
        view?.findViewById<TextView>(R.id.legalAgreementLabel)?.isClickable = enabled
    }

    private fun getViews(): Array<View> {
        // isVisible requires the fragment to be added and not hidden, with its view attached and
        // shown. Otherwise the empty array turns the fade calls into no-ops.
        return if (isVisible) {
            arrayOf(
                requireView().findViewById(R.id.close),
                requireView().findViewById(R.id.emailInput),
                requireView().findViewById(R.id.signUpButton),
                requireView().findViewById(R.id.passwordInput),
                requireView().findViewById(R.id.signUpDescription),
                requireView().findViewById(R.id.legalAgreementLabel),
                requireView().findViewById(R.id.passwordConfirmInput),
                requireView().findViewById(R.id.alreadyHaveAnAccountLabel)
            )
        } else {
            arrayOf()
        }
    }
}
