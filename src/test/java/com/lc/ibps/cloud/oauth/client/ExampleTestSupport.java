/*
 * Shared base for the MockMvc tests. It starts OauthServer once per JVM on a free port, points
 * ibps.oauth.server at it, and sets the request secret system property before the Spring context
 * starts.
 */
package com.lc.ibps.cloud.oauth.client;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.stub.OauthServer;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.web.client.RestTemplate;

/**
 * 示例服务的上下文，认证服务替身在本JVM的空闲端口上启动
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class ExampleTestSupport {

	static final String SECRET = "test-request-secret";
	static final String SECRET_HEADER = "X-Authorization-secret";
	static final String TOKEN_HEADER = "X-Authorization-access_token";
	static final String ADMIN = "grant_type=password&username=admin&password=admin123";
	private static int stubPort;

	@Autowired
	MockMvc mvc;

	@DynamicPropertySource
	static void oauthServer(DynamicPropertyRegistry registry) throws IOException {
		// Set as a system property because SecrectUtil reads the secret from System, not from
		// Spring's properties.
		System.setProperty("ibps.request.secret", SECRET);
		// The static port outlives individual contexts, so every context in the JVM shares one
		// stub; port 0 asks the OS for any free port.
		if (stubPort == 0) {
			stubPort = OauthServer.start(0).getAddress().getPort();
		}
		registry.add("ibps.oauth.server", () -> "http://127.0.0.1:" + stubPort);
	}

	static String token(String query) {
		// Posts the query string as the raw body. The stub reads its first line as form fields,
		// and the answer's data is the issued token.
		return (String) new RestTemplate().postForObject("http://127.0.0.1:" + stubPort + "/oauth2/token", query, APIResult.class).getData();
	}

	ResultActions getWith(String uri, String header, String value) throws Exception {
		// Sends a GET with a single header; the tests use it for token, secret and forwarded-for
		// cases.
		return mvc.perform(MockMvcRequestBuilders.get(uri).header(header, value));
	}

}
