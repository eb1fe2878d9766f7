/*
 * Stand-in for Google+ sign-in, which no registry here serves; the service is not rebuilt. The
 * current person is the local player, whose picture ships beside the Person class.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope();
	public static final People PeopleApi = new People();

	public static class People {
		/** The signed-in local player, or null when the client is not connected. */
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected()
					? new Person("Local Player", Person.class.getResource("profile.png").toString()) : null;
		}
	}
}
