/*
 * Both public entry points wrap the received message in a TCPRequest holding the interface id,
 * transaction id and data, then hand call a Callable that differs only in transport: a generated
 * REST client aimed at callBasePath, or the supplied callback. call logs a RECEIVE entry and
 * invokes the Callable up to callRetry + 1 times until it returns a response. It then picks a
 * result code; only on a 0000 answer is the base64 data decoded, given refTransactionId as its
 * message id and written to the originating channel. A RESULT entry is logged after the outcome is
 * chosen.
 */
package mb.fw.net.service;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.netty.buffer.ByteBuf;
import io.swagger.client.api.HttpCallRestControllerApi;

import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.et.TransferType;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.HttpClientUtils;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.product.logging.ProductLoggingService;
import mb.fw.net.test.fixedlength.FixedlengthTestExtractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Hands a received message to the business side (through the HTTP call adaptor or the JMS
 * callback) and writes its answer back on the channel the message came on, with the message's id.
 */
@Service
public class AsyncService {

	private static final Logger log = LoggerFactory.getLogger(AsyncService.class);

	public void httpCall(ChannelMessage channelMessage, String refTransactionId, String refInterfaceId, String interfaceId,
			String transactionId, String recvMsg, ProductLoggingService service, AdaptorConfigBean bean, String srcOrg, String trgOrg,
			int callRetry, String callBasePath, int callRetrySleepms, FixedlengthTestExtractor extractor, boolean hexMode,
			String groupId, String pattern) {
		// A new client is built on every call, so the base path and the HttpClientUtils
		// configuration of its HTTP client apply to this request alone.
		HttpCallRestControllerApi api = new HttpCallRestControllerApi();
		api.getApiClient().setBasePath(callBasePath);
		HttpClientUtils.sslBasicAuthConfigProduct(api.getApiClient().getHttpClient());
		TCPRequest request = toRequest(interfaceId, transactionId, recvMsg);
		// The lambda defers the POST so call can repeat it on each retry with the same request
		// object.
		call(() -> api.httpCallUsingPOST(request), channelMessage, refTransactionId, refInterfaceId, interfaceId, transactionId, recvMsg,
				service, bean, srcOrg, trgOrg, callRetry, callRetrySleepms, extractor, hexMode, groupId, pattern);
	}

	public void jmsCall(ChannelMessage channelMessage, String refTransactionId, String refInterfaceId, String interfaceId,
			String transactionId, String recvMsg, ProductLoggingService service, AdaptorConfigBean bean, String srcOrg, String trgOrg,
			int callRetry, String callBasePath, NetworkAdaptorCallback networkAdaptorCallback, int callRetrySleepms,
			FixedlengthTestExtractor extractor, boolean hexMode, String groupId, String pattern) {
		TCPRequest request = toRequest(interfaceId, transactionId, recvMsg);
		// Retry and result handling are the same as in httpCall; only the invocation differs.
		call(() -> networkAdaptorCallback.callback(request), channelMessage, refTransactionId, refInterfaceId, interfaceId, transactionId,
				recvMsg, service, bean, srcOrg, trgOrg, callRetry, callRetrySleepms, extractor, hexMode, groupId, pattern);
	}

	TCPRequest toRequest(String interfaceId, String transactionId, String recvMsg) {
		TCPRequest request = new TCPRequest();
		request.setLnk_interface_id(interfaceId);
		request.setLnk_transaction_id(transactionId);
		request.setData(recvMsg);
		return request;
	}

	void call(Callable<TCPResponse> caller, ChannelMessage channelMessage, String refTransactionId, String refInterfaceId,
			String interfaceId, String transactionId, String recvMsg, ProductLoggingService service, AdaptorConfigBean bean,
			String srcOrg, String trgOrg, int callRetry, int callRetrySleepms, FixedlengthTestExtractor extractor, boolean hexMode,
			String groupId, String pattern) {
		service.logging(bean.getAdaptorName(), interfaceId, transactionId, pattern, srcOrg, trgOrg, null, "RECEIVE",
				CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), recvMsg, refInterfaceId, refTransactionId,
				groupId, DateUtils.today17());

		TCPResponse response = null;
		String failure = null;
		// The loop stops at the first non-null response. With callRetry 2 there are at most three
		// attempts (i = 0, 1, 2). A call that returns null without throwing is also tried again.
		for (int i = 0; i <= callRetry && response == null; i++) {
			try {
				response = caller.call();
			} catch (Exception e) {
				// Only the latest exception message is kept; it is appended to the E102 result
				// message if no attempt yields a response.
				failure = e.getMessage();
				log.warn("call fail [" + interfaceId + " , " + transactionId + "] retry " + i + " : " + failure);
				// The sleep follows every failed attempt, including the last. With callRetry 2 and
				// 500 ms, a call that fails throughout spends at least 1.5 s sleeping.
				sleep(callRetrySleepms);
			}
		}

		String resultCd;
		String resultMsg;
		// No response after all attempts gives E102 plus the last exception text; failure stays
		// null if no attempt threw.
		if (response == null) {
			resultCd = CommonResultCode.LNK_E102.getCode();
			resultMsg = CommonResultCode.LNK_E102.getMessage() + ",throw : " + failure;
		} else if (!CommonResultCode.LNK_0000.getCode().equals(response.getLnk_result_cd())) {
			// Any code other than 0000 from the business side is passed through unchanged, and
			// nothing is written back to the channel.
			resultCd = response.getLnk_result_cd();
			resultMsg = response.getLnk_result_msg();
		} else {
			// On success the response data is base64 text, and the decoded bytes become the
			// outbound frame.
			ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(response.getData());
			// The extractor places refTransactionId, encoded as EUC-KR, into the decoded frame at
			// its configured header position before the frame is sent.
			extractor.injectMessageId(writeBuf, refTransactionId.getBytes(Charset.forName("euc-kr")));
			ByteBufUtils.printPretty(TransferType.OUTBOUND, writeBuf, pattern, "SEND_MESSAGE", hexMode, Charset.forName("euc-kr"));
			// awaitUninterruptibly blocks until the write completes, so the RESULT log below is
			// written after the send.
			channelMessage.getChannel().writeAndFlush(writeBuf).awaitUninterruptibly();
			resultCd = CommonResultCode.LNK_0000.getCode();
			resultMsg = CommonResultCode.LNK_0000.getMessage();
		}
		// Both an E102 and a passed-through business error reach the error log here.
		if (!CommonResultCode.LNK_0000.getCode().equals(resultCd)) {
			log.error("call fail [" + interfaceId + " , " + transactionId + "] " + resultCd + " " + resultMsg);
		}
		// The RESULT entry carries the raw base64 response data, or null when no response arrived.
		service.logging(bean.getAdaptorName(), interfaceId, transactionId, pattern, srcOrg, trgOrg, null, "RESULT", resultCd, resultMsg,
				response == null ? null : response.getData(), refInterfaceId, refTransactionId, groupId, DateUtils.today17());
	}

	void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag keeps the interrupt visible to callers; the retry loop
			// itself does not check it.
			Thread.currentThread().interrupt();
		}
	}
}
