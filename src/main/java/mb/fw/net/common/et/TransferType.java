/*
 * Gives a frame's direction, which ByteBufUtils.printPretty logs next to the pattern.
 */
package mb.fw.net.common.et;

public enum TransferType {
	INBOUND,
	OUTBOUND
}
