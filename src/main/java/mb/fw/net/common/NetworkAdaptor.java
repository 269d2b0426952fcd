/*
 * Lifecycle contract for an adaptor: start and stop, with no arguments.
 */
package mb.fw.net.common;

public interface NetworkAdaptor {

	public void start();

	public void stop();
}
