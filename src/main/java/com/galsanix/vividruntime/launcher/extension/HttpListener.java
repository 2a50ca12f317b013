package com.galsanix.vividruntime.launcher.extension;

/**
 * The listener MyHttp gives its HttpClient when the engine creates it with a request pointer; it
 * ties the client back to its MyHttp.
 */
public final class HttpListener {
	final MyHttp http;

	HttpListener(MyHttp http) {
		this.http = http;
	}
}
