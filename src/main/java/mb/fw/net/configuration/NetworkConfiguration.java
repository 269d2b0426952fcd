/*
 * Registers, under Spring property switches, one TCP network adaptor and its matching message
 * extractor for length-field, delimiter or fixed-length framing, plus simulator variants of the
 * length and fixed-length forms. Each adaptor factory first writes the Swagger scan package and
 * API description into static fields of SwaggerConfiguration, then returns the adaptor. Spring
 * starts that adaptor with start and stops it with stop at shutdown. Every adaptor registers under
 * the one bean name adaptor, which SwaggerConfiguration's Docket waits on, so the static fields
 * are set before it reads them.
 */
package mb.fw.net.configuration;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.fixedlength.FixedLengthExtractor;
import mb.fw.net.fixedlength.FixedLengthNetworkAdaptor;
import mb.fw.net.tcpdelimiter.TcpdelimiterExtractor;
import mb.fw.net.tcpdelimiter.TcpdelimiterNetworkAdaptor;
import mb.fw.net.tcplength.TcplengthExtractor;
import mb.fw.net.tcplength.TcplengthNetworkAdaptor;
import mb.fw.net.test.fixedlength.FixedlengthTestAdaptor;
import mb.fw.net.test.fixedlength.FixedlengthTestExtractor;
import mb.fw.net.test.tcplength.TcplengthTestAdaptor;
import mb.fw.net.test.tcplength.TcplengthTestExtractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;

@Configuration
public class NetworkConfiguration {
	private static final Logger log = LoggerFactory.getLogger(NetworkConfiguration.class);
	/**
	 * Injected before any factory method below runs, because those are instance methods of this
	 * configuration object; only its adaptor name is read, to title the API page.
	 */
	@Autowired
	AdaptorConfigBean	bean;

	String basePackage = null;
	ApiInfo apiinfo = null;

	/**
	 * 길이 필드 기반의 TCP 통신 모듈
	 */
	@ConditionalOnProperty(name = "network.adaptor.tcp-message.length.enabled", matchIfMissing = false)
	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	public TcplengthNetworkAdaptor tcpLengthAdaptor() {
		// Must be set before the return, since the Docket bean depends on adaptor and reads this
		// static field once this bean has been created.
		SwaggerConfiguration.basePackage = "mb.fw.net.tcplength.controller";
		
		// The title joins the configured adaptor name with a fixed suffix, e.g. a name of GW01
		// gives "GW01 - OPENAPI".
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder().title(bean.getAdaptorName() + " - OPENAPI")
				.description("길이 필드 기반 TCP 통신 모듈입니다.")
				.contact(new Contact("example-vendor", "http://www.vendor.example/", "support@vendor.example"))
				.version("1.0")
				.build();
		
		// Spring calls start on the returned object after creating it and stop when the context
		// closes; the property above matches when present and not false, and absent means no bean.
		return new TcplengthNetworkAdaptor();
	}
	
	/**
	 * 구분자 기반의 TCP 통신 모듈
	 */
	@ConditionalOnProperty(name = "network.adaptor.tcp-message.delimiter.enabled", matchIfMissing = false)
	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	public TcpdelimiterNetworkAdaptor tcpdelimiterAdaptor() {
		// Enabling this and another adaptor property at once puts two definitions under the single
		// name adaptor.
		SwaggerConfiguration.basePackage = "mb.fw.net.tcpdelimiter.controller";
		
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder().title(bean.getAdaptorName() + " - OPENAPI")
				.description("구분자 기반 TCP 통신 모듈입니다.")
				.contact(new Contact("example-vendor", "http://www.vendor.example/", "support@vendor.example"))
				.version("1.0")
				.build();
		
		return new TcpdelimiterNetworkAdaptor();
	}

	/**
	 * 고정길이필드 기반의 TCP 통신 모듈
	 */
	@ConditionalOnProperty(name = "network.adaptor.tcp-message.fixed-length.enabled", matchIfMissing = false)
	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	public FixedLengthNetworkAdaptor tcpfixedlengthAdaptor() {
		// Points Swagger at the fixed-length controllers, so only handlers in that package appear
		// on the API page.
		SwaggerConfiguration.basePackage = "mb.fw.net.fixedlength.controller";
		
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder().title(bean.getAdaptorName() + " - OPENAPI")
				.description("고정길이필드 기반 TCP 통신 모듈입니다.")
				.contact(new Contact("example-vendor", "http://www.vendor.example/", "support@vendor.example"))
				.version("1.0")
				.build();

		return new FixedLengthNetworkAdaptor();
	}

	
	/**
	 * 길이 필드 기반의 TCP 메시지 추출기
	 */
	@ConditionalOnProperty(name = "network.adaptor.tcp-message.length.enabled", matchIfMissing = false)
	@Bean(name = "tcplengthExtractor")
	public TcplengthExtractor tcplengthExtractor() {
		
		// Shares the length property with tcpLengthAdaptor, so the extractor and its adaptor are
		// created together or not at all.
		return new TcplengthExtractor();
	}

	
	/**
	 * 고정길이필드 기반의 TCP 메시지 추출기
	 */
	@ConditionalOnProperty(name = "network.adaptor.tcp-message.fixed-length.enabled", matchIfMissing = false)
	@Bean(name = "fixedLengthExtractor")
	public FixedLengthExtractor fixedLengthExtractor() {
		
		return new FixedLengthExtractor();
	}
	
	
	/**
	 * 구분자 기반의 TCP 메시지 추출기
	 */
	@ConditionalOnProperty(name = "network.adaptor.tcp-message.delimiter.enabled", matchIfMissing = false)
	@Bean(name = "tcpdelimiterExtractor")
	public TcpdelimiterExtractor tcpdelimiterExtractor() {
		
		return new TcpdelimiterExtractor();
	}

	
	/**
	 * 길이 필드 기반의 TCP 통신 TEST 모듈
	 */
	@ConditionalOnProperty(name = "network.simulator.tcp-message.length.enabled", matchIfMissing = false)
	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	public TcplengthTestAdaptor testTcpLengthAdaptor() {
		// Simulator variants are switched by network.simulator properties rather than
		// network.adaptor ones, yet still claim the bean name adaptor and overwrite the same
		// static Swagger fields.
		SwaggerConfiguration.basePackage = "mb.fw.net.test.tcplength.controller";
		
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder().title(bean.getAdaptorName() + " - OPENAPI")
				.description("길이 필드 기반 TCP통신 TEST 모듈입니다.")
				.contact(new Contact("example-vendor", "http://www.vendor.example/", "support@vendor.example"))
				.version("1.0")
				.build();

		return new TcplengthTestAdaptor();
	}
	
	/**
	 * 길이 필드 기반의 TCP TEST 메시지 추출기
	 */
	@ConditionalOnProperty(name = "network.simulator.tcp-message.length.enabled", matchIfMissing = false)
	@Bean(name = "tcplengthTestExtractor")
	public TcplengthTestExtractor tcplengthTestExtractor() {
		
		// Gated by the same simulator property as testTcpLengthAdaptor, so it exists only
		// alongside it.
		return new TcplengthTestExtractor();
	}

	/**
	 * 고정길이필드 기반의 TCP 통신 TEST 모듈
	 */
	@ConditionalOnProperty(name = "network.simulator.tcp-message.fixed-length.enabled", matchIfMissing = false)
	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	public FixedlengthTestAdaptor testFixedLengthAdaptor() {
		SwaggerConfiguration.basePackage = "mb.fw.net.test.fixedlength.controller";
		
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder().title(bean.getAdaptorName() + " - OPENAPI")
				.description("고정길이필드 기반 TCP통신 TEST 모듈입니다.")
				.contact(new Contact("example-vendor", "http://www.vendor.example/", "support@vendor.example"))
				.version("1.0")
				.build();

		return new FixedlengthTestAdaptor();
	}
	
	/**
	 * 고정길이필드 기반의 TCP TEST 메시지 추출기
	 */
	@ConditionalOnProperty(name = "network.simulator.tcp-message.fixed-length.enabled", matchIfMissing = false)
	@Bean(name = "fixedlengthTestExtractor")
	public FixedlengthTestExtractor fixedlengthTestExtractor() {
		
		// Unlike the adaptors, no init or destroy method is declared, so Spring only constructs
		// it.
		return new FixedlengthTestExtractor();
	}
}
