/*
 * Fixed set of result codes, each pairing a four-character code string with a Korean description
 * read through getCode and getMessage; every constant's name is its code string with the LNK_
 * prefix.
 */
package mb.fw.net.product.et;

public enum CommonResultCode {
	
	LNK_0000 ("0000", "데이터 송/수신 완료"),
	LNK_0001 ("0001", "데이터 송/수신중"),
	LNK_E001 ("E001", "네트워크 연결 거부"), 
	LNK_E002 ("E002", "네트워크 연결 실패"),
	LNK_E003 ("E003", "기관 통신 처리 Timeout 발생"), 
	LNK_E004 ("E004", "기관 통신 처리 기타 오류"), 
	LNK_E005 ("E005", "data 값이 존재 하지 않음"), 
	LNK_E006 ("E006", "파일 처리 실패 "), 
	LNK_E007 ("E007", "기관 처리한도 초과"),
	LNK_E008 ("E008", "기관 오류 코드"),
	LNK_E009 ("E009", "전문 변환 오류"),
	LNK_E100 ("E100", "요청한 인터페이스의 라우팅 정보가 없음 등록을 요청하세요"),
	LNK_E101 ("E101", "대상 Adaptor 호출 실패 "),
	LNK_E102 ("E102", "Call Adaptor 호출 실패 "),
	LNK_E103 ("E103", "수신 데이터로부터 참조할 interface 정보가 없음"),
	LNK_E104 ("E104", "업무 호출 실패 "),
	LNK_E105 ("E105", "전송 가능 용량을 초과하였습니다"),
	LNK_E106 ("E106", "지원하지 않는 기능"),
	LNK_E200 ("E200", "Call Adaptor or System 내부 에러")
	;

	private final String code;
	private final String message;
	
	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Enum constructors are implicitly private, so the constants listed above are the whole set of
	 * values.
	 */
	private CommonResultCode(final String code, final String message) {
		this.code = code;
		this.message = message;
	}
}
