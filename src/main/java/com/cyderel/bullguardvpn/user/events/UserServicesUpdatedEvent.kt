/*
 * An empty marker class used as an event type that carries no data.
 */
package com.cyderel.bullguardvpn.user.events

class UserServicesUpdatedEvent
