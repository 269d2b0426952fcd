/*
 * When network.adaptor.call.http.enabled is true, registers an HttpCallNetworkAdaptor as the bean
 * named adaptor, with Spring calling start after creation and stop on shutdown. Before returning
 * the adaptor, the factory writes the Swagger base package and API info into static fields of
 * SwaggerConfiguration, titled with the adaptor name from the injected AdaptorConfigBean.
 */
package mb.fw.net.configuration;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.call.http.HttpCallNetworkAdaptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.service.Contact;

@Configuration
public class CallConfiguration {

	private static final Logger log = LoggerFactory.getLogger(CallConfiguration.class);

	@Autowired
	AdaptorConfigBean bean;

	@ConditionalOnProperty(name= "network.adaptor.call.http.enabled", matchIfMissing=false)
	@Bean(initMethod = "start", destroyMethod = "stop", name="adaptor")
	public HttpCallNetworkAdaptor httpCallAdaptor() {	

		//Swagger 파라미터 설정
		SwaggerConfiguration.basePackage = "mb.fw.net.call.http.controller";
		// These static writes happen only when this bean is built, so Swagger picks up the HTTP
		// controller package and this title only if it reads the fields after this method has run.
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder().title(bean.getAdaptorName() + " - OPENAPI")
				.description("Http 호출 Adaptor 입니다.")
				.contact(new Contact("examplevendor", "http://www.vendor.example/", "support@vendor.example"))
				.version("1.0").build();
		
		// Spring calls start on the returned instance, and stop when the context closes.
		return new HttpCallNetworkAdaptor();
	}
}
