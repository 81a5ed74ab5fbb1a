/*
 * Reports a URL shortening outcome: a URL string, or a failure with no detail.
 */
package com.ralbetec.payment.callback;

public interface ShortenUrlCallback {
	public void success(String url);
	public void error();
}
