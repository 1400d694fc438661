/*
 * Starts the module's filters in a Spring Boot application and echoes the thread context back as
 * JSON, so the tests can see what the filters stored.
 */
package com.lc.ibps;

import com.lc.ibps.base.web.context.ContextUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例服务：加载本模块，任意路径回答过滤器留在上下文中的账号和应用ID
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@RequestMapping("/**")
	public Map<String, String> context() {
		// LinkedHashMap keeps account before clientId, and null values still appear in the JSON as
		// null.
		Map<String, String> context = new LinkedHashMap<String, String>();
		context.put("account", ContextUtil.getCurrentAccount());
		context.put("clientId", ContextUtil.getCurrentClientId());
		return context;
	}

}
