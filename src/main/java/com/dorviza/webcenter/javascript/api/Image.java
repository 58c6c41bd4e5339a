package com.dorviza.webcenter.javascript.api;

/**
 * Read-only size, resolution and inks of an image. Units are not fixed here.
 */
public interface Image { // TODO: Why is this called Image and not PltImage?  Is there anotherr image class?
	double getWidth(); // TODO: Should be selectable units
	double getHeight(); // TODO: Should be selectable units
	double getVRes(); // TODO: Should be in DPI
	double getHRes(); // TODO: Should be in DPI
	String[] getInks(); // TODO: Should apply rules to convert ENU to what is expected
}
