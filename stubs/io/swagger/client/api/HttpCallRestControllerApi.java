/*
 * Stand-in for the generated client of the HTTP call adaptor: POST /call/http.
 */
package io.swagger.client.api;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;

import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;

public class HttpCallRestControllerApi {

	ApiClient apiClient = new ApiClient();

	public ApiClient getApiClient() {
		return apiClient;
	}

	public TCPResponse httpCallUsingPOST(TCPRequest request) throws ApiException {
		return apiClient.post("/call/http", request, TCPResponse.class);
	}
}
