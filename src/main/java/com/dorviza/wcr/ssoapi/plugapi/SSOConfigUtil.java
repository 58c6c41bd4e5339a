package com.dorviza.wcr.ssoapi.plugapi;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.http.SSOMultipartForms;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceConfig;
import com.dorviza.wcr.ssoapi.util.MultipartProcessor;
import com.dorviza.webcenter.log.LogMgr;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.util.StringResourceRepository;

/**
 * utility functions and data-type for providing backwards compatible way of
 * managing data.
 *
 * <p>
 * With regards to configuration an {@linkplain SSOInstanceConfig} object is
 * intended to be used in SSO v2
 * </p>
 */
public class SSOConfigUtil {

	/**
	 * The $SSO_NO_CONFIG token is plain text here; this class never substitutes it.
	 */
	public static final String NO_CONFIG_HTML = "<div>$SSO_NO_CONFIG</div>";

	/**
	 * Velocity engine with support for strings and files. this is a thin wrapper of
	 * Velocity for the default use cases. Get access to additional attributes.
	 */
	public static class V {
		private final VelocityEngine velocityEngine;
		private final StringResourceRepository repo;

		/**
		 * Each V gets its own engine. With a non-static repository, Velocity keeps the string
		 * repository as an application attribute of this engine, so templates added to one V are
		 * not visible to another.
		 */
		private V() {
			final VelocityEngine temp = new VelocityEngine();
			temp.addProperty("resource.loader", "string");
			temp.addProperty("string.resource.loader.repository.name", REPO_NAME);
			temp.addProperty("string.resource.loader.repository.static", "false");
			// init must run after the properties are set and before the repository lookup, because
			// the repository is created during init.
			temp.init();
			this.velocityEngine = temp;
			// Looked up under the same REPO_NAME key that was configured as the repository name
			// above.
			this.repo = (StringResourceRepository) this.velocityEngine.getApplicationAttribute(REPO_NAME);
		}

		public VelocityEngine engine() {
			return this.velocityEngine;
		}

		/**
		 * an instance of {@link StringResourceRepository} is registered and can be used
		 * to register your template strings with key.
		 *
		 * @return the string resource repository
		 */
		public StringResourceRepository repository() {
			return this.repo;
		}

		public String templateMerge(Template template, VelocityContext context) {
			StringWriter sw = new StringWriter();
			template.merge(context, sw);
			return sw.toString();
		}

		public String templateMerge(final String templateName, final VelocityContext context) {
			return templateMerge(this.engine().getTemplate(templateName), context);
		}

		/**
		 * templateName is set with the class name as value.
		 *
		 * @param template
		 * @param context
		 * @return the merged result
		 */
		public String stringMerge(final String template, final VelocityContext context) {
			final StringWriter sw = new StringWriter();
			// The class name serves only as the log tag Velocity shows in error messages, not as a
			// stored template name.
			this.engine().evaluate(context, sw, V.class.getName(), template);
			return sw.toString();
		}

	}

	/**
	 * logging using logmanager for Site Manager
	 */
	private static final Logger log = LogMgr.getLogger(SSOConfigUtil.class);

	/**
	 * Both the repository name given to Velocity and the application attribute key used to fetch
	 * it back; V reads it at construction.
	 */
	private static final String REPO_NAME = SSOConfigUtil.class.getName() + ".repo";

	public static V newVelocity() {
		return new V();
	}

	/**
	 * generates a simple config field called <code>config</code> which contains the
	 * actual configuration data of the adapter from {@link SSOInstanceConfig}.
	 *
	 * @param config
	 *            instance configuration to render.
	 * @return the form field HTML
	 */
	public static String instanceConfigFormField(SSOInstanceConfig config) {
		String value = "";
		// Null config renders an empty textarea rather than failing.
		final byte[] data = config.getConfig();
		if (data != null) {
			try {
				// Escaped so the config text cannot end the textarea or add markup. UTF-8 is
				// always supported, so the catch only logs and leaves the value empty.
				value = StringEscapeUtils.escapeXml(new String(data, "UTF-8"));
			} catch (final UnsupportedEncodingException e) {
				log.log(Level.SEVERE, "unexpected", e);
			}
		}
		return "<div class=\"basicform\"><div class=\"fields\"><textarea rows=\"10\" cols=\"80\" name=\"config\">" + value + "</textarea></div></div>";
	}

	/**
	 * parses the config value from the multipart data.
	 *
	 * @param manager
	 *            manager callback api
	 * @param config
	 *            the instance config given. not used except for debugging
	 * @param submitdata
	 *            the submitted data from wchive
	 * @return <code>null</code> or service message for errors
	 * @throws Exception
	 */
	public static String processInstanceConfig(final SSOManagerCallbackAPI manager, SSOInstanceConfig config,
			SSOHttpRequest submitdata) throws Exception {
		// A null result means the request was not multipart.
		final Map<String, MultipartProcessor.FormData> parsed = SSOMultipartForms.parse(submitdata);
		if (parsed == null) {
			throw new IllegalArgumentException("submitted data expected to be multipart");
		}

		final MultipartProcessor.FormData configFrom = parsed.get("config");
		if (configFrom == null) {
			throw new IllegalArgumentException("submitted data did non contain a config form field");
		}

		final String configValue = configFrom.value;
		final boolean success;
		// A missing or empty value is stored as null, not as an empty array. The config argument
		// is not used; the result is null on success and "failed" otherwise.
		if (configValue != null && !configValue.isEmpty()) {
			success = manager.storeInstanceConfigData(configValue.getBytes("UTF-8"));
		} else {
			success = manager.storeInstanceConfigData(null);
		}
		return success ? null : "failed";
	}
}
