/*
 * An unchecked exception that carries result code LNK_E001 together with the given message text.
 */
package mb.fw.net.common.exceptions;

import mb.fw.net.product.et.CommonResultCode;

public class E001Exception extends CodeException {

	private static final long serialVersionUID = 1L;

	public E001Exception(String message) {
		super(CommonResultCode.LNK_E001, message);
	}
}
