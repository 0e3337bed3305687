/*
 * Runs a sign-up request and publishes its outcome for the screen to observe. signUp asks
 * AuthenticationController to register and logs when the request starts and when it succeeds. The
 * subscription is stored so that onCleared can dispose it. An error is turned into readable text
 * by ErrorMessageMapper and posted as AuthenticationFailure, while completion posts Authenticated.
 */
package com.cyderel.bullguardvpn.authentication.signup.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import com.bugsnag.android.BreadcrumbType
import com.cyderel.bullguardvpn.authentication.controller.AuthenticationController
import com.cyderel.bullguardvpn.authentication.models.AuthenticationResult
import com.cyderel.bullguardvpn.authentication.models.AuthenticationFailure
import com.cyderel.bullguardvpn.authentication.models.Authenticated
import com.cyderel.bullguardvpn.authentication.utilities.errors.ErrorMessageMapper
import com.cyderel.bullguardvpn.general.components.Logger

internal class SignUpViewModel(
    private val logger: Logger,
    private val authenticationController: AuthenticationController
) : ViewModel() {

    /**
     * Kept private so only this class writes results, and observers read them through signUpState.
     */
    private val mutableSignUpState = MutableLiveData<AuthenticationResult>()
    val signUpState: LiveData<AuthenticationResult>
        get() = mutableSignUpState

    /**
     * Starts out already disposed, so onCleared can call dispose even if no sign-up has run.
     */
    private var disposable = Disposables.disposed()

    override fun onCleared() {
        super.onCleared()

        disposable.dispose()
    }

    fun signUp(context: Context, email: String, password: String, confirmedPassword: String) {
        val completable = authenticationController.register(email, password, confirmedPassword)
            .doOnSubscribe {
                logger.logMessage("Performing sing up")
            }
            .doOnComplete {
                logger.logMessage("Sign up was successful")
            }
        // postValue can be called from any thread, and this code sets no scheduler for the
        // controller's Completable.
        disposable = completable.subscribeBy(
            onError = {
                val message = ErrorMessageMapper.messageFor(context, it)
                logger.logMessage(message, BreadcrumbType.ERROR)
                mutableSignUpState.postValue(AuthenticationFailure(message))
            },
            onComplete = {
                mutableSignUpState.postValue(Authenticated)
            }
        )
    }
}
