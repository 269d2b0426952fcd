/*
 * Stand-in for the generated REST client's ApiClient: posts JSON over okhttp 2 to basePath + path
 * and reads the JSON answer.
 */
package io.swagger.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ApiClient {

	static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	String basePath = "http://localhost:8080";
	OkHttpClient httpClient = new OkHttpClient();
	ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public String getBasePath() {
		return basePath;
	}

	public ApiClient setBasePath(String basePath) {
		this.basePath = basePath;
		return this;
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	public <T> T post(String path, Object body, Class<T> returnType) throws ApiException {
		try {
			Request request = new Request.Builder().url(basePath + path)
					.post(RequestBody.create(JSON, mapper.writeValueAsBytes(body))).build();
			Response response = httpClient.newCall(request).execute();
			String text = response.body().string();
			if (!response.isSuccessful()) {
				throw new ApiException(response.code(), response.message(), response.headers().toMultimap(), text);
			}
			return returnType == null || text.isEmpty() ? null : mapper.readValue(text, returnType);
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}
}
