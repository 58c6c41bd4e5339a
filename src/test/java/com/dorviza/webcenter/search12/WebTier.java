/*
 * Stands in for the servlet container with dynamic proxies. session() builds an HTTP session whose
 * attributes live in a map and whose servlet context resolves real paths under a temporary
 * directory; asAdmin also logs ADMIN into it. Parameters added with with() feed every request()
 * proxy. response() and out() send the answer into the shared fields: writer text into body,
 * stream bytes into bytes, headers and status into their fields, and JSP output into page.
 * Unlisted methods answer null, false or zero through proxy().
 */
package com.dorviza.webcenter.search12;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.jsp.LoginMgr;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The web tier's classes called in this process as the pages call them, on the deployed beans: an
 * HTTP session ADMIN logged in to (LoginService, as the login page does), a request with
 * parameters, and the answer (text, bytes, headers) kept.
 */
public final class WebTier {

	public final HttpSession session;
	public final Map<String, String[]> parameters = new LinkedHashMap<>();
	public final StringWriter body = new StringWriter();
	public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	public final Map<String, String> headers = new HashMap<>();
	public final StringWriter page = new StringWriter();
	/** The request's body. */
	public String requestBody = "";
	/** The request's Content-Type, and its body as a stream (a multipart form). */
	public String contentType;
	/**
	 * The input stream and the content lengths come from these bytes, while requestBody only
	 * serves getReader.
	 */
	public byte[] requestBytes = new byte[0];
	/** The answer's status. */
	public int status = 200;

	private WebTier(HttpSession session) {
		this.session = session;
	}

	/** A session no one is logged in to. */
	public static WebTier session() throws IOException {
		Path root = Files.createTempDirectory("webroot");
		Map<String, Object> attributes = new HashMap<>();
		ServletContext context = proxy(ServletContext.class, (name, args) -> switch (name) {
			// A path such as /WEB-INF/x is appended to the temporary directory, so files the web
			// tier looks up resolve under it.
			case "getRealPath" -> root + (String) args[0];
			case "getContextPath" -> "/wcr-ear";
			default -> null;
		});
		HttpSession session = proxy(HttpSession.class, (name, args) -> switch (name) {
			case "getAttribute" -> attributes.get(args[0]);
			// setAttribute is void, so the proxy discards the previous value that put returns.
			case "setAttribute" -> attributes.put((String) args[0], args[1]);
			case "removeAttribute" -> attributes.remove(args[0]);
			case "getId" -> "websession";
			case "getServletContext" -> context;
			default -> null;
		});
		return new WebTier(session);
	}

	/** A session ADMIN is logged in to. */
	public static WebTier asAdmin() throws Exception {
		WebTier web = session();
		// Logs in with the ADMIN password from AdminLogin, through the LoginMgr of this session.
		LoginMgr.getLoginMgr(web.session).logIn(AdminLogin.login("ADMIN", AdminLogin.password()).login);
		return web;
	}

	/**
	 * Giving a name again replaces its earlier values. The map keeps insertion order, so
	 * getParameterNames lists names in the order they were added.
	 */
	public WebTier with(String name, String... values) {
		parameters.put(name, values);
		return this;
	}

	public HttpServletRequest request() {
		return proxy(HttpServletRequest.class, (name, args) -> switch (name) {
			case "getSession" -> session;
			case "getMethod" -> "GET";
			case "getProtocol" -> "HTTP/1.1";
			// getParameter gives the first value, or null for a missing name. getParameterValues
			// and getParameterMap return the stored arrays and the map itself.
			case "getParameter" -> parameters.containsKey(args[0]) ? parameters.get(args[0])[0] : null;
			case "getParameterValues" -> parameters.get(args[0]);
			case "getParameterNames" -> Collections.enumeration(parameters.keySet());
			case "getParameterMap" -> parameters;
			case "getServletContext" -> session.getServletContext();
			case "getContextPath" -> "/wcr-ear";
			case "getServletPath" -> "/";
			case "getRequestURI" -> "/wcr-ear/";
			case "getRequestURL" -> new StringBuffer("http://127.0.0.1:8080/wcr-ear/");
			case "getRemoteAddr" -> "127.0.0.1";
			// Content-Type is the only header, and it is listed only when contentType is set.
			case "getHeaderNames" -> Collections.enumeration(contentType == null ? List.<String>of() : List.of("Content-Type"));
			case "getHeaders" -> Collections.enumeration(List.of(contentType));
			case "getReader" -> new BufferedReader(new StringReader(requestBody));
			case "getHeader" -> "Content-Type".equalsIgnoreCase((String) args[0]) ? contentType : null;
			case "getContentType" -> contentType;
			// The lengths are those of requestBytes, even when a test fills only requestBody.
			case "getContentLength" -> requestBytes.length;
			case "getContentLengthLong" -> (long) requestBytes.length;
			case "getInputStream" -> new ServletInputStream() {
				// Each getInputStream call gets its own stream, starting at the first byte.
				private final ByteArrayInputStream in = new ByteArrayInputStream(requestBytes);

				public int read() {
					return in.read();
				}

				public boolean isFinished() {
					// The stream is finished once every byte has been read; after that, read
					// returns -1.
					return in.available() == 0;
				}

				public boolean isReady() {
					return true;
				}

				public void setReadListener(ReadListener listener) {
				}
			};
			default -> null;
		});
	}

	public HttpServletResponse response() {
		// A PrintWriter built on a Writer adds no buffer, so text is in body as soon as it is
		// written, without a flush.
		PrintWriter writer = new PrintWriter(body);
		ServletOutputStream stream = new ServletOutputStream() {
			public void write(int b) {
				bytes.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		return proxy(HttpServletResponse.class, (name, args) -> switch (name) {
			case "getWriter" -> writer;
			case "getOutputStream" -> stream;
			// Headers keep one value per name, so an addHeader for a name already set replaces it.
			case "setHeader", "addHeader" -> headers.put((String) args[0], (String) args[1]);
			case "setContentType" -> headers.put("Content-Type", (String) args[0]);
			// sendError's first argument is its status code too, so an error response also shows
			// in status.
			case "setStatus", "sendError" -> status = (int) args[0];
			default -> null;
		});
	}

	/** The page's writer (a JSP's out). */
	public JspWriter out() {
		// Buffer size 0 with auto-flush sends every write straight into page, which leaves clear,
		// flush and getRemaining nothing to act on.
		return new JspWriter(0, true) {
			public void write(char[] c, int off, int len) {
				page.write(c, off, len);
			}

			public void newLine() {
				page.write("\n");
			}

			public void print(boolean b) {
				page.write(String.valueOf(b));
			}

			public void print(char c) {
				page.write(c);
			}

			public void print(int i) {
				page.write(String.valueOf(i));
			}

			public void print(long l) {
				page.write(String.valueOf(l));
			}

			public void print(float f) {
				page.write(String.valueOf(f));
			}

			public void print(double d) {
				page.write(String.valueOf(d));
			}

			public void print(char[] s) {
				page.write(s, 0, s.length);
			}

			public void print(String s) {
				// A null string is written as the text null, which is what String.valueOf gives.
				page.write(String.valueOf(s));
			}

			public void print(Object o) {
				page.write(String.valueOf(o));
			}

			public void println() {
				newLine();
			}

			public void println(boolean x) {
				print(x);
				newLine();
			}

			public void println(char x) {
				print(x);
				newLine();
			}

			public void println(int x) {
				print(x);
				newLine();
			}

			public void println(long x) {
				print(x);
				newLine();
			}

			public void println(float x) {
				print(x);
				newLine();
			}

			public void println(double x) {
				print(x);
				newLine();
			}

			public void println(char[] x) {
				print(x);
				newLine();
			}

			public void println(String x) {
				print(x);
				newLine();
			}

			public void println(Object x) {
				print(x);
				newLine();
			}

			public void clear() {
			}

			public void clearBuffer() {
			}

			public void flush() {
			}

			public void close() {
			}

			public int getRemaining() {
				return 0;
			}
		};
	}

	/**
	 * Only the method name reaches the answer, so all overloads of a name share one case.
	 */
	private interface Answer {
		Object answer(String method, Object[] args);
	}

	private static <T> T proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			Object result = answer.answer(method.getName(), args);
			// A proxy method with a primitive return type cannot return null. So an unanswered
			// boolean call gives false, and an int or long call gives 0.
			if (result == null && method.getReturnType() == boolean.class) {
				return false;
			}
			if (result == null && (method.getReturnType() == int.class || method.getReturnType() == long.class)) {
				return method.getReturnType() == int.class ? (Object) 0 : (Object) 0L;
			}
			return result;
		}));
	}
}
