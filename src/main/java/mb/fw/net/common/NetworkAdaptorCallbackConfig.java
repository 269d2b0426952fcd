package mb.fw.net.common;

/**
 * Settings of the JMS invoker proxy of NetworkAdaptorCallback that an adaptor is given.
 */
public interface NetworkAdaptorCallbackConfig {

	void setNetworkAdaptorCallback(NetworkAdaptorCallback networkAdaptorCallback);

	String callbackQueueName();

	long callbackReceiveTimeout();
}
