package mb.fw.net.kftc.file;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 금융결제원 파일송수신 전문 하나: 길이(4, ASCII, 자신 제외) + 공통부 + 전문종별 개별부. 클라이언트와 서버가 같이 쓴다.
 * <pre>
 * 공통부        업무구분코드(3) 기관코드(10) 전문종별코드(4) 거래구분코드(1: S 송신 R 수신 I 조회 C 취소)
 *               송수신FLAG(1: C 이용기관 B 센터) 파일구분코드(8) 응답코드(3)
 * 0600/0610     전송일시(10, MMddHHmmss) 업무관리정보(3: 001 개시, 004 종료) 송신자명(20) 송신자암호(16)
 * 0630/0640     파일명(20) 파일크기(12) 전문바이트수(4) 파일일자(8, yyyyMMdd)
 * 0320/0310     BLOCK-NO(4) SEQ-NO(3) 실데이터 BYTE수(5) 데이터
 * 0620          BLOCK-NO(4) 최종 SEQ-NO(3)
 * 0300          BLOCK-NO(4) 최종 SEQ-NO(3) 결번갯수(3) 결번DATA(100, SEQ 마다 결번이면 '1' 아니면 '0')
 * </pre>
 * 개별부를 읽지 못한 전문은 응답코드 800(전문 형식 오류)으로 표시된다.
 */
public class KftcFileMessage implements Cloneable {

	private static final Logger log = LoggerFactory.getLogger(KftcFileMessage.class);

	public static final Charset CHARSET = Charset.forName("euc-kr");

	/** 한 전문에 실을 수 있는 최대 데이터 (길이 9999 - 공통부 30 - 데이터 헤더 12) */
	public static final int MAX_BYTES_PER_MESSAGE = 9957;

	/** 0630/0640 파일명 필드의 바이트 수 */
	public static final int FILE_NAME_LENGTH = 20;

	// 공통부
	public String businessCode = "";
	public String orgCode = "";
	public String type = "";
	public String trxCode = "";
	public String srFlag = "";
	public String fileCode = "";
	public String resCode = "000";

	// 0600/0610
	public String sendTime = "";
	public String manageCode = "";
	public String senderName = "";
	public String senderPassword = "";

	// 0630/0640
	public String fileName = "";
	public long fileSize;
	public int bytesPerMessage;
	public String fileDate = "";

	// 0320/0310/0620/0300 (0300 은 결번DATA 를 data 에 담는다)
	public int blockNo;
	public int seqNo;
	public int missingCount;
	public byte[] data = new byte[0];

	/** 이 전문의 필드를 복사하고 전문종별과 응답코드를 바꾼 새 전문 (응답, 또는 같은 공통부의 다음 전문). 암호는 비운다. */
	public KftcFileMessage answer(String type, String resCode) {
		try {
			KftcFileMessage m = (KftcFileMessage) clone();
			m.type = type;
			m.resCode = resCode;
			m.senderPassword = "";
			return m;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(OutputStream out) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		text(body, businessCode, 3);
		text(body, orgCode, 10);
		text(body, type, 4);
		text(body, trxCode, 1);
		text(body, srFlag, 1);
		text(body, fileCode, 8);
		text(body, resCode, 3);
		switch (type) {
			case "0600": case "0610":
				text(body, sendTime, 10);
				text(body, manageCode, 3);
				text(body, senderName, 20);
				text(body, senderPassword, 16);
				break;
			case "0630": case "0640":
				text(body, fileName, FILE_NAME_LENGTH);
				number(body, fileSize, 12);
				number(body, bytesPerMessage, 4);
				text(body, fileDate, 8);
				break;
			case "0320": case "0310":
				number(body, blockNo, 4);
				number(body, seqNo, 3);
				number(body, data.length, 5);
				body.write(data);
				break;
			case "0620":
				number(body, blockNo, 4);
				number(body, seqNo, 3);
				break;
			case "0300":
				number(body, blockNo, 4);
				number(body, seqNo, 3);
				number(body, missingCount, 3);
				body.write(data);
				break;
			default:
				break;
		}
		byte[] frame = body.toByteArray();
		log.info("KFTC SEND [{}]", shown(frame, type));
		out.write(String.format("%04d", frame.length).getBytes(CHARSET));
		out.write(frame);
		out.flush();
	}

	/** 전문 하나를 읽는다. 연결이 끊기면 EOFException. */
	public static KftcFileMessage read(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] length = new byte[4];
		din.readFully(length);
		byte[] frame;
		try {
			frame = new byte[Integer.parseInt(new String(length, CHARSET))];
		} catch (NumberFormatException e) {
			throw new IOException("bad length field : " + new String(length, CHARSET));
		}
		din.readFully(frame);

		KftcFileMessage m = new KftcFileMessage();
		ByteBuffer buf = ByteBuffer.wrap(frame);
		try {
			m.businessCode = text(buf, 3);
			m.orgCode = text(buf, 10);
			m.type = text(buf, 4);
			m.trxCode = text(buf, 1);
			m.srFlag = text(buf, 1);
			m.fileCode = text(buf, 8);
			m.resCode = text(buf, 3);
			switch (m.type) {
				case "0600": case "0610":
					m.sendTime = text(buf, 10);
					m.manageCode = text(buf, 3);
					m.senderName = text(buf, 20);
					m.senderPassword = text(buf, 16);
					break;
				case "0630": case "0640":
					m.fileName = text(buf, FILE_NAME_LENGTH);
					m.fileSize = Long.parseLong(text(buf, 12));
					m.bytesPerMessage = number(buf, 4);
					m.fileDate = text(buf, 8);
					break;
				case "0320": case "0310":
					m.blockNo = number(buf, 4);
					m.seqNo = number(buf, 3);
					m.data = new byte[number(buf, 5)];
					buf.get(m.data);
					break;
				case "0620":
					m.blockNo = number(buf, 4);
					m.seqNo = number(buf, 3);
					break;
				case "0300":
					m.blockNo = number(buf, 4);
					m.seqNo = number(buf, 3);
					m.missingCount = number(buf, 3);
					m.data = new byte[KftcFileSession.SEQUENCES_PER_BLOCK];
					buf.get(m.data);
					break;
				default:
					m.resCode = "800";
			}
		} catch (RuntimeException e) {
			m.resCode = "800";
		}
		log.info("KFTC RECV [{}]", shown(frame, m.type));
		return m;
	}

	/** 로그에 남길 앞부분 (0600 은 암호 앞까지, 데이터 전문은 데이터 앞까지) */
	static String shown(byte[] frame, String type) {
		int length = type.equals("0600") ? 63 : type.equals("0320") || type.equals("0310") ? 42 : 80;
		return new String(frame, 0, Math.min(frame.length, length), CHARSET);
	}

	/** 왼쪽 정렬, 공백 채움, 바이트 단위로 자른다 */
	static void text(ByteArrayOutputStream out, String value, int width) {
		byte[] field = new byte[width];
		Arrays.fill(field, (byte) ' ');
		byte[] bytes = value == null ? new byte[0] : value.getBytes(CHARSET);
		System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, width));
		out.write(field, 0, width);
	}

	/** 오른쪽 정렬, 0 채움 */
	static void number(ByteArrayOutputStream out, long value, int width) {
		text(out, String.format("%0" + width + "d", value), width);
	}

	static int number(ByteBuffer buf, int width) {
		return Integer.parseInt(text(buf, width));
	}

	static String text(ByteBuffer buf, int width) {
		byte[] field = new byte[width];
		buf.get(field);
		return new String(field, CHARSET).trim();
	}
}
