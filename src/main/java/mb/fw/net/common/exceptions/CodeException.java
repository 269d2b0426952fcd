package mb.fw.net.common.exceptions;

import mb.fw.net.product.et.CommonResultCode;

/**
 * Base of the E00x exceptions: each carries the result code its name gives.
 */
public abstract class CodeException extends RuntimeException implements ExceptionCode {

	private static final long serialVersionUID = 1L;

	private final CommonResultCode resultCode;

	protected CodeException(CommonResultCode resultCode, String message) {
		super(message);
		this.resultCode = resultCode;
	}

	@Override
	public CommonResultCode getResultCode() {
		return resultCode;
	}
}
