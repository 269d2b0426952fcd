package mb.fw.net.kftc.file.batch.controller;

import mb.fw.net.kftc.file.cms.controller.CMSRestController;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 일괄전송 파일 송수신 (/kftc/batch/request, /kftc/batch/reRequest). 요청 처리는 CMSRestController 의 것을 그대로 쓰고
 * 경로와 등록 조건만 다르다. "adaptor" 빈은 BatchNetworkAdaptor (CMSNetworkAdaptor 의 하위 클래스) 이며, 요청/응답은
 * CMS 의 message.Request/RequestAck 이다 (batch.message 의 같은 모양 복사본은 쓰지 않는다).
 */
@CrossOrigin
@RestController
@RequestMapping( value = "/kftc/batch" )
@ConditionalOnProperty(name = "network.adaptor.kftc-file.batch.enabled", matchIfMissing = false)
public class BatchRestController extends CMSRestController {
}
