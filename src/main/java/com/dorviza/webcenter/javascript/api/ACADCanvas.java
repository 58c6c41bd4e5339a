/*
 * Read-only accessors for script code covering a design's dimensions, board, flute, grain, blank
 * size, area, rule length, caliper and part names.
 */
package com.dorviza.webcenter.javascript.api;

public interface ACADCanvas {
	
	public double getLength();
	public double getWidth();
	public double getDepth();
	public String getBoardName();
	public String[] getPartNames();
	public String getBoardFlute();
	public String getGrainDirection();
	public double getBlankLength();
	public double getBlankHeight();
	public double getArea();
	public double getRuleLength();
	public double getCaliper();
}
