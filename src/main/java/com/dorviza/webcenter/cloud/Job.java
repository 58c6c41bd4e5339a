/*
 * Mutable holder for a job's name, its Definition list and a 3D packaging model, each reachable
 * both as a public field and through a getter/setter pair.
 */
package com.dorviza.webcenter.cloud;

import java.util.List;

public class Job {

	public List<Definition> definitions;

	/** 3D */
	public Packaging3DModel packaging3DModel;

	public String name;

	public List<Definition> getDefinitions() {
		return definitions;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list show
	 * through getDefinitions.
	 */
	public void setDefinitions(List<Definition> definitions) {
		this.definitions = definitions;
	}

	public Packaging3DModel getPackaging3DModel() {
		return packaging3DModel;
	}

	public void setPackaging3DModel(Packaging3DModel packaging3dModel) {
		this.packaging3DModel = packaging3dModel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
