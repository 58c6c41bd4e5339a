/*
 * Pairs each supported request kind with its REST path, a request-type code and a topic prefix,
 * and resolves a request-type code back to its constant. Constants are fixed at class load and
 * shared read-only through the getters.
 */
package com.dorviza.webcenter.convert;

public enum ConvertEndpoints {

	/**
	 * The first three constants leave request type and topic empty, so they only carry a path.
	 */
	NODE_ENDPOINT("/NODE/v1/","",""),
	STATUS_ENDPOINT("/api/v1/convert/status","",""),
	TEST_ENDPOINT("swagger-ui/index.html","",""),
	CONVERT_ENDPOINT("/api/v1/convert", "CONVERSION", "Generate-conversion-for-trigger-"),
	SC_CONVERT_ENDPOINT("/api/v1/convert/structuredcontent", "SC_CONVERSION", "Generate-scconversion-for-trigger-"),
	BARCODE_ENDPOINT("/api/v1/barcode/create","BARCODE", "Generate-Barcode-for-trigger-"),
	OBGE_PREVIEW_ENDPOINT("/api/v1/preview/OBGE", "OBGE_PREVIEW", "Generate-OBGE-preview-for-trigger-"),
	VIDEO_PREVIEW_ENDPOINT("/api/v1/convert/video", "VIDEO_CONVERSION", "Generate-video-preview-for-trigger-"),
	AUTOMATED_ARTWORK_GEN_ENDPOINT("/api/v1/aag/generate", "AAG", "Generate-automated-artwork-for-trigger-"),
	EXTRACT_TEXT_ENDPOINT("/api/v1/extract_text", "EXTRACT_TEXT", "Generate-extract-text-for-trigger-")
	;


	private final String endpoint;
	private final String requestType;
	private final String topic;

	private ConvertEndpoints(String endpoint, String requestType, String topic) {
		this.endpoint = endpoint;
		this.requestType = requestType;
		this.topic = topic;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getRequestType() {
		return requestType;
	}

	public String getTopic() {
		return topic;
	}

	/**
	 * Scans constants in declaration order and returns the first exact, case-sensitive match, so
	 * an empty string yields NODE_ENDPOINT. Null matches nothing and reaches the exception.
	 */
	public static ConvertEndpoints getConvertEndpoint(String requestType) throws IllegalArgumentException {
		for (ConvertEndpoints endpoint : ConvertEndpoints.values()) {
			if (endpoint.getRequestType().equals(requestType)) {
				return endpoint;
			}
		}
		throw new IllegalArgumentException("Unsupported request type:  " + requestType);
	}


}
