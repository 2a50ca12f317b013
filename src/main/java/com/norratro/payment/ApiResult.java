package com.norratro.payment;

/**
 * The outcome of one payment server call: a status, the HTTP status (0 when no response came), the
 * response body, and the object parsed from it (null unless the call parses one).
 */
public final class ApiResult {

	public enum Status {
		RESULT_OK,
		PARAMETER_ERROR,
		ACCESS_TOKEN_ERROR,
		HTTP_CLIENT_ERROR,
		HTTP_SERVER_ERROR,
		HTTP_OTHER_RESPONSE_CODE,
		NETWORK_NOT_CONNECTED
	}

	private Status status;
	private final int httpStatus;
	private final String data;
	private Object object = null;

	ApiResult(Status status, int httpStatus, String data) {
		this.status = status;
		this.httpStatus = httpStatus;
		this.data = data;
	}

	public final Status getStatus() {
		return status;
	}

	final void setStatus(Status status) {
		this.status = status;
	}

	public final int getHttpStatus() {
		return httpStatus;
	}

	public final String getData() {
		return data;
	}

	public final Object getObject() {
		return object;
	}

	final void setObject(Object object) {
		this.object = object;
	}
}
