package com.dorviza.webcenter.contentmapping.pojo;

import com.dorviza.webcenter.src.root.BaseObject;

import java.sql.Timestamp;

/**
 * A stored content mapping: its type and its generator definition, the JSON of the type's
 * GeneratorDefinition as UTF-8 bytes.
 */
public class ContentMapping extends BaseObject {

	private static final long serialVersionUID = 1L;

	private Timestamp createdDate;
	private Type type;
	private byte[] generatorDefinition;

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
		_Modified = true;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
		_Modified = true;
	}

	public byte[] getGeneratorDefinition() {
		return generatorDefinition;
	}

	public void setGeneratorDefinition(byte[] generatorDefinition) {
		this.generatorDefinition = generatorDefinition;
		_Modified = true;
	}
}
