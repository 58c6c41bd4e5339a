package com.dorviza.webcenter.pcm;

import com.dorviza.webcenter.textcontent.Content;

import java.io.Serializable;
import java.util.Optional;

/**
 * The answer to one request of a bulk content load: the request's identifier and the content, or
 * no content when it could not be loaded.
 */
public class ContentResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String requestIdentifier;
	private final Content content;

	public ContentResponse(String requestIdentifier, Content content) {
		this.requestIdentifier = requestIdentifier;
		this.content = content;
	}

	public String getRequestIdentifier() {
		return requestIdentifier;
	}

	public Optional<Content> getContent() {
		return Optional.ofNullable(content);
	}
}
