/*
 * Runs the login flow for a screen and reports its outcome through LiveData. login subscribes to
 * the controller's chain and logs when it starts and when it succeeds. It then posts either
 * Authenticated or an AuthenticationFailure that carries a message mapped from the error. The
 * subscription is kept so it can be disposed when the ViewModel is cleared.
 */
package com.cyderel.bullguardvpn.authentication.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bugsnag.android.BreadcrumbType
import com.cyderel.bullguardvpn.authentication.controller.AuthenticationController
import com.cyderel.bullguardvpn.authentication.models.AuthenticationResult
import com.cyderel.bullguardvpn.authentication.models.AuthenticationFailure
import com.cyderel.bullguardvpn.authentication.models.Authenticated
import com.cyderel.bullguardvpn.authentication.utilities.errors.ErrorMessageMapper
import com.cyderel.bullguardvpn.authentication.utilities.validation.SignUpValidator
import com.cyderel.bullguardvpn.general.components.Logger
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy

internal class LoginViewModel(
        private val logger: Logger,
        private val authenticationController: AuthenticationController
) : ViewModel() {

    /**
     * Starts out already disposed, so onCleared works even if login was never called.
     */
    private var loginDisposable: Disposable = Disposables.disposed()
    /**
     * Only this class writes results; observers read them through the read-only state.
     */
    private val loginState = MutableLiveData<AuthenticationResult>()
    val state: LiveData<AuthenticationResult>
        get() {
            return loginState
        }


    fun login(context: Context, email: String, password: String){
        loginDisposable = authenticationController.login(email, password)
                .doOnSubscribe {
                    logger.logMessage("Performing login")
                }
                .doOnComplete {
                    logger.logMessage("Login was successful")
                }
                .subscribeBy({ error ->
                    val message = ErrorMessageMapper.messageFor(context, error)
                    // The mapped message is used both for the error breadcrumb and for the text
                    // shown with the failure.
                    logger.logMessage(message, BreadcrumbType.ERROR)
                    // postValue lets the result be set from whatever thread the chain finishes on.
                    loginState.postValue(AuthenticationFailure(message))
                }, {
                    loginState.postValue(Authenticated)
                })

    }

    /**
     * True only when the password is short and the email is valid. For example, "abc" with a
     * well-formed email gives true, while a password of 8 or more characters, or an invalid email,
     * gives false.
     */
    fun isPasswordTooWeak(email: String, password: String) =
            password.length < 8 && SignUpValidator.isValidEmail(email)

    override fun onCleared() {
        super.onCleared()
        // Disposes only the latest login subscription, so its result is no longer posted after the
        // ViewModel is cleared.
        loginDisposable.dispose()
    }


}
