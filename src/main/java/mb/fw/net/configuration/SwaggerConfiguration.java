/*
 * Builds the Swagger 2 documentation for whichever adaptor was enabled, from two static fields
 * that the adaptor's factory method fills in.
 */
package mb.fw.net.configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Configuration
@EnableSwagger2
public class SwaggerConfiguration {
	private static final Logger log = LoggerFactory.getLogger(SwaggerConfiguration.class);

	/**
	 * Stays null until an adaptor factory runs; the Docket then selects handlers in this package
	 * and below.
	 */
	public static String basePackage = null;
	public static ApiInfo apiinfo = null;
	
	/**
	 * Forces the bean named adaptor to be created first, so both static fields are already set;
	 * with no adaptor enabled there is no such bean for this to resolve.
	 */
	@DependsOn({"adaptor"})
	@Bean
	public Docket api() {
		log.info("basePackage : " + basePackage);
		return new Docket(DocumentationType.SWAGGER_2)
				.apiInfo(apiinfo)
				.select()
				.apis(RequestHandlerSelectors.basePackage(basePackage))
				.paths(PathSelectors.any())
				.build();
	}

}
