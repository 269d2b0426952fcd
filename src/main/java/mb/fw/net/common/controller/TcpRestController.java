/*
 * Implements the TCP adaptors' shared REST endpoints on top of whatever TcpMessageAdaptor the
 * subclass returns from adaptor(). For sync, the message id read from the decoded frame keys two
 * LRU caches on the adaptor: message id to transaction id, and message id to a fresh deque. Both
 * entries are added before sending and removed in finally, always while holding the adaptor's
 * monitor. Every endpoint builds its reply through response(), which copies the request ids and
 * stamps the time and alias.
 */
package mb.fw.net.common.controller;

import io.netty.buffer.ByteBuf;
import io.swagger.annotations.ApiOperation;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import mb.fw.net.common.NetworkAdaptorAPI;
import mb.fw.net.common.TcpMessageAdaptor;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;
import mb.fw.net.common.message.TCPResponse;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.StringUtils;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.test.fixedlength.FixedlengthTestExtractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The REST entry of a TCP adaptor: send over the kept connection, request over a new connection,
 * and sync, a send over the kept connection whose answer the receive task hands over by message id.
 */
public abstract class TcpRestController implements NetworkAdaptorAPI {

	private static final Logger log = LoggerFactory.getLogger(TcpRestController.class);

	/**
	 * Only sync uses this, to find the message id in the decoded frame, whichever adaptor the
	 * subclass supplies.
	 */
	@Autowired
	FixedlengthTestExtractor extractor;

	/**
	 * Every endpoint and response() call this for the send and request operations, the alias, the
	 * caches and the wait timeout.
	 */
	protected abstract TcpMessageAdaptor adaptor();

	@Override
	@ApiOperation(value = "전문 송신")
	@PostMapping(path = "/send", produces = "application/json", consumes = "application/json")
	public TCPRequestAck send(@RequestBody TCPRequest request) {
		log.info("SendMessageRequest in {}", request);
		// The ack carries only the result code and message of the adaptor's send; no answer bytes
		// come back on this endpoint.
		CommonResultCode resultCode = adaptor().send(request);
		TCPRequestAck ack = new TCPRequestAck();
		ack.setLnk_interface_id(request.getLnk_interface_id());
		ack.setLnk_transaction_id(request.getLnk_transaction_id());
		ack.setLnk_result_cd(resultCode.getCode());
		ack.setLnk_result_msg(resultCode.getMessage());
		ack.setLnk_result_dt(DateUtils.today17());
		log.info("ResponseAck : " + ack);
		return ack;
	}

	@Override
	@ApiOperation(value = "전문 송수신(새 연결)")
	@PostMapping(path = "/request", produces = "application/json", consumes = "application/json")
	public TCPResponse request(@RequestBody TCPRequest request) {
		log.info("RequestMessage in {}", request);
		// Null or empty data returns LNK_E004 with no bytes before the adaptor is touched.
		if (StringUtils.isEmpty(request.getData())) {
			return response(request, CommonResultCode.LNK_E004, null);
		}
		ChannelMessage answer = adaptor().request(request);
		// The adaptor's ChannelMessage supplies both the result code and any received bytes; a
		// null bytebuf leaves data unset.
		return response(request, answer.getResultCode(), answer.getBytebuf());
	}

	@ApiOperation(value = "전문 송수신(유지 연결)")
	@PostMapping(path = "/sync", produces = "application/json", consumes = "application/json")
	public TCPResponse sync(@RequestBody TCPRequest request) {
		log.info("SyncMessage in {}", request);
		if (StringUtils.isEmpty(request.getData())) {
			return response(request, CommonResultCode.LNK_E004, null);
		}
		TcpMessageAdaptor adaptor = adaptor();
		// Decoding happens before anything is cached, so malformed base64 throws
		// IllegalArgumentException with no cache entries left behind.
		String messageId = extractor.extractMessageId(ByteBufUtils.base64DecodeByteBuff(request.getData()));
		LinkedBlockingDeque<ChannelMessage> deque = new LinkedBlockingDeque<>();
		// LRUMap is not thread-safe, so both puts happen under the adaptor's monitor. If two sync
		// calls share a message id, the later put replaces the earlier deque.
		synchronized (adaptor) {
			adaptor.getTransactionIdLRUCache().put(messageId, request.getLnk_transaction_id());
			adaptor.getRequestUsageLRUCache().put(messageId, deque);
		}
		try {
			// The deque is already registered when the frame leaves, and a failed send returns its
			// own code without waiting.
			CommonResultCode sent = adaptor.send(request);
			if (sent != CommonResultCode.LNK_0000) {
				return response(request, sent, null);
			}
			// Blocks this request thread for up to getRequestWaitTimeOutSec seconds, e.g. 30 gives
			// at most 30 seconds; null means nothing arrived and maps to LNK_E003.
			ChannelMessage answer = deque.poll(adaptor.getRequestWaitTimeOutSec(), TimeUnit.SECONDS);
			if (answer == null) {
				return response(request, CommonResultCode.LNK_E003, null);
			}
			// The delivered message's own resultCode is not consulted; any frame that arrives
			// counts as LNK_0000.
			return response(request, CommonResultCode.LNK_0000, answer.getBytebuf());
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up still sees it, and answers as a
			// timeout would.
			Thread.currentThread().interrupt();
			return response(request, CommonResultCode.LNK_E003, null);
		} finally {
			// Runs on every exit, including a failed send or an interrupt, so finished requests
			// leave no entries in either cache.
			synchronized (adaptor) {
				adaptor.getRequestUsageLRUCache().remove(messageId);
				adaptor.getTransactionIdLRUCache().remove(messageId);
			}
		}
	}

	/**
	 * Shared by all three endpoints; when data is present it is base64-encoded from its readable
	 * bytes.
	 */
	TCPResponse response(TCPRequest request, CommonResultCode resultCode, ByteBuf data) {
		TCPResponse response = new TCPResponse();
		response.setLnk_interface_id(request.getLnk_interface_id());
		response.setLnk_transaction_id(request.getLnk_transaction_id());
		response.setLnk_result_cd(resultCode.getCode());
		response.setLnk_result_msg(resultCode.getMessage());
		response.setLnk_result_dt(DateUtils.today17());
		response.setLnk_alias(adaptor().getAlias());
		if (data != null) {
			response.setData(ByteBufUtils.base64EncodeByteBuff(data));
		}
		log.info("Response : " + response);
		return response;
	}
}
