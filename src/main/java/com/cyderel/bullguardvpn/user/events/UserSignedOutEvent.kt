/*
 * An empty marker class that UserEventSubscriber handles by clearing stored user state.
 */
package com.cyderel.bullguardvpn.user.events

class UserSignedOutEvent
