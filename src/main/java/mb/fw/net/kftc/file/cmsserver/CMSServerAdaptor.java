package mb.fw.net.kftc.file.cmsserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.kftc.file.KftcFileMessage;
import mb.fw.net.kftc.file.KftcFileSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 금융결제원 CMS 파일송수신 서버(센터). 연결마다 0600 의 송신자명/암호를 확인하고 거래구분에 따라
 * 파일을 받아 receivePath/파일일자/파일명 에 저장하거나(S), sendPath/기관코드/파일구분코드 의 파일을 내려주고
 * sent 폴더로 옮기거나(R), 저장한 파일을 조회(I)/취소(C, 삭제) 한다.
 */
@ConfigurationProperties(prefix = "network.adaptor.kftc-file.cmsserver", ignoreUnknownFields = true)
public class CMSServerAdaptor implements NetworkAdaptor {

	private static final Logger log = LoggerFactory.getLogger(CMSServerAdaptor.class);

	/** 수신 포트 */
	int bindPort;

	/** 허용하는 송신자명, 암호 */
	String senderName;
	String senderPassword;

	/** 받은 파일 저장 경로 */
	String receivePath;

	/** 내려줄 파일 경로 */
	String sendPath;

	/** 내려줄 때의 전문바이트수 */
	int bytesPerMessage = 4096;

	/**
	 * Becomes the SO_TIMEOUT of every accepted session.
	 */
	int readTimeoutSec = 30;

	/**
	 * Shared with the accept task. Closing it in stop makes accept throw, and the loop then sees
	 * isClosed and exits.
	 */
	ServerSocket serverSocket;
	/**
	 * Unbounded pool: one thread runs the accept loop and each connection gets its own.
	 */
	ExecutorService executor = Executors.newCachedThreadPool();

	@Override
	public void start() {
		// Binding happens on the caller's thread, so a port already in use fails startup with
		// IllegalStateException.
		try {
			serverSocket = new ServerSocket(bindPort);
		} catch (IOException e) {
			throw new IllegalStateException("bind fail : " + bindPort, e);
		}
		log.info("KFTC file server listening on {}", bindPort);
		executor.execute(() -> {
			while (!serverSocket.isClosed()) {
				// An accept failure is logged and the loop goes on while the socket stays open.
				try {
					Socket socket = serverSocket.accept();
					executor.execute(() -> serve(socket));
				} catch (IOException e) {
					log.info("KFTC file server accept end : {}", e.toString());
				}
			}
		});
	}

	@Override
	public void stop() {
		// Closing the socket first stops new sessions. shutdownNow then interrupts the running
		// tasks.
		try {
			serverSocket.close();
		} catch (IOException e) {
			log.warn("close fail", e);
		}
		executor.shutdownNow();
	}

	void serve(Socket socket) {
		// Flag B marks the messages this side sends as the center's.
		try (KftcFileSession session = new KftcFileSession(socket, readTimeoutSec, "B")) {
			KftcFileMessage open = session.read();
			String code = "000";
			// Checks run in order and the first failure wins: bad format or type gives 800, sender
			// name 310, password 320, and an unknown code or an R without a served folder 631.
			if (!open.resCode.equals("000") || !open.type.equals("0600")) code = "800";
			else if (!open.senderName.equals(senderName)) code = "310";
			else if (!open.senderPassword.equals(senderPassword)) code = "320";
			else if (!open.trxCode.matches("[SRIC]") || open.trxCode.equals("R") && !served(open)) code = "631";
			// The 0610 is sent even on failure; the session then closes with no more messages.
			session.send(open.answer("0610", code));
			if (!code.equals("000")) return;

			// For R the center drives the session: it pushes every file, then ends work with its
			// own 0600 004.
			if (open.trxCode.equals("R")) {
				sendFiles(session, open, Paths.get(sendPath, open.orgCode, open.fileCode));
				session.manage(open, "004", "", "");
				return;
			}
			// result stays 000 unless a store fails and is reported once in the final 0610.
			// Problems with single files go back in each 0640.
			String result = "000";
			KftcFileMessage m;
			while ((m = session.read()).type.equals("0630")) {
				code = check(m);
				// target is null when check fails. Every branch below uses it only after
				// confirming the code is 000.
				Path target = code.equals("000") ? Paths.get(receivePath, m.fileDate, m.fileName) : null;
				switch (open.trxCode) {
					case "S":
						// The size must fit the int-sized buffer of receiveData and the message
						// size must lie in 1..MAX_BYTES_PER_MESSAGE, otherwise 633. An existing
						// target gives 630, so stored files are not overwritten.
						if (code.equals("000")) code = m.fileSize < 0 || m.fileSize > Integer.MAX_VALUE || m.bytesPerMessage < 1 || m.bytesPerMessage > KftcFileMessage.MAX_BYTES_PER_MESSAGE ? "633" : Files.exists(target) ? "630" : "000";
						session.send(m.answer("0640", code));
						if (!code.equals("000")) break;
						// For a zero-byte file receiveData reads nothing and an empty file is
						// stored.
						byte[] data = session.receiveData(m);
						try {
							Files.createDirectories(target.getParent());
							Files.write(target, data);
							log.info("KFTC file stored : {} ({} bytes)", target, data.length);
						} catch (IOException e) {
							// A store failure does not end the session. Later 0630s are still
							// handled, and the final 0610 carries 090.
							log.error("KFTC file store fail : " + target, e);
							result = "090";
						}
						break;
					case "I":
						session.send(m.answer("0640", code.equals("000") && !Files.exists(target) ? "634" : code));
						break;
					default:
						// Only C reaches default. It deletes the stored file, and gives 634 if
						// there was none.
						session.send(m.answer("0640", code.equals("000") && !Files.deleteIfExists(target) ? "634" : code));
						break;
				}
			}
			// The first message that is not a 0630, normally the client's closing 0600, ends the
			// loop and gets this 0610.
			session.send(m.answer("0610", result));
		} catch (IOException | RuntimeException e) {
			// Runtime failures are caught as well, so each session end is logged.
			// Try-with-resources closes the socket.
			log.warn("KFTC session end : {}", e.toString());
		}
	}

	/** 0630 의 파일일자(yyyyMMdd) 와 파일명(경로 없이) 확인 */
	String check(KftcFileMessage m) {
		// fileDate must be exactly eight digits because it becomes a folder name.
		if (!m.resCode.equals("000") || !m.fileDate.matches("\\d{8}")) return "800";
		// Rejecting separators and a leading dot keeps the target a single name directly under
		// receivePath/fileDate.
		if (m.fileName.isEmpty() || m.fileName.startsWith(".") || m.fileName.contains("/") || m.fileName.contains("\\")) return "632";
		return "000";
	}

	/** R: sendPath/기관코드/파일구분코드 폴더가 있어야 한다 */
	boolean served(KftcFileMessage open) {
		// orgCode and fileCode may hold only word characters, because they name folders under
		// sendPath.
		return open.orgCode.matches("\\w+") && open.fileCode.matches("\\w+") && Files.isDirectory(Paths.get(sendPath, open.orgCode, open.fileCode));
	}

	void sendFiles(KftcFileSession session, KftcFileMessage open, Path folder) throws IOException {
		List<Path> files;
		try (Stream<Path> list = Files.list(folder)) {
			// Only regular files, in name order. The sent subfolder is a directory, so it is
			// skipped.
			files = list.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		for (Path file : files) {
			byte[] data = Files.readAllBytes(file);
			KftcFileMessage info = open.answer("0630", "000");
			info.fileName = file.getFileName().toString();
			info.fileSize = data.length;
			info.bytesPerMessage = bytesPerMessage;
			// Each file is sent with today's date, not the file's own date.
			info.fileDate = DateUtils.today14().substring(0, 8);
			// sendFile runs the 0630/0640 exchange and all the blocks. A code other than 000
			// leaves the file where it is.
			String code = session.sendFile(info, data);
			log.info("KFTC file served : {} -> {}", file, code);
			// createDirectories returns the sent folder. REPLACE_EXISTING overwrites an earlier
			// file with the same name there.
			if (code.equals("000")) Files.move(file, Files.createDirectories(folder.resolve("sent")).resolve(info.fileName), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public void setBindPort(final int bindPort) {
		this.bindPort = bindPort;
	}

	public void setSenderName(final String senderName) {
		this.senderName = senderName;
	}

	public void setSenderPassword(final String senderPassword) {
		this.senderPassword = senderPassword;
	}

	public void setReceivePath(final String receivePath) {
		this.receivePath = receivePath;
	}

	public void setSendPath(final String sendPath) {
		this.sendPath = sendPath;
	}

	public void setBytesPerMessage(final int bytesPerMessage) {
		this.bytesPerMessage = bytesPerMessage;
	}

	public void setReadTimeoutSec(final int readTimeoutSec) {
		this.readTimeoutSec = readTimeoutSec;
	}
}
