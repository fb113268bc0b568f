/*
 * Stand-in for a Google sign-in scope, named for GoogleApiClient.Builder.addScope.
 */
package com.google.android.gms.common.api;

public final class Scope {
	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri;
	}
}
