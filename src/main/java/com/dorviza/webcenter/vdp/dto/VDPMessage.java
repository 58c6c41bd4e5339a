package com.dorviza.webcenter.vdp.dto;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One message of a VDP worker's preflight or expansion report: its level and its text.
 */
public class VDPMessage {

	/** The type to read a JSON array of messages with. */
	public static final Type LIST_TYPE = new TypeToken<List<VDPMessage>>() {}.getType();

	private VDPMessageLevel level;
	private String message;

	public VDPMessageLevel getLevel() {
		return level;
	}
}
