/*
 * Carries the string resource of a failed input check for ErrorMessageMapper to resolve.
 */
package com.cyderel.bullguardvpn.authentication.utilities.errors

class ValidationException(val messageResId: Int) : RuntimeException()
