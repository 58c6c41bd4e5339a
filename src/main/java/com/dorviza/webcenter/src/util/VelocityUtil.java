/*
 * Sets up a Velocity engine that reads templates only from an in-memory string repository, then
 * exposes the engine and that repository. Callers add template texts to the repository by name,
 * get templates from the engine and fill them through templateMerge.
 */
package com.dorviza.webcenter.src.util;

import java.io.StringWriter;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.StringResourceLoader;
import org.apache.velocity.runtime.resource.util.StringResourceRepository;

/**
 * A Velocity engine of its own whose templates are texts put into its string repository by name.
 */
public class VelocityUtil {

	private static final String REPOSITORY = "velocityUtilRepository";

	private final VelocityEngine engine = new VelocityEngine();
	private final StringResourceRepository repository;

	public VelocityUtil() {
		engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "string");
		engine.setProperty("string.resource.loader.class", StringResourceLoader.class.getName());
		// With a non-static repository, the repository is kept as an application attribute of this
		// engine under REPOSITORY, so each instance has its own templates.
		engine.setProperty("string.resource.loader.repository.static", "false");
		engine.setProperty("string.resource.loader.repository.name", REPOSITORY);
		engine.setProperty("string.resource.loader.encoding", "UTF-8");
		engine.init();
		// The repository exists only once the engine is initialised, so this lookup must follow
		// engine.init().
		repository = (StringResourceRepository) engine.getApplicationAttribute(REPOSITORY);
		repository.setEncoding("UTF-8");
	}

	public VelocityEngine engine() {
		return engine;
	}

	public StringResourceRepository repository() {
		return repository;
	}

	/** The template filled with the values of the context. */
	public String templateMerge(Template template, VelocityContext context) {
		StringWriter writer = new StringWriter();
		// Merging writes into the in-memory writer, whose text is the result.
		template.merge(context, writer);
		return writer.toString();
	}
}
