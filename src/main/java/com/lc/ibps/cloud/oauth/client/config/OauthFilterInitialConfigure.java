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
		FilterRegistrationBean<Filter>  gateway= new FilterRegistrationBean<Filter>();
		gateway.setFilter(whiteIpFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("whiteIpFilter");
		// 优先级
		gateway.setOrder(2);
		return gateway;
	}
	
	@Bean
	public Filter whiteIpFilter() {
		return new ClientWhiteIpFilter();
	}
	
	@Bean
	public FilterRegistrationBean<Filter> accessTokenGeneratorRegistration() {
		FilterRegistrationBean<Filter>  gateway= new FilterRegistrationBean<Filter>();
		gateway.setFilter(accessTokenGeneratorFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("accessTokenGeneratorFilter");
		// 优先级
		gateway.setOrder(10);
		return gateway;
	}

	@Bean
	public Filter accessTokenGeneratorFilter() {
		return new AccessTokenGeneratorFilter();
	}
	
	@Bean
	public FilterRegistrationBean<Filter> accessTokenValidatorRegistration() {
		FilterRegistrationBean<Filter>  gateway= new FilterRegistrationBean<Filter>();
		gateway.setFilter(accessTokenValidatorFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("accessTokenValidatorFilter");
		// 优先级
		gateway.setOrder(20);
		return gateway;
	}
	
	@Bean
	public Filter accessTokenValidatorFilter() {
		return new AccessTokenValidatorFilter();
	}
	
	@Bean
	public FilterRegistrationBean<Filter> permissionValidatorRegistration() {
		FilterRegistrationBean<Filter>  gateway= new FilterRegistrationBean<Filter>();
		gateway.setFilter(permissionValidatorFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("permissionValidatorFilter");
		// 优先级
		gateway.setOrder(30);
		return gateway;
	}
	
	@Bean
	public Filter permissionValidatorFilter() {
		return new PermissionValidatorFilter();
	}

	@Bean
	public ITenantTokenService defaultTenantTokenService(){
		return new DefaultTenantTokenService();
	}


	@Bean
	public ICleanService defaultICleanService(){
		return new DefaultCleanService();
	}

}
