/*
 * Runs requests with the gateway check on, a white list of one address and authorization off, to
 * exercise refusals by the gateway and IP filters.
 */
package com.lc.ibps.cloud.oauth.client;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/**
 * 网关验证和IP白名单开启，授权关闭
 */
@TestPropertySource(properties = { "ibps.authorization.gateway-filter-enable=true", "ibps.authorization.white-ips=127.0.0.2",
		"ibps.authorization.enable=false" })
class SwitchedFilterTest extends ExampleTestSupport {

	// with authorization off every call gets a tenant token
	@Test
	void gatewayLetsInOnlyRequestsWithTheRequestSecret() throws Exception {
		// The forwarded IP is on the white list, but without the secret the gateway filter, which
		// runs first, refuses with 403 and state 401.
		getWith("/admin", "X-Forwarded-For", "127.0.0.2").andExpect(status().isForbidden())
				.andExpect(jsonPath("$.state").value(401)).andExpect(jsonPath("$.cause").value("Request not from gateway:/admin"));
		mvc.perform(get("/admin").header(SECRET_HEADER, SECRET).header("X-Forwarded-For", "127.0.0.2, 127.0.0.3"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.clientId").value("ibps-service"));
	}

	@Test
	void whiteListRefusesOtherClientIps() throws Exception {
		getWith("/admin", SECRET_HEADER, SECRET).andExpect(status().isForbidden())
				.andExpect(jsonPath("$.state").value(401)).andExpect(jsonPath("$.cause").value("Client ip not allowed:127.0.0.1"));
	}

}
