/*
 * Runs requests through the full filter chain against OauthServer with the default switches, so
 * the gateway check is off and authorization is on. platformVerify is a spy: real calls still
 * reach the server, while a single test can replace anonResult or verify the arguments passed to
 * logApiInvoke.
 */
package com.lc.ibps.cloud.oauth.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.service.IPlatformVerify;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.servlet.FilterRegistrationBean;

@ExtendWith(OutputCaptureExtension.class)
class OauthFilterTest extends ExampleTestSupport {

	@SpyBean
	IPlatformVerify platformVerify;

	@Autowired
	List<FilterRegistrationBean<?>> registrations;

	@Test
	void startsWithSixFiltersInOrderAndAnswersAnonymousApi() throws Exception {
		// containsExactly checks both the six filter classes and their order. /public/ping then
		// needs no token, and the strict JSON match requires account and clientId to be null.
		assertThat(registrations).extracting(registration -> registration.getFilter().getClass().getSimpleName())
				.containsExactly("LogFilter", "GatewayFilter", "ClientWhiteIpFilter", "AccessTokenGeneratorFilter", "AccessTokenValidatorFilter", "PermissionValidatorFilter");
		mvc.perform(get("/public/ping")).andExpect(status().isOk()).andExpect(content().json("{\"account\":null,\"clientId\":null}", true));
	}

	@Test
	void logsEachRequestUnderItsOwnIdAndCleansTheContext(CapturedOutput output) throws Exception {
		// MockMvc runs the filters on the test's own thread, so an empty context and MDC
		// afterwards show that clean() ran.
		getWith("/orders/1", TOKEN_HEADER, token(ADMIN)).andExpect(status().isOk());
		assertThat(ContextUtil.getCurrentAccount()).isNull();
		assertThat(MDC.getCopyOfContextMap()).isNullOrEmpty();
		mvc.perform(get("/public/ping"));
		// The first pattern needs one 32-character ID in brackets to tag both the request line and
		// the status line of /orders/1. The second needs the later /public/ping line to carry a
		// different ID, which the (?!\1) lookahead enforces.
		assertThat(output.getOut())
				.containsPattern("(?s)\\[(\\w{32})\\][^\\n]*request GET /orders/1 from 127.0.0.1.*\\[\\1\\][^\\n]*response status 200")
				.containsPattern("(?s)\\[(\\w{32})\\][^\\n]*request GET /orders/1 .*\\[(?!\\1)\\w{32}\\][^\\n]*request GET /public/ping");
	}

	@Test
	void secretCallGetsTenantTokenOnSecretUrlsOnly() throws Exception {
		// With the secret header and no token, /orders/1 is expected to see the service's own
		// client ID, while /admin gets state 4011 because no token is issued there.
		getWith("/orders/1", SECRET_HEADER, SECRET).andExpect(status().isOk()).andExpect(jsonPath("$.clientId").value("ibps-service"));
		getWith("/admin", SECRET_HEADER, SECRET).andExpect(status().isUnauthorized()).andExpect(jsonPath("$.state").value(4011));
	}

	@Test
	void anonymousCheckAnsweringNullFailingOrLimitedIsRefused() throws Exception {
		// doReturn stubs the spy without calling the real method; a null anonymous answer must
		// give 400 with the cause anonResult is null!.
		doReturn(null).when(platformVerify).anonResult(any(), any(), any());
		mvc.perform(get("/public/ping")).andExpect(status().isBadRequest()).andExpect(jsonPath("$.cause").value("anonResult is null!"));

		// A failed state 500, and a successful answer that carries a limit variable, are each
		// expected back as the response body.
		for (String answer : new String[] { "{\"state\":500,\"cause\":\"registry down\"}", "{\"state\":200,\"data\":true,\"variables\":{\"limit\":\"10/min\"}}" }) {
			doReturn(new ObjectMapper().readValue(answer, APIResult.class)).when(platformVerify).anonResult(any(), any(), any());
			mvc.perform(get("/public/ping")).andExpect(content().json(answer));
		}
	}

	@Test
	void tokenFromHeaderOrParameterPutsUserIntoContext() throws Exception {
		String admin = token(ADMIN);
		getWith("/orders/1", TOKEN_HEADER, admin).andExpect(status().isOk()).andExpect(jsonPath("$.account").value("admin"));
		// The same token is accepted from an access_token query parameter as well as from the
		// header.
		mvc.perform(get("/orders/1").param("access_token", admin)).andExpect(status().isOk()).andExpect(jsonPath("$.account").value("admin"));
	}

	@Test
	void missingUnknownAndLimitedTokens() throws Exception {
		// No token gives 401 with state 4011, and an unknown token passes the server's cause
		// through unchanged.
		mvc.perform(get("/orders/1")).andExpect(status().isUnauthorized()).andExpect(jsonPath("$.state").value(4011));
		getWith("/orders/1", TOKEN_HEADER, "unknown").andExpect(jsonPath("$.state").value(4011)).andExpect(jsonPath("$.cause").value("Unknown access token"));
		// This account's token is expected to be refused with 403, and the request is expected to
		// carry the login.temporary attribute.
		getWith("/orders/1", TOKEN_HEADER, token("grant_type=password&username=13800138000&password=mobile123"))
				.andExpect(request().attribute("login.temporary", true)).andExpect(status().isForbidden());
	}

	@Test
	void permissionIsAskedForUserAndClient() throws Exception {
		// A user token that the permission check refuses gets 403 with state 401 in the body.
		getWith("/orders/1", TOKEN_HEADER, token("grant_type=password&username=guest&password=guest123"))
				.andExpect(status().isForbidden()).andExpect(jsonPath("$.state").value(401));
		// A client_credentials token has no account, so permission is asked for the client ID
		// instead.
		String client = token("grant_type=client_credentials&client_id=ibps-service&client_secret=service-secret");
		getWith("/orders/1", TOKEN_HEADER, client).andExpect(status().isOk()).andExpect(jsonPath("$.clientId").value("ibps-service"));
		getWith("/admin", TOKEN_HEADER, client).andExpect(status().isForbidden());
		verify(platformVerify).logApiInvoke("/orders/1", "ibps-service", null, "127.0.0.1", "Y", null);
		verify(platformVerify).logApiInvoke("/admin", "ibps-service", null, "127.0.0.1", "N", "No permission:/admin");
	}

}
