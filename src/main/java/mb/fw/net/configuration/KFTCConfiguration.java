/*
 * Offers four KFTC file-transfer adaptor factories, each enabled by its own property and each
 * registered under the bean name adaptor, with start and stop as lifecycle methods. The CMS and
 * batch client factories also point Swagger at their controller package and set API info titled
 * with the configured adaptor name. The two server factories only create the adaptor. Because all
 * four share one bean name, at most one of them can end up as the adaptor bean.
 */
package mb.fw.net.configuration;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.kftc.file.batch.BatchNetworkAdaptor;
import mb.fw.net.kftc.file.batchserver.BatchServerAdaptor;
import mb.fw.net.kftc.file.cms.CMSNetworkAdaptor;
import mb.fw.net.kftc.file.cmsserver.CMSServerAdaptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.service.Contact;

@Configuration
public class KFTCConfiguration {

	private static final Logger log = LoggerFactory.getLogger(KFTCConfiguration.class);

	@Autowired
	AdaptorConfigBean bean;

	@ConditionalOnProperty(name= "network.adaptor.kftc-file.cms.enabled", matchIfMissing=false)
	@Bean(initMethod = "start", destroyMethod = "stop", name="adaptor")
	public CMSNetworkAdaptor cmsAdaptor() {	

		//Swagger 파라미터 설정
		SwaggerConfiguration.basePackage = "mb.fw.net.kftc.file.cms.controller";
		// Each client factory overwrites the same static Swagger fields, so the title and package
		// shown are those of the factory that ran.
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder().title(bean.getAdaptorName() + " - OPENAPI")
				.description("금융결제원의 자금관리 서비스를 제공합니다.")
				.contact(new Contact("examplevendor", "http://www.vendor.example/", "support@vendor.example"))
				.version("1.0").build();
		
		// Spring calls start on this instance once it is built, and stop when the context closes.
		return new CMSNetworkAdaptor();
	}

	@ConditionalOnProperty(name= "network.adaptor.kftc-file.batch.enabled", matchIfMissing=false)
	@Bean(initMethod = "start", destroyMethod = "stop", name="adaptor")
	public BatchNetworkAdaptor batchAdaptor() {	
		
		//Swagger 파라미터 설정
		SwaggerConfiguration.basePackage = "mb.fw.net.kftc.file.batch.controller";
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder().title(bean.getAdaptorName() + " - OPENAPI")
				.description("금융결제원의 일괄전송 업무 서비스를 제공합니다.")
				.contact(new Contact("examplevendor", "http://www.vendor.example/", "support@vendor.example"))
				.version("1.0").build();
		
		return new BatchNetworkAdaptor();
	}

	/**
	 * The server factories do no Swagger setup, so SwaggerConfiguration keeps whatever base
	 * package and info it already holds.
	 */
	@ConditionalOnProperty(name= "network.adaptor.kftc-file.cmsserver.enabled", matchIfMissing=false)
	@Bean(initMethod = "start", destroyMethod = "stop", name="adaptor")
	public CMSServerAdaptor cmsServerAdaptor() {	
		return new CMSServerAdaptor();
	}

	@ConditionalOnProperty(name= "network.adaptor.kftc-file.batchserver.enabled", matchIfMissing=false)
	@Bean(initMethod = "start", destroyMethod = "stop", name="adaptor")
	public BatchServerAdaptor batchServerAdaptor() {	
		return new BatchServerAdaptor();
	}
}
