/*
 * Turns any Throwable raised during authentication into a localized message. messageFor picks a
 * string resource from the error's type or its HTTP status code, then resolves that resource with
 * the given context.
 */
package com.cyderel.bullguardvpn.authentication.utilities.errors

import android.content.Context
import com.cyderel.bullguardvpn.R
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

object ErrorMessageMapper {

    fun messageFor(context: Context, exception: Throwable): String =
        exception.let {
            // Branches are tried from top to bottom, so a ValidationException always keeps its own
            // resource. For example, an HttpException with code 409 gets the email-taken message,
            // while code 500 falls through to the general error.
            when {
                it is ValidationException -> it.messageResId
                isBadRequest(it) -> R.string.authentication_invalid_form_error
                isUnauthorized(it) -> R.string.login_invalid_credentials_error
                isConflict(it) -> R.string.authentication_email_already_taken_exists_error
                isUnknownHost(it) -> R.string.authentication_no_internet_connection_error
                isTimeout(it) -> R.string.authentication_timeout_error
                else -> R.string.all_general_exception_error
            }
        }.let { context.getString(it) }

    private fun isUnauthorized(e: Throwable) = e is HttpException && e.code() == 401

    private fun isBadRequest(e: Throwable) = e is HttpException && e.code() == 400

    private fun isConflict(e: Throwable) = e is HttpException && e.code() == 409

    private fun isUnknownHost(e: Throwable) = e is UnknownHostException

    /**
     * A refused connection gets the timeout message, not the no-internet message.
     */
    private fun isTimeout(e: Throwable) =
        e is TimeoutException || e is SocketTimeoutException || e is ConnectException
}
