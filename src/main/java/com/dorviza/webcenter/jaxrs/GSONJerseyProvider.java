/*
 * Turns a JSON request body into a resource method's parameter, using the shared Gson instance.
 */
package com.dorviza.webcenter.jaxrs;

import com.dorviza.webcenter.gson.GSONProvider;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.Provider;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Reads the JSON bodies of the resources' requests with {@link GSONProvider#gson}, whose
 * adapters the request objects (graphs, references) are written for.
 */
@Provider
@Consumes(MediaType.APPLICATION_JSON)
public class GSONJerseyProvider implements MessageBodyReader<Object> {

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// String parameters are declined, so another reader supplies them the raw text;
		// isCompatible also accepts JSON types with parameters, such as a charset.
		return type != String.class && MediaType.APPLICATION_JSON_TYPE.isCompatible(mediaType);
	}

	@Override
	public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream) {
		// genericType keeps type arguments, e.g. List<Foo>, for Gson; the body is always decoded
		// as UTF-8.
		return GSONProvider.gson.fromJson(new InputStreamReader(entityStream, StandardCharsets.UTF_8), genericType);
	}
}
