/*
 * Posts each TCPRequest as JSON to businessUrl and returns the TCPResponse the business system
 * sends back. An ApiException becomes a locally built response that keeps the request's interface
 * and transaction ids. businessUrl is bound from the network.adaptor.call.http properties through
 * its setter. call relies on start having already set that URL as the client's base path and
 * applied the timeouts.
 */
package mb.fw.net.call.http;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.HttpClientUtils;
import mb.fw.net.product.et.CommonResultCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "network.adaptor.call.http", ignoreUnknownFields = true)
public class HttpCallNetworkAdaptor implements NetworkAdaptor {

	private static final Logger log = LoggerFactory.getLogger(HttpCallNetworkAdaptor.class);

	/** 업무 시스템 URL (TCPRequest JSON 을 POST 한다) */
	String businessUrl;

	/** 업무 시스템 호출 클라이언트 */
	ApiClient apiClient = new ApiClient();

	@Override
	public void start() {
		apiClient.setBasePath(businessUrl);
		// Gives the OkHttp client a 10-second connect timeout and 60-second read and write
		// timeouts, so a stalled business call is cut off instead of holding the request thread.
		HttpClientUtils.sslBasicAuthConfigProduct(apiClient.getHttpClient());
		log.info("business url : " + businessUrl);
	}

	@Override
	public void stop() {
	}

	/**
	 * 업무 시스템을 호출하여 그 응답을 돌려준다. 호출 실패 시 E104 응답.
	 */
	public TCPResponse call(TCPRequest request) {
		try {
			// The empty path resolves against the base path set in start, so the POST goes to
			// businessUrl itself.
			return apiClient.post("", request, TCPResponse.class);
		} catch (ApiException e) {
			log.error("business call fail [" + request.getLnk_interface_id() + " , " + request.getLnk_transaction_id() + "] : " + e.getMessage());
			TCPResponse response = new TCPResponse();
			response.setLnk_interface_id(request.getLnk_interface_id());
			response.setLnk_transaction_id(request.getLnk_transaction_id());
			response.setLnk_result_cd(CommonResultCode.LNK_E104.getCode());
			response.setLnk_result_msg(CommonResultCode.LNK_E104.getMessage() + ",throw : " + e.getMessage());
			// The 17-digit yyyyMMddHHmmssSSS stamp marks when the failure response was built.
			response.setLnk_result_dt(DateUtils.today17());
			return response;
		}
	}

	public String getBusinessUrl() {
		return businessUrl;
	}

	public void setBusinessUrl(final String businessUrl) {
		this.businessUrl = businessUrl;
	}
}
