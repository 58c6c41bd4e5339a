/*
 * Mutable serializable bean pairing an attribute with one owner's value of it and a flag saying
 * whether that value is required there.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.io.Serializable;

/**
 * An attribute together with one owner's value of it, and whether the value is required there.
 */
public class AttributeValueView implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * All three start empty (null attribute, null value, not required) until the setters run, so
	 * readers must expect nulls.
	 */
	protected Attribute _Attribute = null;
	protected BaseAttrValue _Value = null;
	protected boolean _Required = false;

	public Attribute getAttribute()
	{
		return _Attribute;
	}

	public void setAttribute(Attribute attribute)
	{
		_Attribute = attribute;
	}

	public BaseAttrValue getValue()
	{
		return _Value;
	}

	public void setValue(BaseAttrValue value)
	{
		_Value = value;
	}

	public boolean isRequired()
	{
		return _Required;
	}

	public void setRequired(boolean required)
	{
		_Required = required;
	}
}
