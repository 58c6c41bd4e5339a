/*
 * Gathers the results of one XLIFF import for each doc version. Text data and comments go into
 * two-level maps, keyed first by doc version id and then by content id; inner maps are created on
 * first use, and a repeated pair of ids replaces the earlier value. Error messages are appended to
 * a list for each doc version instead. The getters hand out the internal maps themselves, so
 * callers read and change the same state.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The targets an XLIFF file holds, resolved against the latest content: per doc version id and
 * content id the new text data and the imported source and target comments, with the messages of
 * the doc versions that could not be loaded.
 */
public class XLIFFTargetTextDatas implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until a caller sets it.
	 */
	private String sourceLangCode;
	private String targetLangCode;
	/**
	 * The outer key is the doc version id and the inner key is the content id. Being HashMaps,
	 * neither level keeps insertion order.
	 */
	private final Map<String, Map<String, TextData>> targetTextDatas = new HashMap<String, Map<String, TextData>>();
	private final Map<String, Map<String, List<Comment>>> targetComments = new HashMap<String, Map<String, List<Comment>>>();
	private final Map<String, Map<String, List<Comment>>> sourceComments = new HashMap<String, Map<String, List<Comment>>>();
	/**
	 * Keyed by doc version id only. Every call appends, so repeated messages are all kept.
	 */
	private final Map<String, List<String>> tableErrorMessages = new HashMap<String, List<String>>();
	private final Map<String, List<String>> textErrorMessages = new HashMap<String, List<String>>();

	public String getSourceLangCode() {
		return sourceLangCode;
	}

	public void setSourceLangCode(String sourceLangCode) {
		this.sourceLangCode = sourceLangCode;
	}

	public String getTargetLangCode() {
		return targetLangCode;
	}

	public void setTargetLangCode(String targetLangCode) {
		this.targetLangCode = targetLangCode;
	}

	public Map<String, Map<String, TextData>> getTargetTextDatas() {
		return targetTextDatas;
	}

	public Map<String, Map<String, List<Comment>>> getTargetComments() {
		return targetComments;
	}

	public Map<String, Map<String, List<Comment>>> getSourceComments() {
		return sourceComments;
	}

	public void setTargetTextData(String docVersionId, String contentId, TextData textData) {
		// For example, ("v1","c1",a) then ("v1","c2",b) gives {v1={c1=a, c2=b}}. A later
		// ("v1","c1",x) replaces a. A null textData is stored as a value.
		targetTextDatas.computeIfAbsent(docVersionId, k -> new HashMap<String, TextData>()).put(contentId, textData);
	}

	public void setTargetComment(String docVersionId, String contentId, List<Comment> comments) {
		targetComments.computeIfAbsent(docVersionId, k -> new HashMap<String, List<Comment>>()).put(contentId, comments);
	}

	public void setSourceComment(String docVersionId, String contentId, List<Comment> comments) {
		sourceComments.computeIfAbsent(docVersionId, k -> new HashMap<String, List<Comment>>()).put(contentId, comments);
	}

	public void setTableErrorMessages(String docVersionId, String errorMessage) {
		// Despite the name, this adds rather than replaces: two calls for "v1" leave a list of two
		// messages.
		tableErrorMessages.computeIfAbsent(docVersionId, k -> new ArrayList<String>()).add(errorMessage);
	}

	public void setTextErrorMessages(String docVersionId, String errorMessage) {
		textErrorMessages.computeIfAbsent(docVersionId, k -> new ArrayList<String>()).add(errorMessage);
	}
}
