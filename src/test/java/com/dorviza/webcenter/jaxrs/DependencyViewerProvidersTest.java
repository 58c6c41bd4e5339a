/*
 * Two unit tests exercise the JAX-RS providers without a container. GSONJerseyProvider reads a
 * JSON body into a CompareRequest. AuthorizationJerseyProvider filters a request whose session and
 * context are dynamic proxies. The filter's verdict is read from what it passes to abortWith.
 */
package com.dorviza.webcenter.jaxrs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorviza.webcenter.graph.CompareRequest;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.GraphMetadata;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.Login;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * The dependency viewer's providers: an exported graph is read back as the body of a compare
 * call, and only a logged-in administrator gets past the WCRAdmin check.
 */
class DependencyViewerProvidersTest {

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void exportedGraphIsReadAsCompareRequest() throws Exception {
		ResolvedEntityGraph exported = new ResolvedEntityGraph();
		exported.graph().addNode(new EntityReference("Colours", EntityType.LIST, "00001_0000000301"));
		GraphMetadata metadata = new GraphMetadata();
		metadata.setUserName("admin");
		exported.setMetadata(metadata);
		// The exported graph's own JSON is nested under "graph" with the debug flag beside it, the
		// shape a compare call receives.
		String body = "{\"debug\": true, \"graph\": " + exported.toJSON() + "}";
		GSONJerseyProvider reader = new GSONJerseyProvider();

		// The raw Class cast fits the reader's generic signature, hence the suppressed warnings;
		// the null arguments are the annotations and the headers.
		CompareRequest request = (CompareRequest) reader.readFrom((Class) CompareRequest.class, CompareRequest.class, null,
				MediaType.APPLICATION_JSON_TYPE, null, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));

		assertTrue(request.isDebug());
		assertEquals("00001_0000000301", request.getGraph().graph().getNodeByKey(EntityType.LIST, "Colours").orElseThrow().getId());
		assertEquals("admin", request.getGraph().getMetadata().getUserName());
		// isReadable accepts neither a plain String target nor a text/plain body.
		assertFalse(reader.isReadable(String.class, String.class, null, MediaType.APPLICATION_JSON_TYPE));
		assertFalse(reader.isReadable(CompareRequest.class, CompareRequest.class, null, MediaType.TEXT_PLAIN_TYPE));
	}

	@Test
	void onlyAnAdministratorPasses() throws Exception {
		assertEquals(401, statusFor(null));
		Login user = new Login();
		assertEquals(403, statusFor(user));
		Login admin = new Login();
		admin.setAdministrator(true);
		assertNull(statusFor(admin));
	}

	/** The status the WCRAdmin check ends the request with, null when it lets it through. */
	private static Integer statusFor(Login login) throws Exception {
		Map<String, Object> attributes = new HashMap<>();
		// The session is a proxy backed by a map: getAttribute and setAttribute read and write it,
		// and every other method returns null.
		HttpSession session = proxy(HttpSession.class, (name, args) -> switch (name) {
			case "getAttribute" -> attributes.get(args[0]);
			case "setAttribute" -> attributes.put((String) args[0], args[1]);
			default -> null;
		});
		if (login != null) {
			// Logging in through LoginMgr stores the login in that session, where the filter finds
			// it.
			LoginMgr.getLoginMgr(session).logIn(login);
		}
		Response[] aborted = new Response[1];
		AuthorizationJerseyProvider filter = new AuthorizationJerseyProvider();
		// The filter's request is a private field, so it is set by reflection; its proxy answers
		// getSession with the session above and null otherwise.
		java.lang.reflect.Field request = AuthorizationJerseyProvider.class.getDeclaredField("servletRequest");
		request.setAccessible(true);
		request.set(filter, proxy(HttpServletRequest.class, (name, args) -> "getSession".equals(name) ? session : null));

		// The context proxy only records the response given to abortWith; every other call returns
		// null.
		filter.filter(proxy(ContainerRequestContext.class, (name, args) -> {
			if ("abortWith".equals(name)) {
				aborted[0] = (Response) args[0];
			}
			return null;
		}));
		return aborted[0] == null ? null : aborted[0].getStatus();
	}

	private interface Answer {
		Object answer(String method, Object[] args);
	}

	/**
	 * Creates a JDK dynamic proxy for one interface that hands each call's method name and
	 * arguments to answer.
	 */
	private static <T> T proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> answer.answer(method.getName(), args)));
	}
}
