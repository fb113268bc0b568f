/*
 * Stand-in for Google Play Services' result of a call.
 */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
