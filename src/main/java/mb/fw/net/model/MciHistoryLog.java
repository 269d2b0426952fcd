/*
 * Carries one history row as JSON into the logging API. Its property names match the named
 * parameters of the MCI_HISTORY_LOG insert, and the two fluent setters return this so calls can be
 * chained.
 */
package mb.fw.net.model;

import io.swagger.annotations.ApiModel;

import lombok.Data;

/**
 * One row of the product history log, as the logging API takes it.
 */
@Data
@ApiModel(description = "MCI 이력 로그")
public class MciHistoryLog {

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
	String groupId;

	public MciHistoryLog refInterfaceId(String refInterfaceId) {
		this.refInterfaceId = refInterfaceId;
		return this;
	}

	public MciHistoryLog refTransactionId(String refTransactionId) {
		this.refTransactionId = refTransactionId;
		return this;
	}
}
