package com.lc.ibps.cloud.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

/**
 * 认证授权配置
 */
@Component
@ConfigurationProperties(prefix = "ibps.authorization")
public class AuthorizationConfig {

	private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

	private boolean enable = true;
	private boolean generatorFilterEnable = true;
	private boolean generatorFilterSecretEnable = true;
	private boolean validatorFilterEnable = true;
	private boolean gatewayFilterEnable = false;
	// 忽略的URL
	private List<String> ignoreUrls = new ArrayList<String>();
	// 可用请求密钥生成访问令牌的URL
	private List<String> secretUrls = new ArrayList<String>();
	// 客户端IP白名单
	private List<String> whiteIps = new ArrayList<String>();

	public boolean isIgnoreUrl(String uri) {
		return matches(ignoreUrls, uri);
	}

	public boolean isSecretUrl(String uri) {
		return matches(secretUrls, uri);
	}

	/**
	 * Returns true as soon as one pattern matches. An empty list matches nothing, so by default no
	 * URI counts as ignored or as a secret URL.
	 */
	private boolean matches(List<String> patterns, String uri) {
		return patterns.stream().anyMatch(pattern -> PATH_MATCHER.match(pattern, uri));
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isGeneratorFilterEnable() {
		return generatorFilterEnable;
	}

	public void setGeneratorFilterEnable(boolean generatorFilterEnable) {
		this.generatorFilterEnable = generatorFilterEnable;
	}

	public boolean isGeneratorFilterSecretEnable() {
		return generatorFilterSecretEnable;
	}

	public void setGeneratorFilterSecretEnable(boolean generatorFilterSecretEnable) {
		this.generatorFilterSecretEnable = generatorFilterSecretEnable;
	}

	public boolean isValidatorFilterEnable() {
		return validatorFilterEnable;
	}

	public void setValidatorFilterEnable(boolean validatorFilterEnable) {
		this.validatorFilterEnable = validatorFilterEnable;
	}

	public boolean isGatewayFilterEnable() {
		return gatewayFilterEnable;
	}

	public void setGatewayFilterEnable(boolean gatewayFilterEnable) {
		this.gatewayFilterEnable = gatewayFilterEnable;
	}

	public List<String> getIgnoreUrls() {
		return ignoreUrls;
	}

	public void setIgnoreUrls(List<String> ignoreUrls) {
		this.ignoreUrls = ignoreUrls;
	}

	public void setSecretUrls(List<String> secretUrls) {
		this.secretUrls = secretUrls;
	}

	public List<String> getWhiteIps() {
		return whiteIps;
	}

	public void setWhiteIps(List<String> whiteIps) {
		this.whiteIps = whiteIps;
	}

}
