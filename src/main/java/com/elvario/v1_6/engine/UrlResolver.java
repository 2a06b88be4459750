/*
 * Builds URLs by appending a relative path to one of three prefixes (base, local or remote), all
 * of which start as the host's base URL. A malformed result is swallowed, and the caller gets
 * null.
 */
package com.elvario.v1_6.engine;

import java.net.URL;

public final class UrlResolver {

	private String localUrl;
	private String remoteUrl;
	private String baseUrl;

	public UrlResolver(GameEngine host) {
		String url = host.getBaseUrl().toString();
		baseUrl = url;
		localUrl = url;
		remoteUrl = url;
	}

	public final URL resolveLocal(String url) {
		URL out = null;
		try {
			// Plain string concatenation: a prefix without a trailing slash is joined directly
			// onto the path.
			out = new URL(localUrl + url);
		} catch (Exception ex) {
		}
		return out;
	}

	public final URL resolveRemote(String url) {
		URL out = null;
		try {
			out = new URL(remoteUrl + url);
		} catch (Exception ex) {
		}
		return out;
	}

	public final void setLocalUrl(String url) {
		localUrl = url;
	}

	public final void setRemoteUrl(String url) {
		remoteUrl = url;
	}

	public final void setBaseUrl(String url) {
		baseUrl = url;
	}

	public final URL resolveBase(String url) {
		URL out = null;
		try {
			out = new URL(baseUrl + url);
		} catch (Exception ex) {
		}
		return out;
	}
}
