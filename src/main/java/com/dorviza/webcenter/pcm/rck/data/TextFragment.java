package com.dorviza.webcenter.pcm.rck.data;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A run of text in the content tree (plain or styled) that can be split on delimiters.
 */
public interface TextFragment {

	RichContentContainer<? extends RichContent> getParent();

	/**
	 * Splits the fragment on the given one-character delimiters and maps each resulting fragment
	 * to the index where it starts.
	 */
	LinkedHashMap<? extends TextFragment, Integer> split(List<String> newDelimiterList);
}
