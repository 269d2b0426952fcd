package mb.fw.net.test.tcplength.controller;

import mb.fw.net.test.fixedlength.controller.FixedLengthTestRestController;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The length simulator's POST /tcp/length/send, the same send as the fixed-length simulator's.
 * These endpoints exist only when network.simulator.tcp-message.length.enabled is true.
 */
@CrossOrigin
@RestController
@RequestMapping(value = "/tcp/length")
@ConditionalOnProperty(name = "network.simulator.tcp-message.length.enabled", matchIfMissing = false)
public class TcpLengthTestRestController extends FixedLengthTestRestController {
}
