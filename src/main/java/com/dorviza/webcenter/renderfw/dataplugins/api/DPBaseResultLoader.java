/*
 * Abstract base for the DPResultLoader implementations, adding no members.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

public abstract class DPBaseResultLoader<T> implements DPResultLoader<T>
{
	
}
