package com.dorviza.webcenter.cloud;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The 3D packaging model of a cloud Job: the structure (CAD) file, its horizontal angle offset and
 * the artworks placed on it. Plain holder, serialized to the job's JSON; unset values stay null.
 */
@Getter
@Setter
public class Packaging3DModel {

	private String name;

	/** Id of the structure file. */
	private String structure;

	private Float horizontalOffset;

	private List<PrintArea> printAreaList;
}
