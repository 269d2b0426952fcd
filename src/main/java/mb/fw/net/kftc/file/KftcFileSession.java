package mb.fw.net.kftc.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import mb.fw.net.common.exceptions.E007Exception;
import mb.fw.net.common.util.DateUtils;

/**
 * 파일송수신 연결 하나. 이용기관(클라이언트)과 센터(서버)가 같이 쓴다. 파일을 보내는 쪽이 0630 으로 sendFile 을,
 * 받는 쪽이 0640 으로 답한 뒤 receiveData 를 부른다. 데이터는 100 SEQ 를 한 BLOCK 으로 0320 으로 보내고, 블록마다
 * 0620 으로 결번을 묻고 0300 이 알려준 결번을 0310 으로 다시 보낸다.
 */
public class KftcFileSession implements Closeable {

	public static final int SEQUENCES_PER_BLOCK = 100;

	/** 한 블록의 결번 재전송 최대 회수. 넘으면 E007 */
	static final int RESEND_ROUNDS = 3;

	Socket socket;
	InputStream in;
	OutputStream out;

	/** 이 쪽이 보내는 전문의 송수신FLAG (C 이용기관, B 센터) */
	String srFlag;

	public KftcFileSession(Socket socket, int readTimeoutSec, String srFlag) throws IOException {
		this.socket = socket;
		this.srFlag = srFlag;
		socket.setSoTimeout(readTimeoutSec * 1000);
		socket.setTcpNoDelay(true);
		in = new BufferedInputStream(socket.getInputStream());
		out = new BufferedOutputStream(socket.getOutputStream());
	}

	public void send(KftcFileMessage m) throws IOException {
		m.srFlag = srFlag;
		m.write(out);
	}

	public KftcFileMessage read() throws IOException {
		return KftcFileMessage.read(in);
	}

	/** 보내고 응답을 읽는다. 기대한 전문종별이 아니면 응답코드 800 */
	public KftcFileMessage call(KftcFileMessage m, String answerType) throws IOException {
		send(m);
		KftcFileMessage answer = read();
		if (!answer.type.equals(answerType)) answer.resCode = "800";
		return answer;
	}

	/** 0600 업무개시(001)/종료(004) 를 보내고 0610 의 응답코드를 돌려준다 */
	public String manage(KftcFileMessage common, String manageCode, String senderName, String senderPassword) throws IOException {
		KftcFileMessage m = common.answer("0600", "000");
		m.sendTime = DateUtils.today14().substring(4);
		m.manageCode = manageCode;
		m.senderName = senderName;
		m.senderPassword = senderPassword;
		return call(m, "0610").resCode;
	}

	/** 0630 파일정보를 보내고, 0640 이 000 이면 데이터를 블록 단위로 보낸다 */
	public String sendFile(KftcFileMessage info, byte[] data) throws IOException {
		String code = call(info, "0640").resCode;
		if (!code.equals("000")) return code;
		int count = (data.length + info.bytesPerMessage - 1) / info.bytesPerMessage;
		for (int block = 1; (block - 1) * SEQUENCES_PER_BLOCK < count; block++) {
			int last = Math.min(SEQUENCES_PER_BLOCK, count - (block - 1) * SEQUENCES_PER_BLOCK);
			for (int seq = 1; seq <= last; seq++) send(data(info, "0320", data, block, seq));
			for (int round = 0; ; round++) {
				KftcFileMessage ask = info.answer("0620", "000");
				ask.blockNo = block;
				ask.seqNo = last;
				KftcFileMessage missing = call(ask, "0300");
				if (!missing.resCode.equals("000")) return missing.resCode;
				if (missing.missingCount == 0) break;
				if (round == RESEND_ROUNDS) throw new E007Exception("block " + block + " still misses " + missing.missingCount + " sequences");
				for (int seq = 1; seq <= last; seq++) {
					if (missing.data[seq - 1] == '1') send(data(info, "0310", data, block, seq));
				}
			}
		}
		return "000";
	}

	KftcFileMessage data(KftcFileMessage info, String type, byte[] data, int block, int seq) {
		int offset = ((block - 1) * SEQUENCES_PER_BLOCK + seq - 1) * info.bytesPerMessage;
		KftcFileMessage m = info.answer(type, "000");
		m.blockNo = block;
		m.seqNo = seq;
		m.data = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + info.bytesPerMessage));
		return m;
	}

	/** 0630 의 파일을 받는다: 0320/0310 을 모으고 0620 마다 결번을 0300 으로 알린다. 마지막 블록에 결번이 없으면 끝 */
	public byte[] receiveData(KftcFileMessage info) throws IOException {
		byte[] file = new byte[(int) info.fileSize];
		int count = (file.length + info.bytesPerMessage - 1) / info.bytesPerMessage;
		int lastBlock = (count + SEQUENCES_PER_BLOCK - 1) / SEQUENCES_PER_BLOCK;
		boolean[] received = new boolean[count];
		while (count > 0) {
			KftcFileMessage m = read();
			if ((m.type.equals("0320") || m.type.equals("0310")) && m.resCode.equals("000")) {
				int index = (m.blockNo - 1) * SEQUENCES_PER_BLOCK + m.seqNo - 1;
				System.arraycopy(m.data, 0, file, index * info.bytesPerMessage, m.data.length);
				received[index] = true;
			} else if (m.type.equals("0620")) {
				KftcFileMessage report = m.answer("0300", "000");
				report.data = new byte[SEQUENCES_PER_BLOCK];
				Arrays.fill(report.data, (byte) '0');
				for (int seq = 1; seq <= m.seqNo; seq++) {
					if (!received[(m.blockNo - 1) * SEQUENCES_PER_BLOCK + seq - 1]) {
						report.data[seq - 1] = '1';
						report.missingCount++;
					}
				}
				send(report);
				if (report.missingCount == 0 && m.blockNo == lastBlock) break;
			} else if (!m.resCode.equals("800")) {
				throw new IOException("unexpected message " + m.type);
			}
		}
		return file;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
