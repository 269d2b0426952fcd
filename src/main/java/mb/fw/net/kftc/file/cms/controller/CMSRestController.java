/*
 * Exposes two JSON HTTP endpoints that run CMS file operations synchronously through the injected
 * CMSNetworkAdaptor: one sends, receives, inquires about or cancels a file depending on the
 * request's flag, and the other sends an already stored file again. Each operation writes a start
 * log entry through the adaptor's service, calls the adaptor, and maps its CMS result code ("000"
 * meaning success) onto a CommonResultCode in a RequestAck. It then writes a RESULT log entry.
 * Exceptions of the E001 to E008 family supply their own result code, and any other exception is
 * reported as LNK_E004. Files to send are read from the adaptor's send temp directory, and
 * resolveSendFile checks that each file name resolves inside it.
 */
package mb.fw.net.kftc.file.cms.controller;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

import mb.fw.net.common.exceptions.E001Exception;
import mb.fw.net.common.exceptions.E002Exception;
import mb.fw.net.common.exceptions.E003Exception;
import mb.fw.net.common.exceptions.E004Exception;
import mb.fw.net.common.exceptions.E005Exception;
import mb.fw.net.common.exceptions.E006Exception;
import mb.fw.net.common.exceptions.E007Exception;
import mb.fw.net.common.exceptions.E008Exception;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.StringUtils;
import mb.fw.net.kftc.file.cms.CMSNetworkAdaptor;
import mb.fw.net.kftc.file.cms.message.Request;
import mb.fw.net.kftc.file.cms.message.RequestAck;
import mb.fw.net.product.et.CommonResultCode;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin
@RestController
@RequestMapping( value = "/kftc/cms" )
@ConditionalOnProperty(name = "network.adaptor.kftc-file.cms.enabled", matchIfMissing = false)
public class CMSRestController {

	/**
	 * Used by both endpoints: requestSync logs the incoming request at debug on entry, and every
	 * RequestAck is logged at info before it is returned.
	 */
	private static final Logger log = LoggerFactory.getLogger(CMSRestController.class);

    /**
     * The bean named "adaptor" performs every network exchange. It also supplies the send temp
     * directory, the reconnect retry count and, through getService(), the logging used for every
     * start and RESULT entry.
     */
    @Autowired
    @Qualifier("adaptor")
    CMSNetworkAdaptor cmsAdaptor;

    /**
     * Only its adaptor name is read here; it is the first argument of every logging call, so all
     * entries from this controller share one adaptor name.
     */
    @Autowired
    AdaptorConfigBean bean;

    /**
     * Dispatches on sr_flag: S sends a file, R receives files, FI runs a file inquiry and FC a
     * file cancel. Each branch logs a start entry with LNK_0001 and maps the adaptor's CMS code,
     * so "000" becomes LNK_0000 and any other code becomes LNK_E008 with the CMS code and its text
     * appended. It then logs a RESULT entry. Exceptions raised inside a branch's try become the
     * ack instead of being rethrown. An unrecognised flag returns an ack with nothing set and
     * writes no log entry.
     */
    @ApiOperation(value = "파일 송수신 요청(동기)", notes = "CMS(자금관리서비스) 파일을 송/수신 요청합니다. ")
    @PostMapping( path = "/request", produces = { MediaType.APPLICATION_JSON_VALUE } , consumes = { MediaType.APPLICATION_JSON_VALUE } )
    public RequestAck requestSync (@RequestBody Request fileRequest) {
        log.debug("fileRequest : " + fileRequest.toString());
        // Filled by whichever branch runs. The cms_result fields are set only after the adaptor
        // returns a code, so after an exception they keep whatever RequestAck starts with.
        RequestAck response = new RequestAck();
        // Stays null when the adaptor is never called, for example when the receive retry count is
        // zero or less.
        String resultCode = null;
        // Java's string switch throws NullPointerException on a null sr_flag, and this happens
        // outside every try block, before anything is logged.
        switch(fileRequest.getSr_flag())
        {

            // Send: the file to transmit is always taken from the adaptor's send temp directory
            // under file_name. When data is supplied, it is written there first; otherwise
            // whatever file already sits at that path is sent.
            case "S":
                // This start entry carries the requested file name and the phase SEND. It runs
                // before the try, so an exception thrown by the logging call itself leaves the
                // method.
                cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), new String[]{fileRequest.getFile_name()}, "SEND", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), null,null, null,"", DateUtils.today17());
                log.info("Send Process....");
                try{

                    // Resolved inside the try, so the IllegalArgumentException for a name such as
                    // ../x is reported as LNK_E004 by the generic handler. The check also runs
                    // when no data is supplied, so sendfileSync is only given paths that resolve
                    // inside the temp directory.
                    Path saveFile = resolveSendFile(cmsAdaptor.getSendTempFilePath(),fileRequest.getFile_name());

                    // 데이터만 받았을경우 임시 파일로 저장 후 송신
                    if(!StringUtils.isEmpty(fileRequest.getData()))
                    {
                        // data carries the file content as Base64 text; for example "QUJD" decodes
                        // to the three bytes of ABC.
                        byte[] fileData = Base64.decodeBase64(fileRequest.getData());
                        log.info("CMSFile sendFileSync in {} , {} bytes", fileRequest.getFile_name(), fileData.length);

                        try {
                            // CREATE with TRUNCATE_EXISTING replaces any file of the same name
                            // left by an earlier request. Two requests using the same file_name
                            // therefore write to the same file.
                            Files.write(saveFile, fileData, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
                        } catch (IOException ex) {
                            // A failed write ends the request with LNK_E006 before CMS is
                            // contacted. This path returns early, so it logs the ack itself
                            // instead of reaching the common log at the end of the method.
                            log.error( "File Write Error , " , ex);
                            cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(),null,"RESULT", CommonResultCode.LNK_E006.getCode(), CommonResultCode.LNK_E006.getMessage()+",throw : "+ ex.getMessage(),null,"", DateUtils.today17());
                            
                            // The lnk interface and transaction ids are copied from the request in
                            // every outcome, which lets the caller match the ack to its request.
                            response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                            response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                            response.setLnk_result_cd(CommonResultCode.LNK_E006.getCode());
                            response.setLnk_result_msg(CommonResultCode.LNK_E006.getMessage()+",throw : "+ ex.getMessage());
                            response.setLnk_result_dt(DateUtils.today17());
            
                            log.info("RequestAck : " + response.toString());
                            return response;
                        }
                    }

                    // Blocks until the CMS exchange finishes and returns its result code. The path
                    // is passed as the joined, non-normalized string that resolveSendFile
                    // returned.
                    resultCode = cmsAdaptor.sendfileSync(fileRequest,saveFile.toString());

                    // The raw CMS code and its text are returned alongside the lnk code, so the
                    // caller sees both what CMS answered and how it was mapped.
                    response.setCms_result_cd(resultCode);
                    response.setCms_result_msg(CMSNetworkAdaptor.resCodeMessage.get(resultCode));

                    // If the adaptor returned a null code, this equals call throws
                    // NullPointerException, and the generic handler reports LNK_E004.
                    if (resultCode.equals("000")) {
                        response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                        response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                        response.setLnk_result_cd(CommonResultCode.LNK_0000.getCode());
                        response.setLnk_result_msg(CommonResultCode.LNK_0000.getMessage());
                        response.setLnk_result_dt(DateUtils.today17());

                        // This success entry carries no file names, unlike the receive branch,
                        // which logs the names it completed.
                        cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_0000.getCode(), CommonResultCode.LNK_0000.getMessage(),null,null,null,"", DateUtils.today17());
                    }
                    else{
                        response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                        response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                        response.setLnk_result_cd(CommonResultCode.LNK_E008.getCode());
                        // For a CMS code such as 123, the message is LNK_E008's own text, then
                        // ",CMS : 123,", then whatever resCodeMessage holds for 123.
                        response.setLnk_result_msg(CommonResultCode.LNK_E008.getMessage()+",CMS : "+ resultCode+"," +CMSNetworkAdaptor.resCodeMessage.get(resultCode));
                        response.setLnk_result_dt(DateUtils.today17());
                        cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_E008.getCode(), CommonResultCode.LNK_E008.getMessage()+",CMS : "+ resultCode+"," +CMSNetworkAdaptor.resCodeMessage.get(resultCode),null,"", DateUtils.today17());
                    }
                } catch(E001Exception | E002Exception | E003Exception | E004Exception | E005Exception| E006Exception | E007Exception| E008Exception e)
                {
                    // Adaptor exceptions supply their own CommonResultCode, so the lnk code comes
                    // from the exception rather than from a fixed value. The CMS fields stay unset
                    // because no code came back.
                    response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                    response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                    // Each caught E00x type is a CodeException, which carries its result code. Any
                    // type added to this multi-catch must extend CodeException too, or
                    // getResultCode() does not compile.
                    response.setLnk_result_cd(e.getResultCode().getCode());
                    response.setLnk_result_msg(e.getResultCode().getMessage()+",throw : "+ e.getMessage());
                    response.setLnk_result_dt(DateUtils.today17());
                    cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", e.getResultCode().getCode(), e.getResultCode().getMessage()+",throw : "+e.getMessage(),null,"", DateUtils.today17());
                    // The stack trace is written after the RESULT entry, so the log entry exists
                    // even if error logging fails.
                    log.error( "processing Error , " , e);

                }  catch(Exception e) {
                    // Any other exception ends here and is reported as LNK_E004 with the exception
                    // message appended. This includes resolveSendFile's IllegalArgumentException
                    // and a NullPointerException from a null result code.
                    response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                    response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                    response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
                    response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage()+",throw : "+ e.getMessage());
                    response.setLnk_result_dt(DateUtils.today17());
                    cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_E004.getCode(), CommonResultCode.LNK_E004.getMessage()+",throw : "+e.getMessage(),null,"", DateUtils.today17());
                    log.error( "processing Error , " , e);
                }

                break;
            // Receive: files are fetched synchronously, and the names collected in completeFiles
            // are put into the ack on every outcome, failures included.
            case "R":
                log.info("Recv Process....");
                // This start entry has the phase RECEIVE and logs file_name exactly as requested,
                // before anything has been received.
                cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), new String[]{fileRequest.getFile_name()}, "RECEIVE", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), null,"", DateUtils.today17());
                // The same list is passed to every retry and is never cleared here. Names added
                // during an attempt that ended in "reconnect" are still present when the next
                // attempt runs and when the list is returned.
                ArrayList<String> completeFiles = new ArrayList<String>();
                try{
                    // 재연결 요청 시 설정된 횟수만큼 수신 재시도
                    for(int i=1;i<=cmsAdaptor.getMessageResendCount();i++) {
                        // A result of "reconnect" repeats the call; any other string ends the
                        // loop. With a resend count of 3 and answers reconnect, reconnect, 000,
                        // the adaptor is called three times and the result is 000. With three
                        // reconnects, resultCode stays "reconnect", which is not "000" and becomes
                        // LNK_E008. A count of zero or less never calls the adaptor and leaves
                        // resultCode null. The steps below then throw inside the try, ending in
                        // LNK_E004.
                        resultCode = cmsAdaptor.recvfileSync(fileRequest,completeFiles);
                        if(!resultCode.equals("reconnect")) break;
                        log.info("resend process - reconnect"+i);
                    }

                    response.setCms_result_cd(resultCode);
                    response.setCms_result_msg(CMSNetworkAdaptor.resCodeMessage.get(resultCode));
                    if (resultCode.equals("000")) {
                        response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                        response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                        response.setLnk_result_cd(CommonResultCode.LNK_0000.getCode());
                        response.setLnk_result_msg(CommonResultCode.LNK_0000.getMessage());
                        response.setLnk_result_dt(DateUtils.today17());
                        // The completed names go into the ack and, converted to an array, into the
                        // RESULT entry below.
                        response.setRecvCompleteFiles(completeFiles);

                        cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), completeFiles.toArray(new String[0]),"RESULT", CommonResultCode.LNK_0000.getCode(), CommonResultCode.LNK_0000.getMessage(),null,"", DateUtils.today17());
                    } else {
                        response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                        response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                        response.setLnk_result_cd(CommonResultCode.LNK_E008.getCode());
                        response.setLnk_result_msg(CommonResultCode.LNK_E008.getMessage()+",CMS : "+ resultCode+","+CMSNetworkAdaptor.resCodeMessage.get(resultCode));
                        response.setLnk_result_dt(DateUtils.today17());
                        // On a CMS-side failure the ack still lists the collected names, but the
                        // log entry below carries none.
                        response.setRecvCompleteFiles(completeFiles);

                        cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_E008.getCode(), CommonResultCode.LNK_E008.getMessage()+",CMS : "+ resultCode+"," +CMSNetworkAdaptor.resCodeMessage.get(resultCode),null,"", DateUtils.today17());
                    }
                } catch(E001Exception | E002Exception | E003Exception | E004Exception | E005Exception| E006Exception | E007Exception| E008Exception e)
                {
                    response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                    response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                    response.setLnk_result_cd(e.getResultCode().getCode());
                    response.setLnk_result_msg(e.getResultCode().getMessage()+",throw : "+ e.getMessage());
                    response.setLnk_result_dt(DateUtils.today17());
                    // Names collected before the exception are still returned to the caller.
                    response.setRecvCompleteFiles(completeFiles);

                    cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", e.getResultCode().getCode(), e.getResultCode().getMessage()+",throw : "+e.getMessage(),null,"", DateUtils.today17());
                    log.error( "processing Error , " , e);
                } catch(Exception e) {
                    response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                    response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                    response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
                    response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage()+",throw : "+ e.getMessage());
                    response.setLnk_result_dt(DateUtils.today17());
                    response.setRecvCompleteFiles(completeFiles);

                    cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_E004.getCode(), CommonResultCode.LNK_E004.getMessage()+",throw : "+e.getMessage(),null,"", DateUtils.today17());
                    log.error( "processing Error , " , e);
                }
                break;

            // File inquiry makes a single adaptor call with no retry. The ack's CMS text comes
            // from fileInquiryMessage instead of resCodeMessage.
            case "FI":
                log.info("File Inquiry Process");
                // This start entry uses the phase inquiry and logs the requested file name.
                cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), new String[]{fileRequest.getFile_name()}, "inquiry", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), null,"", DateUtils.today17());
                try{
                    resultCode  = cmsAdaptor.fileInquiry(fileRequest);
                    response.setCms_result_cd(resultCode);
                    response.setCms_result_msg(CMSNetworkAdaptor.fileInquiryMessage.get(resultCode));

                    // As in the other branches, only "000" counts as success; every other code
                    // becomes LNK_E008.
                    if (resultCode.equals("000")) {
                        response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                        response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                        response.setLnk_result_cd(CommonResultCode.LNK_0000.getCode());
                        response.setLnk_result_msg(CommonResultCode.LNK_0000.getMessage());
                        response.setLnk_result_dt(DateUtils.today17());

                        cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_0000.getCode(), CommonResultCode.LNK_0000.getMessage(),null,"", DateUtils.today17());
                    } else {
                        response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                        response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                        response.setLnk_result_cd(CommonResultCode.LNK_E008.getCode());
                        response.setLnk_result_msg(CommonResultCode.LNK_E008.getMessage()+",CMS : "+ resultCode+","+ CMSNetworkAdaptor.fileInquiryMessage.get(resultCode));
                        response.setLnk_result_dt(DateUtils.today17());

                        cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_E008.getCode(), CommonResultCode.LNK_E008.getMessage()+",CMS : "+ resultCode+"," +CMSNetworkAdaptor.resCodeMessage.get(resultCode),null,"", DateUtils.today17());
                    }
                } catch(E001Exception | E002Exception | E003Exception | E004Exception | E005Exception| E006Exception | E007Exception| E008Exception e)
                {
                    // The ack's lnk code comes from the exception. The CMS fields stay unset
                    // because fileInquiry never returned.
                    response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                    response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                    response.setLnk_result_cd(e.getResultCode().getCode());
                    response.setLnk_result_msg(e.getResultCode().getMessage()+",throw : "+ e.getMessage());
                    response.setLnk_result_dt(DateUtils.today17());
                    log.error( "processing Error , " , e);

                    cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", e.getResultCode().getCode(), e.getResultCode().getMessage()+",throw : "+e.getMessage(),null,"", DateUtils.today17());

                } catch(Exception e) {
                    response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                    response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                    response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
                    response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage()+",throw : "+ e.getMessage());
                    response.setLnk_result_dt(DateUtils.today17());
                    cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_E004.getCode(), CommonResultCode.LNK_E004.getMessage()+",throw : "+e.getMessage(),null,"", DateUtils.today17());
                    log.error( "processing Error , " , e);
                }
                break;

            // File cancel makes a single adaptor call with no retry. The ack's CMS text comes from
            // fileCancelMessage.
            case "FC":
                log.info("File Cancel Process....");
                cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), new String[]{fileRequest.getFile_name()}, "inquiry", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(),null,"", DateUtils.today17());
                try{
                    // Returns the CMS code for the cancel. From here on, the mapping to LNK_0000
                    // or LNK_E008 matches the other branches.
                    resultCode  = cmsAdaptor.fileCancel(fileRequest);
                    response.setCms_result_cd(resultCode);
                    response.setCms_result_msg(CMSNetworkAdaptor.fileCancelMessage.get(resultCode));
                    if (resultCode.equals("000")) {
                        response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                        response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                        response.setLnk_result_cd(CommonResultCode.LNK_0000.getCode());
                        response.setLnk_result_msg(CommonResultCode.LNK_0000.getMessage());
                        response.setLnk_result_dt(DateUtils.today17());
                        cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_0000.getCode(), CommonResultCode.LNK_0000.getMessage(),null,"", DateUtils.today17());
                    } else {
                        response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                        response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                        response.setLnk_result_cd(CommonResultCode.LNK_E008.getCode());
                        response.setLnk_result_msg(CommonResultCode.LNK_E008.getMessage()+",CMS : "+ resultCode+"," +CMSNetworkAdaptor.fileCancelMessage.get(resultCode));
                        response.setLnk_result_dt(DateUtils.today17());
                        cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_E008.getCode(), CommonResultCode.LNK_E008.getMessage()+",CMS : "+ resultCode+"," +CMSNetworkAdaptor.resCodeMessage.get(resultCode),null,"", DateUtils.today17());
                    }
                } catch(E001Exception | E002Exception | E003Exception | E004Exception | E005Exception| E006Exception | E007Exception| E008Exception e)
                {
                    // The lnk code comes from the exception, and no CMS code is set.
                    response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                    response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                    response.setLnk_result_cd(e.getResultCode().getCode());
                    response.setLnk_result_msg(e.getResultCode().getMessage()+",throw : "+ e.getMessage());
                    response.setLnk_result_dt(DateUtils.today17());
                    log.error( "processing Error , " , e);
                    cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", e.getResultCode().getCode(), e.getResultCode().getMessage()+",throw : "+e.getMessage(),null,"", DateUtils.today17());

                } catch(Exception e) {
                    response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                    response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                    response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
                    response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage()+",throw : "+ e.getMessage());
                    response.setLnk_result_dt(DateUtils.today17());
                    log.error( "processing Error , " , e);
                    cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", CommonResultCode.LNK_E004.getCode(), CommonResultCode.LNK_E004.getMessage()+",throw : "+e.getMessage(),null,"", DateUtils.today17());
                }
                break;

            // Unrecognised flags make no adaptor call and write no log entry, so the returned ack
            // has nothing set on it.
            default:
                break;
        }

        // The common exit for every branch except the early return after a failed temp-file write.
        log.info("RequestAck : " + response );
        return response;
    }

    /**
     * Sends again a file that is already stored in the send temp directory under file_name. Unlike
     * the S branch of requestSync, it never decodes or writes data, so it sends only what is
     * already at that path. Result mapping follows the S branch: "000" becomes LNK_0000, other
     * codes become LNK_E008, adaptor exceptions supply their own code, and anything else becomes
     * LNK_E004.
     */
    @ApiOperation(value = "파일 송수신 재요청(동기)", notes = "CMS(자금관리서비스) 파일을 송/수신 재요청합니다. ")
    @PostMapping( path = "/reRequest", produces = { MediaType.APPLICATION_JSON_VALUE } , consumes = { MediaType.APPLICATION_JSON_VALUE } )
    public RequestAck reRequest (@RequestBody Request fileRequest) {

        RequestAck response = new RequestAck();
        String resultCode = null;
        log.info("Send Process....");
        // A timestamp from DateUtils.today14, taken once when the method is entered.
        String resendAlias = DateUtils.today14();
        // The start entry uses the phase SEND, as a first send does. It runs before the try, so an
        // exception thrown by the logging call leaves the method.
        cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), new String[]{fileRequest.getFile_name()}, "SEND", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), null,"", DateUtils.today17());
        try {
            // resolveSendFile runs inside the try, so a rejected name such as ../x is reported as
            // LNK_E004 instead of leaving the method as an exception.
            resultCode = cmsAdaptor.sendfileSync(fileRequest, resolveSendFile(cmsAdaptor.getSendTempFilePath(), fileRequest.getFile_name()).toString());
            response.setCms_result_cd(resultCode);
            response.setCms_result_msg(CMSNetworkAdaptor.resCodeMessage.get(resultCode));
            // A null code from sendfileSync throws here and falls to the generic handler.
            if (resultCode.equals("000")) {
                response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                response.setLnk_result_cd(CommonResultCode.LNK_0000.getCode());
                response.setLnk_result_msg(CommonResultCode.LNK_0000.getMessage());
                response.setLnk_result_dt(DateUtils.today17());
                cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null, "RESULT", CommonResultCode.LNK_0000.getCode(), CommonResultCode.LNK_0000.getMessage(), null,"", DateUtils.today17());
            } else {
                // The message is built the same way as in the S branch: LNK_E008's text followed
                // by the CMS code and its resCodeMessage text.
                response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                response.setLnk_result_cd(CommonResultCode.LNK_E008.getCode());
                response.setLnk_result_msg(CommonResultCode.LNK_E008.getMessage() + ",CMS : " + resultCode + "," + CMSNetworkAdaptor.resCodeMessage.get(resultCode));
                response.setLnk_result_dt(DateUtils.today17());
                cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null, "RESULT", CommonResultCode.LNK_E008.getCode(), CommonResultCode.LNK_E008.getMessage() + ",CMS : " + resultCode + "," + CMSNetworkAdaptor.resCodeMessage.get(resultCode), null,"", DateUtils.today17());
            }
        } catch(E001Exception | E002Exception | E003Exception | E004Exception | E005Exception| E006Exception | E007Exception| E008Exception e){
                // Adaptor exceptions supply the lnk code, and the CMS fields stay unset because no
                // code came back.
                response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                response.setLnk_result_cd(e.getResultCode().getCode());
                response.setLnk_result_msg(e.getResultCode().getMessage()+",throw : "+ e.getMessage());
                response.setLnk_result_dt(DateUtils.today17());
                cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT", e.getResultCode().getCode(), e.getResultCode().getMessage()+",throw : "+e.getMessage(),null,"", DateUtils.today17());
                log.error( "processing Error , " , e);
        } catch(Exception e) {
                response.setLnk_interface_id(fileRequest.getLnk_interface_id());
                response.setLnk_transaction_id(fileRequest.getLnk_transaction_id());
                response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
                response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage()+",throw : "+ e.getMessage());
                response.setLnk_result_dt(DateUtils.today17());
                // Only this generic-failure entry uses RESULT followed by the entry timestamp as
                // its phase; every other entry in the controller uses plain RESULT.
                cmsAdaptor.getService().logging(bean.getAdaptorName(), fileRequest.getLnk_interface_id(), fileRequest.getLnk_transaction_id(), fileRequest.getLnk_pattern(), fileRequest.getLnk_src_org(), fileRequest.getLnk_trg_org(), null,"RESULT"+resendAlias, CommonResultCode.LNK_E004.getCode(), CommonResultCode.LNK_E004.getMessage()+",throw : "+e.getMessage(),null,"", DateUtils.today17());
                log.error( "processing Error , " , e);
        }

        // Every path through reRequest ends here, because the method has no early return.
        log.info("RequestAck : " + response );
        return response;
    }

    /**
     * Joins baseDir and fileName, then rejects the result unless its absolute, normalized form
     * lies strictly below baseDir. Example with baseDir /data/send: a.dat gives /data/send/a.dat
     * and is accepted. ../etc/x normalizes to /data/etc/x and is rejected. An empty name or "."
     * normalizes to /data/send itself and is rejected by the equals test.
     */
    private static Path resolveSendFile(String baseDir, String fileName) {
        // This joined path, not the normalized one, is what the caller receives.
        Path saveFile = Paths.get(baseDir, fileName);
        // toAbsolutePath resolves a relative baseDir against the working directory for both base
        // and target, so the comparison holds for relative and absolute settings alike.
        Path base = Paths.get(baseDir).toAbsolutePath().normalize();
        Path target = saveFile.toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements, so /data/send2/x does not count as inside
        // /data/send. The equals test stops the directory itself from being used as a file, as
        // with sub/.. or an empty name.
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IllegalArgumentException("Invalid file name : " + fileName);
        }
        // The returned path keeps any .. segments, for example sub/../a.dat, because only its
        // normalized form was checked against baseDir.
        return saveFile;
    }


}
