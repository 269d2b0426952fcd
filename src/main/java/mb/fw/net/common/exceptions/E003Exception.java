/*
 * An unchecked exception that carries result code LNK_E003 together with the given message text.
 */
package mb.fw.net.common.exceptions;

import mb.fw.net.product.et.CommonResultCode;

public class E003Exception extends CodeException {

	private static final long serialVersionUID = 1L;

	public E003Exception(String message) {
		super(CommonResultCode.LNK_E003, message);
	}
}
