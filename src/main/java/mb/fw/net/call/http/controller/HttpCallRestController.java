/*
 * Exposes POST /call/http, which takes a TCPRequest JSON body, hands it to the
 * HttpCallNetworkAdaptor bean qualified "adaptor" and returns that adaptor's TCPResponse as JSON.
 * The controller is created only when network.adaptor.call.http.enabled is present and not false.
 */
package mb.fw.net.call.http.controller;

import io.swagger.annotations.ApiOperation;

import mb.fw.net.call.http.HttpCallNetworkAdaptor;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * What the TCP adaptors call (HttpCallRestControllerApi) with what they receive: the business answer.
 */
@CrossOrigin
@RestController
@RequestMapping(value = "/call/http")
@ConditionalOnProperty(name = "network.adaptor.call.http.enabled", matchIfMissing = false)
public class HttpCallRestController {

	private static final Logger log = LoggerFactory.getLogger(HttpCallRestController.class);

	/**
	 * Resolved by the "adaptor" qualifier, so while this controller is enabled that bean must be
	 * an HttpCallNetworkAdaptor.
	 */
	@Autowired
	@Qualifier("adaptor")
	HttpCallNetworkAdaptor adaptor;

	@ApiOperation(value = "업무 호출")
	@PostMapping(produces = "application/json", consumes = "application/json")
	public TCPResponse httpCall(@RequestBody TCPRequest request) {
		log.info("HttpCall in {}", request);
		// The adaptor already turns an ApiException into an E104 response, so that failure still
		// returns a normal body here.
		TCPResponse response = adaptor.call(request);
		log.info("Response : " + response);
		return response;
	}
}
