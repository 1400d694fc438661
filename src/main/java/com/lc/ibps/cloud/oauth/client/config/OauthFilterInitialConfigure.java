package com.lc.ibps.cloud.oauth.client.config;

import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.cloud.filter.ClientWhiteIpFilter;
import com.lc.ibps.cloud.filter.GatewayFilter;
import com.lc.ibps.cloud.filter.LogFilter;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenGeneratorFilter;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenValidatorFilter;
import com.lc.ibps.cloud.oauth.client.filter.PermissionValidatorFilter;
import com.lc.ibps.cloud.oauth.client.service.impl.DefaultCleanService;
import com.lc.ibps.cloud.oauth.client.service.impl.DefaultTenantTokenService;

import javax.servlet.Filter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OauthFilterInitialConfigure {

	@Bean
	public FilterRegistrationBean<Filter> logRegistration() {
		FilterRegistrationBean<Filter>  log= new FilterRegistrationBean<Filter>();
		// Inside a @Configuration class, calling the @Bean method returns the container's
		// singleton filter. The registered filter is therefore the same instance whose @Autowired
		// fields Spring fills.
		log.setFilter(logFilter());
		log.addUrlPatterns("/*");
		log.setName("logFilter");
		// 优先级
		log.setOrder(0);
		return log;
	}
	
	@Bean
	public Filter logFilter() {
		return new LogFilter();
	}
	
	@Bean
	public FilterRegistrationBean<Filter> gatewayRegistration() {
		FilterRegistrationBean<Filter>  gateway= new FilterRegistrationBean<Filter>();
		gateway.setFilter(gatewayFilter());
		gateway.addUrlPatterns("/*");
		// Lower order runs earlier, so GatewayFilter runs after LogFilter (0) and before
		// ClientWhiteIpFilter (2).
		gateway.setName("gatewayFilter");
		// 优先级
		gateway.setOrder(1);
		return gateway;
	}

	@Bean
	public Filter gatewayFilter() {
		return new GatewayFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> whiteIpRegistration() {
		FilterRegistrationBean<Filter>  whiteIp= new FilterRegistrationBean<Filter>();
		whiteIp.setFilter(whiteIpFilter());
		whiteIp.addUrlPatterns("/*");
		whiteIp.setName("whiteIpFilter");
		// 优先级
		whiteIp.setOrder(2);
		return whiteIp;
	}
	
	@Bean
	public Filter whiteIpFilter() {
		return new ClientWhiteIpFilter();
	}
	
	@Bean
	public FilterRegistrationBean<Filter> accessTokenGeneratorRegistration() {
		FilterRegistrationBean<Filter>  generator= new FilterRegistrationBean<Filter>();
		generator.setFilter(accessTokenGeneratorFilter());
		generator.addUrlPatterns("/*");
		// Order 10 matches getOrder() in AccessTokenGeneratorFilter, so both agree that generation
		// comes before validation at 20.
		generator.setName("accessTokenGeneratorFilter");
		// 优先级
		generator.setOrder(10);
		return generator;
	}

	@Bean
	public Filter accessTokenGeneratorFilter() {
		return new AccessTokenGeneratorFilter();
	}
	
	@Bean
	public FilterRegistrationBean<Filter> accessTokenValidatorRegistration() {
		FilterRegistrationBean<Filter>  validator= new FilterRegistrationBean<Filter>();
		validator.setFilter(accessTokenValidatorFilter());
		validator.addUrlPatterns("/*");
		validator.setName("accessTokenValidatorFilter");
		// 优先级
		validator.setOrder(20);
		return validator;
	}
	
	@Bean
	public Filter accessTokenValidatorFilter() {
		return new AccessTokenValidatorFilter();
	}
	
	@Bean
	public FilterRegistrationBean<Filter> permissionValidatorRegistration() {
		FilterRegistrationBean<Filter>  permission= new FilterRegistrationBean<Filter>();
		permission.setFilter(permissionValidatorFilter());
		permission.addUrlPatterns("/*");
		permission.setName("permissionValidatorFilter");
		// 优先级
		permission.setOrder(30);
		return permission;
	}
	
	@Bean
	public Filter permissionValidatorFilter() {
		return new PermissionValidatorFilter();
	}

	@Bean
	public ITenantTokenService defaultTenantTokenService(){
		// Injected by @Resource into AccessTokenGeneratorFilter, which calls getAccessToken() on
		// it when a request carries no usable token.
		return new DefaultTenantTokenService();
	}


	@Bean
	public ICleanService defaultICleanService(){
		return new DefaultCleanService();
	}

}
