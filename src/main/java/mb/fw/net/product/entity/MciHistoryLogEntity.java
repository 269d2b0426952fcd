/*
 * Serializable form of a history row sent on the MCI.LOGGING queue, where the logging adaptor's
 * listener inserts it.
 */
package mb.fw.net.product.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A history log row as it travels to the queue MCI.LOGGING.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MciHistoryLogEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	String interfaceId;
	String transactionId;
	String adaptor;
	String pattern;
	String srcOrg;
	String trgOrg;
	String resultCd;
	String resultMsg;
	String resultDt;
	String refInterfaceId;
	String refTransactionId;
	String direction;
	String msgData;
	String fileName;
	/**
	 * Not among the insert's parameters, so it is never stored.
	 */
	int retryCount;
	String groupId;
}
