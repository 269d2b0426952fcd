/*
 * Registers, when network.adaptor.provider.rest.enabled is set, a REST adaptor under the shared
 * name adaptor together with a RestAuthorization bean. The adaptor factory first points Swagger at
 * the REST controllers and sets the page description, which SwaggerConfiguration's Docket reads
 * once adaptor exists.
 */
package mb.fw.net.configuration;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.provider.rest.RestAuthorization;
import mb.fw.net.provider.rest.RestNetworkAdaptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.service.Contact;

@Configuration
public class ProviderConfiguration {

	@Autowired
	AdaptorConfigBean bean;
	
	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	@ConditionalOnProperty(name = "network.adaptor.provider.rest.enabled", matchIfMissing = false)
	public RestNetworkAdaptor restAdaptor() {
		SwaggerConfiguration.basePackage = "mb.fw.net.provider.rest.controller";

		SwaggerConfiguration.apiinfo = new ApiInfoBuilder().title(bean.getAdaptorName() + " - OPENAPI")
				.description("MCI에 전문/파일을 송수신 요청합니다. <br>테스트용 임시 [00400200300001A123456789테스트요청12345ABCDE]")
				.contact(new Contact("example-vendor", "http://www.vendor.example/", "support@vendor.example"))
				.version("1.0")
				.build();
		

		// Spring calls start on this adaptor after creation and stop when the context closes.
		return new RestNetworkAdaptor();
	}
	
	/**
	 * Gated by the same property as restAdaptor, so the authorization bean exists exactly when the
	 * REST adaptor does.
	 */
	@ConditionalOnProperty(name = "network.adaptor.provider.rest.enabled", matchIfMissing = false)
	@Bean(name = "restAuthorization")
	public RestAuthorization restAuthorization() {
		return new RestAuthorization();
	}
	
}
