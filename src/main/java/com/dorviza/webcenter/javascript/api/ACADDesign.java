/*
 * Same accessors as the canvas view without part names: dimensions, board and flute, grain, blank
 * size, area, rule length and caliper.
 */
package com.dorviza.webcenter.javascript.api;

public interface ACADDesign {
	public double getLength();
	public double getWidth();
	public double getDepth();
	public String getBoardName();
	public String getBoardFlute();
	public String getGrainDirection();
	public double getBlankLength();
	public double getBlankHeight();
	public double getArea();
	public double getRuleLength();
	public double getCaliper();
}
