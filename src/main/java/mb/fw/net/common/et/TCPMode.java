package mb.fw.net.common.et;

/**
 * ASync keeps connections to the remote hosts and answers on them; Sync answers on the connection
 * a frame arrived on.
 */
public enum TCPMode {
	ASync,
	Sync
}
