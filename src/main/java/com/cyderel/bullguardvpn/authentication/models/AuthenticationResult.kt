package com.cyderel.bullguardvpn.authentication.models

/**
 * Outcome of a log-in or sign-up: AuthenticationSuccess carries the error message to show,
 * LoginLoading means the user is authenticated.
 */
sealed class AuthenticationResult

class AuthenticationSuccess(val value: String) : AuthenticationResult()

object LoginLoading : AuthenticationResult()
