package com.cyderel.bullguardvpn.authentication.models

/**
 * Outcome of a log-in or sign-up: AuthenticationFailure carries the error message to show,
 * Authenticated means the user is authenticated.
 */
sealed class AuthenticationResult

class AuthenticationFailure(val message: String) : AuthenticationResult()

object Authenticated : AuthenticationResult()
