/*
 * Forwards TCP requests posted over REST to the adaptor that serves their interface. send and
 * request both get a JMS invoker proxy from target and call it. On any exception they build the
 * ack or response themselves from the exception's result code and message, stamped with the
 * current time. Each call is then logged through the adaptor's logging service, with direction
 * SEND or REQUEST.
 */
package mb.fw.net.provider.rest.controller;

import com.indigo.indigomq.command.IndigoMQQueue;
import com.indigo.indigomq.pool.PooledConnectionFactory;
import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.swagger.annotations.ApiOperation;

import mb.fw.net.common.NetworkAdaptorAPI;
import mb.fw.net.common.exceptions.CodeException;
import mb.fw.net.common.exceptions.ExceptionCode;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;
import mb.fw.net.common.message.TCPResponse;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.provider.rest.RestNetworkAdaptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jms.remoting.JmsInvokerProxyFactoryBean;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Sends a message through the adaptor that serves its interface: the adaptor's NetworkAdaptorAPI,
 * exported on the JMS queue that network.adaptor.provider.rest.route.&lt;interfaceId&gt; names.
 */
@CrossOrigin
@RestController
@RequestMapping(value = "/provider/rest")
@ConditionalOnProperty(name = "network.adaptor.provider.rest.enabled", matchIfMissing = false)
public class ProviderRestController {

	private static final Logger log = LoggerFactory.getLogger(ProviderRestController.class);

	/**
	 * Supplies the size limit, the interface-to-queue routes, the timeout and the logging service.
	 */
	@Autowired
	@Qualifier("adaptor")
	RestNetworkAdaptor adaptor;

	/**
	 * Pooled JMS connections shared by every proxy that target builds.
	 */
	@Autowired
	PooledConnectionFactory jmsConnectionFactory;

	/**
	 * Provides the adaptor name written into log rows.
	 */
	@Autowired
	AdaptorConfigBean bean;

	@ApiOperation(value = "전문 송신")
	@PostMapping(path = "/send", produces = "application/json", consumes = "application/json")
	public TCPRequestAck send(@RequestBody TCPRequest request) {
		log.info("SendMessageRequest in {}", request);
		TCPRequestAck ack;
		try {
			// Refusals from target and failures of the remote call both end in the catch.
			ack = target(request).send(request);
		} catch (Exception e) {
			ack = new TCPRequestAck();
			ack.setLnk_interface_id(request.getLnk_interface_id());
			ack.setLnk_transaction_id(request.getLnk_transaction_id());
			ack.setLnk_result_cd(resultCode(e).getCode());
			ack.setLnk_result_msg(resultMsg(e));
			ack.setLnk_result_dt(DateUtils.today17());
		}
		// 용량 초과 데이터는 로그에 남기지 않는다.
		logging(request, "SEND", ack.getLnk_result_cd(), ack.getLnk_result_msg(),
				CommonResultCode.LNK_E105.getCode().equals(ack.getLnk_result_cd()) ? null : request.getData());
		log.info("ResponseAck : " + ack);
		return ack;
	}

	@ApiOperation(value = "전문 송수신")
	@PostMapping(path = "/request", produces = "application/json", consumes = "application/json")
	public TCPResponse request(@RequestBody TCPRequest request) {
		log.info("RequestMessage in {}", request);
		TCPResponse response;
		try {
			response = target(request).request(request);
		} catch (Exception e) {
			response = new TCPResponse();
			response.setLnk_interface_id(request.getLnk_interface_id());
			response.setLnk_transaction_id(request.getLnk_transaction_id());
			response.setLnk_result_cd(resultCode(e).getCode());
			response.setLnk_result_msg(resultMsg(e));
			response.setLnk_result_dt(DateUtils.today17());
		}
		// Unlike send, the response data is logged with no size check.
		logging(request, "REQUEST", response.getLnk_result_cd(), response.getLnk_result_msg(), response.getData());
		log.info("Response : " + response);
		return response;
	}

	/**
	 * The JMS proxy of the adaptor serving the interface; E105 for data over sendlimitSize, E100
	 * for an interface without route.
	 */
	NetworkAdaptorAPI target(TCPRequest request) {
		// Size is counted in characters of the data string. Null data skips the check.
		if (request.getData() != null && request.getData().length() > adaptor.getSendlimitSize()) {
			throw new Refused(CommonResultCode.LNK_E105);
		}
		String queueName = adaptor.getRouteQueueName(request.getLnk_interface_id());
		// An interface without a configured route has no queue name and gets E100.
		if (queueName == null) {
			throw new Refused(CommonResultCode.LNK_E100);
		}
		// A new proxy is built on every call. afterPropertiesSet must run before getObject,
		// because it creates the proxy.
		JmsInvokerProxyFactoryBean proxy = new JmsInvokerProxyFactoryBean();
		proxy.setConnectionFactory(jmsConnectionFactory);
		proxy.setQueue(new IndigoMQQueue(queueName));
		proxy.setServiceInterface(NetworkAdaptorAPI.class);
		// Seconds become milliseconds as a long, e.g. 30 becomes 30000. This bounds the wait for
		// the remote adaptor's reply.
		proxy.setReceiveTimeout(adaptor.getRequestTimeOutSec() * 1000L);
		proxy.afterPropertiesSet();
		return (NetworkAdaptorAPI) proxy.getObject();
	}

	/** A refusal carries its code; any other failure is a failed call of the target adaptor. */
	CommonResultCode resultCode(Exception e) {
		// An exception implementing ExceptionCode supplies its own code. Everything else maps to
		// E101.
		return e instanceof ExceptionCode ? ((ExceptionCode) e).getResultCode() : CommonResultCode.LNK_E101;
	}

	String resultMsg(Exception e) {
		if (e instanceof ExceptionCode) {
			return e.getMessage();
		}
		// Only unexpected failures get a stack trace in the log. Coded exceptions pass their
		// message through as is.
		log.error("target adaptor call fail : ", e);
		return CommonResultCode.LNK_E101.getMessage() + ",throw : " + e.getMessage();
	}

	void logging(TCPRequest request, String direction, String resultCd, String resultMsg, String data) {
		// Unused positions are null, and the log time is taken now, after the call has finished.
		adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), "REST",
				null, null, null, direction, resultCd, resultMsg, data, null, DateUtils.today17());
	}

	/**
	 * Builds the exception from a result code together with that code's own message.
	 */
	static class Refused extends CodeException {

		private static final long serialVersionUID = 1L;

		Refused(CommonResultCode resultCode) {
			super(resultCode, resultCode.getMessage());
		}
	}
}
