package com.dorviza.webcenter.src.util;

/*
	
	ViewType
	
	This class provides constants used for view type in an attribute value
	web object.
	
*/

public class ViewType {

  // Constants

  /** Undefined ViewType. */
  public static final short ViewTypeNone = -1;
  
  /** Graphic ViewType. */
  public static final short ViewTypeGraphic = 1;
  
  /** Artios ViewType. */
  public static final short ViewTypeArtios = 2;
  
  /** CHILI ViewType. */
  public final static short ViewTypeCHILI = 6;
  
  /** Other ViewType. */
  public final static short ViewTypeOther = 7;
}
