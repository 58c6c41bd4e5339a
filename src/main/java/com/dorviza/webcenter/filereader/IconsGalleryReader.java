/*
 * A NoCache file reader that opens an Icon and returns icons as Base64 strings, looked up by icon
 * id or by file name.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.Icon;

@NoCache
public interface IconsGalleryReader extends GenericFileReader{
	public static final String JNDI_NAME = "WcStatusesIconsGalleryReader";
	
	public void open(Icon icon);
	
	public String getBase64EncodedIconByIconID(String iconID);
	
	public String getBase64EncodedIconByFilename(String fileName);
}
