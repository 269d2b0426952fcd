/*
 * Client side of the CMS file exchange. Each transfer call opens a new socket through connect,
 * starts work with a 0600 001, runs one transaction and closes the socket. Send, inquiry and
 * cancel go through work, which puts the transaction between the opening and a 0600 004 close and
 * turns I/O failures into E003 or E004 exceptions. Receive runs its own loop instead, because
 * there the center sends the closing 0600. Every message starts from common, which fills the 0630
 * header that all transaction codes share.
 */
package mb.fw.net.kftc.file.cms;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.common.exceptions.E001Exception;
import mb.fw.net.common.exceptions.E002Exception;
import mb.fw.net.common.exceptions.E003Exception;
import mb.fw.net.common.exceptions.E004Exception;
import mb.fw.net.common.exceptions.E005Exception;
import mb.fw.net.common.exceptions.E006Exception;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.kftc.file.KftcFileMessage;
import mb.fw.net.kftc.file.KftcFileSession;
import mb.fw.net.kftc.file.cms.message.Request;
import mb.fw.net.product.logging.ProductLoggingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.jms.core.JmsTemplate;

/**
 * 금융결제원 CMS 파일송수신 클라이언트(이용기관). 요청마다 센터에 연결해 0600 으로 업무를 개시하고
 * 송신(S), 수신(R), 조회(I), 취소(C) 를 한 뒤 연결을 닫는다.
 */
@ConfigurationProperties(prefix = "network.adaptor.kftc-file.cms", ignoreUnknownFields = true)
public class CMSNetworkAdaptor implements NetworkAdaptor {

	private static final Logger log = LoggerFactory.getLogger(CMSNetworkAdaptor.class);

	/**
	 * Response code texts. The inquiry and cancel maps copy the general map, then give 000 their
	 * own text and add 634.
	 */
	public static Map<String, String> resCodeMessage = new HashMap<>();
	public static Map<String, String> fileInquiryMessage = new HashMap<>();
	public static Map<String, String> fileCancelMessage = new HashMap<>();

	static {
		resCodeMessage.put("000", "정상 처리");
		resCodeMessage.put("090", "시스템 장애");
		resCodeMessage.put("310", "송신자명 오류");
		resCodeMessage.put("320", "송신자 암호 오류");
		resCodeMessage.put("630", "기 전송 완료");
		resCodeMessage.put("631", "미등록 업무");
		resCodeMessage.put("632", "비정상 파일명");
		resCodeMessage.put("633", "비정상 파일 SIZE");
		resCodeMessage.put("800", "FORMAT 오류");
		// The copy has to come first so that the inquiry text for 000 below replaces the general
		// one.
		fileInquiryMessage.putAll(resCodeMessage);
		fileInquiryMessage.put("000", "송신 완료된 파일");
		fileInquiryMessage.put("634", "해당 일자에 송신한 파일 없음");
		fileCancelMessage.putAll(resCodeMessage);
		fileCancelMessage.put("000", "파일 취소 완료");
		fileCancelMessage.put("634", "해당 일자에 송신한 파일 없음");
	}

	/** 센터(서버) 주소 */
	String serverHost = "127.0.0.1";
	int serverPort;

	/** 업무구분코드 */
	String businessCode = "CMS";

	/** 송신 임시 파일 경로 */
	String sendTempFilePath;

	/** 수신 파일 저장 경로 */
	String receivePath;

	/** 전문바이트수 (0320 한 전문의 데이터 크기) */
	int bytesPerMessage = 4096;

	/** 수신(R) 시도 회수: 연결이 끊기면("reconnect") 이 회수까지 다시 연결해 받는다 */
	int messageResendCount = 3;

	/**
	 * Both values are in seconds and are multiplied by 1000. The connect timeout goes to
	 * Socket.connect, and the read timeout becomes each session's SO_TIMEOUT.
	 */
	int connectTimeoutSec = 10;
	int readTimeoutSec = 30;

	/** 로깅타입 - 기본 NONE. */
	String loggingType = "NONE";

	/** 로깅 스레드 (1 이상) */
	int loggingTaskCount = 1;

	/** 로깅 API 경로 */
	String loggingBasePath;

	/**
	 * Without a JMS template the field stays null, and start still passes it to the logging
	 * service.
	 */
	@Autowired(required = false)
	JmsTemplate jmsTemplate;

	/**
	 * Created here, not injected. start configures and starts it, stop stops it, and getService
	 * hands it out.
	 */
	ProductLoggingService service = new ProductLoggingService();

	@Override
	public void start() {
		// The folders are created up front, so the later writes into receivePath find the
		// directory. Any failure here aborts startup.
		try {
			if (sendTempFilePath != null) Files.createDirectories(Paths.get(sendTempFilePath));
			if (receivePath != null) Files.createDirectories(Paths.get(receivePath));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		service.setLoggingBasePath(loggingBasePath);
		service.setLoggingTaskCount(loggingTaskCount);
		service.setLoggingType(loggingType);
		service.setJmsTemplate(jmsTemplate);
		service.start();
	}

	@Override
	public void stop() {
		service.stop();
	}

	/** path 의 파일을 송신한다 (0630 파일명은 path 의 파일명, 파일일자는 오늘) */
	public String sendfileSync(Request request, String path) {
		Path file = Paths.get(path);
		// A missing path or a directory is rejected with E005 before any connection is made.
		if (!Files.isRegularFile(file)) throw new E005Exception("no file to send : " + path);
		KftcFileMessage info = common(request, "S");
		info.fileName = fileName(file.getFileName().toString());
		// The file date is today's yyyyMMdd, taken as the first 8 characters of today14.
		info.fileDate = DateUtils.today14().substring(0, 8);
		info.bytesPerMessage = bytesPerMessage;
		byte[] data;
		try {
			// The whole file is read into memory. fileSize and sendFile's block count come from
			// this array, and a read failure becomes E006.
			data = Files.readAllBytes(file);
		} catch (IOException e) {
			throw new E006Exception(e.getMessage());
		}
		info.fileSize = data.length;
		// sendFile returns 000 only after the 0300 of every block reports no missing sequences. An
		// empty file sends no data blocks.
		return work(request, info, session -> session.sendFile(info, data));
	}

	/** 센터가 기관코드/파일구분코드(file_name) 로 가진 파일을 모두 받아 receivePath 에 저장한다. 연결이 끊기면 "reconnect" */
	public String recvfileSync(Request request, ArrayList<String> completeFiles) {
		KftcFileMessage common = common(request, "R");
		try (KftcFileSession session = connect()) {
			// Only the opening 0600 is sent here. The center sends the closing 0600, and this side
			// only answers it.
			String code = session.manage(common, "001", request.getUser_name(), request.getUser_password());
			if (!code.equals("000")) return code;
			KftcFileMessage m;
			// The center pushes files one at a time. Each 0630 gets a 0640 000 and then its data
			// is received. The first message that is not a 0630 ends the loop.
			while ((m = session.read()).type.equals("0630")) {
				session.send(m.answer("0640", "000"));
				byte[] data = session.receiveData(m);
				try {
					// Only the last element of the center's file name is used. An existing file
					// with that name is replaced.
					Files.write(Paths.get(receivePath).resolve(Paths.get(m.fileName).getFileName()), data);
				} catch (IOException e) {
					throw new E006Exception(e.getMessage());
				}
				// Names are added as each file is saved, so after a lost connection the list shows
				// what was already stored.
				completeFiles.add(m.fileName);
			}
			// 센터의 업무종료(0600 004)
			if (!m.type.equals("0600")) return "800";
			// The center's closing 0600 is answered with 0610 000, and the code it carried is
			// returned.
			session.send(m.answer("0610", "000"));
			return m.resCode;
		} catch (SocketTimeoutException e) {
			throw new E003Exception(e.getMessage());
		} catch (IOException e) {
			log.warn("KFTC receive connection lost : {}", e.toString());
			return "reconnect";
		}
	}

	/** yyyymmdd 에 송신한 file_name 의 처리 여부를 묻는다 */
	public String fileInquiry(Request request) {
		return ask(request, "I");
	}

	/** yyyymmdd 에 송신한 file_name 을 취소한다 */
	public String fileCancel(Request request) {
		return ask(request, "C");
	}

	/**
	 * Inquiry and cancel send one 0630 with the file name and the date in question, and the 0640
	 * response code is the answer. The request's file_name fills both fileCode and fileName.
	 */
	String ask(Request request, String trxCode) {
		KftcFileMessage info = common(request, trxCode);
		info.fileName = fileName(request.getFile_name());
		info.fileDate = request.getYyyymmdd();
		return work(request, info, session -> session.call(info, "0640").resCode);
	}

	/** 전문의 파일명 필드에 들어가지 않는 파일명은 잘려서 송신되지 않도록 거절한다 */
	static String fileName(String name) {
		// Length is counted in bytes of KftcFileMessage.CHARSET, not in characters. A null name
		// passes through unchanged.
		if (name != null && name.getBytes(KftcFileMessage.CHARSET).length > KftcFileMessage.FILE_NAME_LENGTH) {
			throw new E004Exception("Invalid file name : " + name);
		}
		return name;
	}

	/**
	 * One transaction on an opened session, returning the response code to report.
	 */
	interface Work {
		String run(KftcFileSession session) throws IOException;
	}

	/** 업무개시, work, 업무종료. work 가 000 이면 종료(0610) 의 응답코드를 돌려준다 */
	String work(Request request, KftcFileMessage common, Work work) {
		try (KftcFileSession session = connect()) {
			String code = session.manage(common, "001", request.getUser_name(), request.getUser_password());
			if (!code.equals("000")) return code;
			code = work.run(session);
			// The close is attempted whatever code the work returned, and it sends an empty
			// password. A failed work code wins over the close code, so 000 comes back only if
			// both succeed.
			String closed = session.manage(common, "004", request.getUser_name(), "");
			return code.equals("000") ? closed : code;
		} catch (SocketTimeoutException e) {
			// Timeouts become E003 and other I/O failures E004, so callers never see checked
			// exceptions.
			throw new E003Exception(e.getMessage());
		} catch (IOException e) {
			throw new E004Exception(e.toString());
		}
	}

	/** 요청의 공통부를 담은 0630 파일정보 */
	KftcFileMessage common(Request request, String trxCode) {
		KftcFileMessage m = new KftcFileMessage();
		m.type = "0630";
		m.businessCode = businessCode;
		m.orgCode = request.getOrg_code();
		m.trxCode = trxCode;
		// On the server side, fileCode for R names a folder under sendPath/orgCode.
		m.fileCode = request.getFile_name();
		return m;
	}

	KftcFileSession connect() {
		// The socket is created unconnected so that the connect timeout applies. On failure it is
		// closed before the exception is translated.
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(serverHost, serverPort), connectTimeoutSec * 1000);
			return new KftcFileSession(socket, readTimeoutSec, "C");
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
			// A refused connection is E001. Other failures, such as a connect timeout or a socket
			// setup error, are E002.
			if (e instanceof ConnectException) throw new E001Exception(serverHost + ":" + serverPort + " " + e.getMessage());
			throw new E002Exception(serverHost + ":" + serverPort + " " + e.getMessage());
		}
	}

	public ProductLoggingService getService() {
		return service;
	}

	public String getSendTempFilePath() {
		return sendTempFilePath;
	}

	public int getMessageResendCount() {
		return messageResendCount;
	}

	public void setServerHost(final String serverHost) {
		this.serverHost = serverHost;
	}

	public void setServerPort(final int serverPort) {
		this.serverPort = serverPort;
	}

	public void setBusinessCode(final String businessCode) {
		this.businessCode = businessCode;
	}

	public void setSendTempFilePath(final String sendTempFilePath) {
		this.sendTempFilePath = sendTempFilePath;
	}

	public void setReceivePath(final String receivePath) {
		this.receivePath = receivePath;
	}

	public void setBytesPerMessage(final int bytesPerMessage) {
		this.bytesPerMessage = bytesPerMessage;
	}

	public void setMessageResendCount(final int messageResendCount) {
		this.messageResendCount = messageResendCount;
	}

	public void setConnectTimeoutSec(final int connectTimeoutSec) {
		this.connectTimeoutSec = connectTimeoutSec;
	}

	public void setReadTimeoutSec(final int readTimeoutSec) {
		this.readTimeoutSec = readTimeoutSec;
	}

	public void setLoggingType(final String loggingType) {
		this.loggingType = loggingType;
	}

	public void setLoggingTaskCount(final int loggingTaskCount) {
		this.loggingTaskCount = loggingTaskCount;
	}

	public void setLoggingBasePath(final String loggingBasePath) {
		this.loggingBasePath = loggingBasePath;
	}
}
