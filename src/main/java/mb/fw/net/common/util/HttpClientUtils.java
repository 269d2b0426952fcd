/*
 * Sets fixed timeouts on an OkHttp client in place: 10 seconds to connect and 60 seconds each for
 * reading and writing.
 */
package mb.fw.net.common.util;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientUtils {

	/** Timeouts for the product's REST calls. */
	public static void sslBasicAuthConfigProduct(OkHttpClient client) {
		client.setConnectTimeout(10, TimeUnit.SECONDS);
		client.setReadTimeout(60, TimeUnit.SECONDS);
		client.setWriteTimeout(60, TimeUnit.SECONDS);
	}
}
