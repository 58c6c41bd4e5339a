package com.dorviza.webcenter.src.root;

/**
 * An object that points at a characteristic.
 */
public interface CharacteristicObject
{
	String getCharacteristicID();
}
