/*
 * Takes a JSON history record at POST /product/log and hands it to the logging adaptor, which
 * writes one MCI_HISTORY_LOG row. The controller exists only when
 * network.adaptor.provider.log.enabled is true.
 */
package mb.fw.net.product.controller;

import io.swagger.annotations.ApiOperation;

import mb.fw.net.model.MciHistoryLog;
import mb.fw.net.product.ProductLoggingNetworkAdaptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The server of ProductLoggingRestControllerApi.logInsertUsingPOST.
 */
@CrossOrigin
@RestController
@RequestMapping(value = "/product")
@ConditionalOnProperty(name = "network.adaptor.provider.log.enabled", matchIfMissing = false)
public class ProductLoggingRestController {

	/**
	 * The bean named "adaptor" must be a ProductLoggingNetworkAdaptor, or injection fails.
	 */
	@Autowired
	@Qualifier("adaptor")
	ProductLoggingNetworkAdaptor adaptor;

	@ApiOperation(value = "이력 로그 등록")
	@PostMapping(path = "/log", consumes = "application/json")
	public void logInsert(@RequestBody MciHistoryLog log) {
		// There is no response body. Anything the insert throws leaves the handler.
		adaptor.insert(log);
	}
}
