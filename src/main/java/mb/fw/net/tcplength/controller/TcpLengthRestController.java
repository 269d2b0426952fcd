/*
 * Serves the shared TcpRestController endpoints under /tcp/length through the length adaptor. It
 * is registered only when network.adaptor.tcp-message.length.enabled is true; an absent property
 * counts as false.
 */
package mb.fw.net.tcplength.controller;

import mb.fw.net.common.TcpMessageAdaptor;
import mb.fw.net.common.controller.TcpRestController;
import mb.fw.net.tcplength.TcplengthNetworkAdaptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin
@RestController
@RequestMapping(value = "/tcp/length")
@ConditionalOnProperty(name = "network.adaptor.tcp-message.length.enabled", matchIfMissing = false)
public class TcpLengthRestController extends TcpRestController {

    /**
     * Injection by the name "adaptor" requires that bean to be a TcplengthNetworkAdaptor.
     */
    @Autowired
    @Qualifier("adaptor")
    TcplengthNetworkAdaptor adaptor;

    @Override
    protected TcpMessageAdaptor adaptor() {
        return adaptor;
    }
}
