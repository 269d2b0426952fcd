/*
 * Registers a BeanPostProcessor that runs before an adaptor bean's init callbacks. It builds a JMS
 * invoker proxy for NetworkAdaptorCallback and hands it over through setNetworkAdaptorCallback.
 * Beans that are not NetworkAdaptorCallbackConfig, or whose callbackQueueName is null, pass
 * through unchanged.
 */
package mb.fw.net.configuration;

import com.indigo.indigomq.pool.PooledConnectionFactory;

import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.NetworkAdaptorCallbackConfig;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.remoting.JmsInvokerProxyFactoryBean;

/**
 * call-type JMS: an adaptor with a callback-queue-name gets, before it starts, a JMS invoker proxy
 * of NetworkAdaptorCallback on that queue with its callback-receive-timeout.
 */
@Configuration
public class CallbackConfiguration {

	/**
	 * Declared static so the post-processor can exist before this configuration class is
	 * instantiated. The connection factory is fetched through ObjectProvider only when some bean
	 * actually needs a proxy.
	 */
	@Bean
	public static BeanPostProcessor networkAdaptorCallbackPostProcessor(ObjectProvider<PooledConnectionFactory> jmsConnectionFactory) {
		return new BeanPostProcessor() {
			@Override
			public Object postProcessBeforeInitialization(Object bean, String beanName) {
				if (bean instanceof NetworkAdaptorCallbackConfig && ((NetworkAdaptorCallbackConfig) bean).callbackQueueName() != null) {
					NetworkAdaptorCallbackConfig config = (NetworkAdaptorCallbackConfig) bean;
					JmsInvokerProxyFactoryBean proxy = new JmsInvokerProxyFactoryBean();
					// getObject throws if no PooledConnectionFactory bean exists, so setting a
					// callback queue name requires JMS to be configured.
					proxy.setConnectionFactory(jmsConnectionFactory.getObject());
					proxy.setQueueName(config.callbackQueueName());
					proxy.setReceiveTimeout(config.callbackReceiveTimeout());
					proxy.setServiceInterface(NetworkAdaptorCallback.class);
					// Spring does not manage this factory bean, so afterPropertiesSet must be
					// called here to build the proxy that getObject returns.
					proxy.afterPropertiesSet();
					config.setNetworkAdaptorCallback((NetworkAdaptorCallback) proxy.getObject());
				}
				return bean;
			}
		};
	}
}
