/*
 * Holds the REST provider adaptor's settings, which Spring binds from properties under
 * network.adaptor.provider.rest. It owns one ProductLoggingService whose lifecycle follows the
 * adaptor's start and stop. Routing queue names are looked up per interface in the Spring
 * Environment.
 */
package mb.fw.net.provider.rest;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.common.constant.AdaptorPropPrefix;
import mb.fw.net.product.logging.ProductLoggingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.Environment;
import org.springframework.jms.core.JmsTemplate;

@ConfigurationProperties(prefix = "network.adaptor.provider.rest", ignoreUnknownFields = true)
public class RestNetworkAdaptor implements NetworkAdaptor {

    private static final Logger log = LoggerFactory.getLogger(RestNetworkAdaptor.class);
    boolean enabled;
    /**
     * Defaults to 0, so it must be set to at least 1: the service passes it to newFixedThreadPool,
     * which rejects values below 1.
     */
    int loggingTaskCount;
    String loggingBasePath;
    String loggingType = "NONE";
    /**
     * 4 MiB, i.e. 4,194,304 bytes.
     */
    int sendlimitSize = 1024 * 1024 * 4;
    int requestTimeOutSec = 120;

    @Autowired
    Environment env;
    /**
     * Optional, so it stays null when no JmsTemplate bean exists; JMS logging then fails for each
     * record inside the service.
     */
    @Autowired(required = false)
    JmsTemplate jmsTemplate;
    /**
     * The same instance is returned by getService, so records queued through it go to the worker
     * that start launches.
     */
    ProductLoggingService service = new ProductLoggingService();

    public RestNetworkAdaptor() {

    }

    /**
     * Passes the base path, task count, logging type and JMS template on, so records go by HTTP to
     * loggingBasePath or by JMS, or are discarded with loggingType "NONE", the default.
     */
    @Override
    public void start() {
        service.setLoggingBasePath(this.loggingBasePath);
        service.setLoggingTaskCount(this.loggingTaskCount);
        service.setLoggingType(this.loggingType);
        service.setJmsTemplate(this.jmsTemplate);
        // The setters must come first, because service.start reads the base path and task count
        // once. Retry count and retry pause are not passed, so the service's defaults of 3 and 300
        // ms apply.
        service.start();
    }

    @Override
    public void stop() {
        // Stops the service's worker; records still queued at that point are not delivered.
        service.stop();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public int getLoggingTaskCount() {
        return loggingTaskCount;
    }

    public void setLoggingTaskCount(final int loggingTaskCount) {
        this.loggingTaskCount = loggingTaskCount;
    }

    public String getLoggingBasePath() {
        return loggingBasePath;
    }

    public void setLoggingBasePath(final String loggingBasePath) {
        this.loggingBasePath = loggingBasePath;
    }

    public void setLoggingType(final String loggingType) {
        this.loggingType = loggingType;
    }

    public int getSendlimitSize() {
        return sendlimitSize;
    }

    public void setSendlimitSize(final int sendlimitSize) {
        this.sendlimitSize = sendlimitSize;
    }

    public int getRequestTimeOutSec() {
        return requestTimeOutSec;
    }

    public void setRequestTimeOutSec(final int requestTimeOutSec) {
        this.requestTimeOutSec = requestTimeOutSec;
    }

    /**
     * The JMS queue of the adaptor that serves the interface, from
     * network.adaptor.provider.rest.route.&lt;interfaceId&gt;; null when none is set.
     */
    public String getRouteQueueName(final String interfaceId) {
        return env.getProperty(AdaptorPropPrefix.MCIREST_ADAPTOR_PREFIX + ".route." + interfaceId);
    }

    public ProductLoggingService getService() {
        return this.service;
    }

}
