/*
 * Stand-in for the generated client of the product log adaptor: POST /product/log.
 */
package io.swagger.client.api;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;

import mb.fw.net.model.MciHistoryLog;

public class ProductLoggingRestControllerApi {

	ApiClient apiClient = new ApiClient();

	public ApiClient getApiClient() {
		return apiClient;
	}

	public void logInsertUsingPOST(MciHistoryLog log) throws ApiException {
		apiClient.post("/product/log", log, null);
	}
}
