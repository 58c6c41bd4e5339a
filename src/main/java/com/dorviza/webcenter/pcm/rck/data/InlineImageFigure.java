package com.dorviza.webcenter.pcm.rck.data;

import java.util.Map;

/**
 * Inline image met inside a figure div ({@code <div class="fig ...">}).
 */
public class InlineImageFigure extends InlineImage {

	public InlineImageFigure(Map<String, String> attributes) {
		super(attributes);
	}
}
