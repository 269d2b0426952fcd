/*
 * An unchecked exception that carries result code LNK_E002 together with the given message text.
 */
package mb.fw.net.common.exceptions;

import mb.fw.net.product.et.CommonResultCode;

public class E002Exception extends CodeException {

	private static final long serialVersionUID = 1L;

	public E002Exception(String message) {
		super(CommonResultCode.LNK_E002, message);
	}
}
