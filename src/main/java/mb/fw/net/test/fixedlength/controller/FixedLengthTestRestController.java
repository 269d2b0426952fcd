/*
 * Exposes a JSON POST endpoint that passes a TCPRequest to the injected simulator adaptor and
 * answers with a TCPRequestAck carrying the request's interface and transaction IDs. On success
 * the adaptor's result code and message fill the ack. If anything throws, the ack carries LNK_E004
 * with the exception text appended, so the caller gets an ack rather than an HTTP error.
 */
package mb.fw.net.test.fixedlength.controller;

import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.test.SimulatorAdaptor;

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
 * These endpoints exist only when network.simulator.tcp-message.fixed-length.enabled is true. If the
 * property is absent, the controller is not created.
 */
@CrossOrigin
@RestController
@RequestMapping(value = "/tcp/fixed-length")
@ConditionalOnProperty(name = "network.simulator.tcp-message.fixed-length.enabled", matchIfMissing = false)
public class FixedLengthTestRestController {

    private static final Logger log = LoggerFactory.getLogger(FixedLengthTestRestController.class);

    /**
     * Resolved by the bean name "adaptor", so whichever SimulatorAdaptor is registered under that
     * name serves this endpoint.
     */
    @Autowired
    @Qualifier("adaptor")
    SimulatorAdaptor adaptor;

    /**
     * tcp-message-length 전문 송신 요청
     */
    @PostMapping(path = "/send", produces = "application/json", consumes = "application/json")
    public TCPRequestAck send(@RequestBody TCPRequest request) {
        log.info("tcpLength SendMessageRequest in {} ", request);
        CommonResultCode resultCode = null;
        try {
            resultCode = adaptor.send(request);

            // The interface and transaction IDs are echoed from the request so the caller can
            // match the ack to what it sent.
            TCPRequestAck response = new TCPRequestAck();
            response.setLnk_interface_id(request.getLnk_interface_id());
            response.setLnk_result_cd(resultCode.getCode());
            response.setLnk_result_dt(DateUtils.today17());
            response.setLnk_result_msg(resultCode.getMessage());
            response.setLnk_transaction_id(request.getLnk_transaction_id());

            log.info("ResponseAck : " + response);
            return response;

        } catch (Exception e) {
            // Any exception, whether from adaptor.send or from building the success ack, ends
            // here.
            log.error("error ", e);
            TCPRequestAck response = new TCPRequestAck();
            response.setLnk_interface_id(request.getLnk_interface_id());
            response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
            // The message is LNK_E004's own text followed by ",throw : " and the exception
            // message.
            response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage() + ",throw : " + e.getMessage());
            response.setLnk_result_dt(DateUtils.today17());
            response.setLnk_transaction_id(request.getLnk_transaction_id());
            log.info("ResponseAck : " + response);
            return response;
        } 

    }
}
