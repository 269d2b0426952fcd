/*
 * Stand-in for the generated REST client's ApiException: the status, headers and body of a failed call.
 */
package io.swagger.client;

import java.util.List;
import java.util.Map;

public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	int code;
	Map<String, List<String>> responseHeaders;
	String responseBody;

	public ApiException(Throwable cause) {
		super(cause);
	}

	public ApiException(int code, String message, Map<String, List<String>> responseHeaders, String responseBody) {
		super(message);
		this.code = code;
		this.responseHeaders = responseHeaders;
		this.responseBody = responseBody;
	}

	public int getCode() {
		return code;
	}

	public Map<String, List<String>> getResponseHeaders() {
		return responseHeaders;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
