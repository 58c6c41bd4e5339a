package com.dorviza.webcenter.textcontent;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/*
* XmlAdapter to map the enum to string and back
*/
public class ContentTextEnumAdapter extends XmlAdapter<String, Enum< ?>> {

	/**
	 * Map defined content type string to enum.
	 * Unknown values fall back to RICHTEXT.
	 * @see jakarta.xml.bind.annotation.adapters.XmlAdapter#unmarshal(java.lang.Object)
	 */
	@Override
	public Enum< ?> unmarshal(String v) throws Exception {
		String textTypeStr = null;
		
      // Matching is case-sensitive, so "Simple" or "RICHTEXT" falls to the default. A null v
      // throws NullPointerException here.
      switch (v) {
        case "simple":
          textTypeStr = "SIMPLE";
          break;
        case "richtext":
          textTypeStr = "RICHTEXT";
          break;
        case "smartname":
          textTypeStr = "SMARTNAME";
          break;
        default:
          textTypeStr = "RICHTEXT";
          break;
      }
		return Enum.valueOf(ContentTextType.class, textTypeStr);
	}

	/**
	 * Map enum content type to string.
	 * A null value is written as "richtext".
	 * @see jakarta.xml.bind.annotation.adapters.XmlAdapter#marshal(java.lang.Object)
	 */
	@Override
	public String marshal(Enum<?>  v) throws Exception {
		String formattedTextType = null;
		
		if (null == v) {
			v = ContentTextType.RICHTEXT;
		}
    // A null v has already become RICHTEXT. An enum of any other type throws ClassCastException.
    switch ((ContentTextType) v) {
      case SIMPLE:
        formattedTextType = "simple";
        break;
      case RICHTEXT:
        formattedTextType = "richtext";
        break;
      case SMARTNAME:
        formattedTextType = "smartname";
        break;
      // Only reached by a constant without its own case.
      default:
        formattedTextType = "richtext";
        break;
    }
		return formattedTextType;
	}

}
