package com.galsanix.vividruntime.launcher.extension;

/**
 * The listener MyHttp gives its HttpClient when the engine creates it with a request pointer.
 */
public final class HttpListener {

	HttpListener(MyHttp http) {
	}
}
