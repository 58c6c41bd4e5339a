package com.dorviza.webcenter.vdp.dto;

/**
 * The state of a VDP worker job as the worker reports it.
 */
public enum StatusResponseType {
	RUNNING, FINISHED, ERROR
}
