/*
 * An unchecked exception that carries result code LNK_E006 together with the given message text.
 */
package mb.fw.net.common.exceptions;

import mb.fw.net.product.et.CommonResultCode;

public class E006Exception extends CodeException {

	private static final long serialVersionUID = 1L;

	public E006Exception(String message) {
		super(CommonResultCode.LNK_E006, message);
	}
}
