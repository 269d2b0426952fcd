/*
 * Exposes the shared TcpRestController endpoints under /tcp/delimiter, backed by the delimiter
 * adaptor. The controller exists only when network.adaptor.tcp-message.delimiter.enabled is true,
 * because matchIfMissing is false.
 */
package mb.fw.net.tcpdelimiter.controller;

import mb.fw.net.common.TcpMessageAdaptor;
import mb.fw.net.common.controller.TcpRestController;
import mb.fw.net.tcpdelimiter.TcpdelimiterNetworkAdaptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin
@RestController
@RequestMapping(value = "/tcp/delimiter")
@ConditionalOnProperty(name = "network.adaptor.tcp-message.delimiter.enabled", matchIfMissing = false)
public class TcpdelimiterRestController extends TcpRestController {

    /**
     * Injection by the name "adaptor" requires that bean to be a TcpdelimiterNetworkAdaptor.
     */
    @Autowired
    @Qualifier("adaptor")
    TcpdelimiterNetworkAdaptor adaptor;

    @Override
    protected TcpMessageAdaptor adaptor() {
        return adaptor;
    }
}
