/*
 * Lets a handler read the CommonResultCode an exception carries, as CodeException does.
 */
package mb.fw.net.common.exceptions;

import mb.fw.net.product.et.CommonResultCode;

public interface ExceptionCode {

	CommonResultCode getResultCode();
}
