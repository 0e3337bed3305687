/*
 * Checks the sign-up form rules of SignUpValidator and the message ErrorMessageMapper gives each
 * kind of failure. The rule cases show which rule is reported when several are broken, and the
 * limits on email length and password length. The mapping cases cover HTTP codes, network
 * exceptions and an unknown exception.
 */
package com.cyderel.bullguardvpn.authentication

import com.cyderel.bullguardvpn.AppTest
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.utilities.errors.ErrorMessageMapper
import com.cyderel.bullguardvpn.authentication.utilities.errors.ValidationException
import com.cyderel.bullguardvpn.authentication.utilities.validation.SignUpValidator
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/** The form rules of SignUpValidator and the messages ErrorMessageMapper gives each failure. */
class AuthenticationRulesTest : AppTest() {

    /**
     * Gives the message resource of the first broken rule, or null when validation reports no
     * failure; confirmed defaults to the password.
     */
    private fun rule(email: String, password: String, confirmed: String = password) =
        (SignUpValidator.validate(email, password, confirmed).blockingGet() as ValidationException?)?.messageResId

    @Test
    fun validatorReportsTheFirstBrokenRule() {
        assertEquals(null, rule("a.b+c_d%e-f@mail-1.example.co", "12345678"))
        // The email is at fault here, as are the short password and the mismatch, and only the
        // email is reported, so its rule is checked first.
        assertEquals(R.string.authentication_invalid_email_error, rule("ann@example", "1234567", "x"))
        assertEquals(R.string.authentication_invalid_email_error, rule("ann@@example.com", "12345678"))
        // 117 letters plus the 12 characters of "@example.com" make 129 and are rejected, while
        // 116 make 128 and pass, so 128 is the longest email accepted.
        assertEquals(R.string.authentication_invalid_email_error, rule("a".repeat(117) + "@example.com", "12345678"))
        assertEquals(null, rule("a".repeat(116) + "@example.com", "12345678"))
        // Seven digits fail while eight pass, so passwords need at least eight characters; the
        // length is reported before the mismatch.
        assertEquals(R.string.signup_invalid_password_error, rule("ann@example.com", "1234567", "x"))
        assertEquals(R.string.signup_passwords_do_not_match_error, rule("ann@example.com", "12345678", "12345679"))
        // The email and password are identical and both rules above hold, so the identical rule is
        // the one reported.
        assertEquals(R.string.signup_email_and_password_cannot_be_identical_error, rule("ann@example.com", "ann@example.com"))
    }

    @Test
    fun failuresMapToTheirMessages() {
        val context = RuntimeEnvironment.getApplication()
        // Builds an HttpException with the given code and an empty body.
        fun http(code: Int) = HttpException(Response.error<Any>(code, ResponseBody.create(null, "")))
        // ConnectException and TimeoutException map to the same timeout message as
        // SocketTimeoutException; 500 and an unknown exception both map to the general message.
        mapOf(
            ValidationException(R.string.signup_invalid_password_error) to R.string.signup_invalid_password_error,
            http(400) to R.string.authentication_invalid_form_error,
            http(401) to R.string.login_invalid_credentials_error,
            http(409) to R.string.authentication_email_already_taken_exists_error,
            http(500) to R.string.all_general_exception_error,
            UnknownHostException() to R.string.authentication_no_internet_connection_error,
            SocketTimeoutException() to R.string.authentication_timeout_error,
            ConnectException() to R.string.authentication_timeout_error,
            TimeoutException() to R.string.authentication_timeout_error,
            IllegalStateException() to R.string.all_general_exception_error
        ).forEach { (error, message) -> assertEquals(context.getString(message), ErrorMessageMapper.messageFor(context, error)) }
    }
}
