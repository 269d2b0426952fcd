/*
 * Mounts the inherited send, request and sync endpoints under /tcp/fixed-length for the
 * FixedLengthNetworkAdaptor bean qualified "adaptor". The controller exists only when
 * network.adaptor.tcp-message.fixed-length.enabled is present and not false, and every inherited
 * endpoint reaches the adaptor through the adaptor() override.
 */
package mb.fw.net.fixedlength.controller;

import mb.fw.net.common.TcpMessageAdaptor;
import mb.fw.net.common.controller.TcpRestController;
import mb.fw.net.fixedlength.FixedLengthNetworkAdaptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin
@RestController
@RequestMapping(value = "/tcp/fixed-length")
@ConditionalOnProperty(name = "network.adaptor.tcp-message.fixed-length.enabled", matchIfMissing = false)
public class FixedLengthRestController extends TcpRestController {

    @Autowired
    @Qualifier("adaptor")
    FixedLengthNetworkAdaptor adaptor;

    @Override
    protected TcpMessageAdaptor adaptor() {
        return adaptor;
    }
}
