package mb.fw.net.kftc.file.cms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.kftc.file.cms.message.Request;
import mb.fw.net.product.logging.ProductLoggingService;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "network.adaptor.kftc-file.cms", ignoreUnknownFields = true)
public class CMSNetworkAdaptor implements NetworkAdaptor {

	public static Map<String, String> resCodeMessage = new HashMap<>();
	public static Map<String, String> fileInquiryMessage = new HashMap<>();
	public static Map<String, String> fileCancelMessage = new HashMap<>();

	String sendTempFilePath;
	int messageResendCount = 3;
	ProductLoggingService service = new ProductLoggingService();

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	public String sendfileSync(Request request, String path) {
		return "090";
	}

	public String recvfileSync(Request request, ArrayList<String> completeFiles) {
		return "090";
	}

	public String fileInquiry(Request request) {
		return "090";
	}

	public String fileCancel(Request request) {
		return "090";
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
}
