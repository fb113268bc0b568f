/*
 * Stand-in for Google Play Services' pending result. The work is done when the call is made, so
 * the result is handed at once, to await() or to the callback, on the calling thread.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
