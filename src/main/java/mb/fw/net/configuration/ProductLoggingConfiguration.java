/*
 * Registers, when network.adaptor.provider.log.enabled is set, an adaptor whose API description
 * says it writes history to a product log table, under the shared bean name adaptor with start and
 * stop hooks. Before returning it, the factory fills SwaggerConfiguration's static scan package
 * and API description, which the Docket reads after this bean is created.
 */
package mb.fw.net.configuration;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.product.ProductLoggingNetworkAdaptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.service.Contact;

@Configuration
public class ProductLoggingConfiguration {
	private static final Logger log = LoggerFactory.getLogger(ProductLoggingConfiguration.class);

	@Autowired
	AdaptorConfigBean bean;

	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	@ConditionalOnProperty(name = "network.adaptor.provider.log.enabled", matchIfMissing = false)
	public ProductLoggingNetworkAdaptor productLoggingAdaptor() {
		// Only controllers under this package are exposed on the API page.
		SwaggerConfiguration.basePackage = "mb.fw.net.product.controller";

		SwaggerConfiguration.apiinfo = new ApiInfoBuilder().title(bean.getAdaptorName() + " - OPENAPI")
				.description("제품 로그 테이블에 이력을 기록합니다.")
				.contact(new Contact("example-vendor", "http://www.vendor.example/", "support@vendor.example"))
				.version("1.0")
				.build();

		return new ProductLoggingNetworkAdaptor();
	}
}
