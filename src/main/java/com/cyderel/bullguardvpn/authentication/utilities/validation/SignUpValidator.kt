/*
 * Checks sign-up input before it is sent. validate wraps the checks in a Completable that
 * completes when all of them pass. Otherwise it signals a ValidationException holding the message
 * resource of the first rule that failed.
 */
package com.cyderel.bullguardvpn.authentication.utilities.validation

import io.reactivex.Completable
import com.cyderel.bullguardvpn.R
import com.cyderel.bullguardvpn.authentication.utilities.errors.ValidationException
import java.util.regex.Pattern

object SignUpValidator {

    /**
     * matches() needs the whole address to fit the pattern. That means 1 to 256 allowed
     * characters, then an @, then a label followed by one or more dot-prefixed labels, each
     * starting with a letter or digit.
     */
    private val EMAIL_PATTERN: Pattern = Pattern.compile(
        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]" +
            "{1,256}" +
            "\\@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(" +
            "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
            ")+"
    )

    /**
     * confirmedPassword defaults to password, so a caller with no confirmation field always passes
     * the match check.
     */
    fun validate(
        email: String,
        password: String,
        confirmedPassword: String = password
    ): Completable =
        Completable.fromAction { checkSignUp(email, password, confirmedPassword) }

    private fun checkSignUp(email: String, password: String, confirmedPassword: String) {
        if (!isValidEmail(email)) {
            throw ValidationException(R.string.authentication_invalid_email_error)
        }
        if (!isPasswordLongEnough(password)) {
            throw ValidationException(R.string.signup_invalid_password_error)
        }
        if (!passwordsMatch(password, confirmedPassword)) {
            throw ValidationException(R.string.signup_passwords_do_not_match_error)
        }
        if (!emailDiffersFromPassword(email, password)) {
            throw ValidationException(R.string.signup_email_and_password_cannot_be_identical_error)
        }
    }

    /**
     * The 128-character cap is applied on top of the pattern, so a pattern-matching address of 129
     * characters is still rejected.
     */
    fun isValidEmail(email: String): Boolean =
        EMAIL_PATTERN.matcher(email).matches() && email.length <= 128

    private fun isPasswordLongEnough(password: String): Boolean = password.length >= 8

    private fun passwordsMatch(password: String, confirmedPassword: String): Boolean =
        password == confirmedPassword

    private fun emailDiffersFromPassword(email: String, password: String): Boolean =
        email != password
}
