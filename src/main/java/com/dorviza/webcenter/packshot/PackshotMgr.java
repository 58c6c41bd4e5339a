/*
 * Declares parsing of a packshot parameter string for a trigger id, either into a PackshotJob or
 * formatted as XML.
 */
package com.dorviza.webcenter.packshot;

public interface PackshotMgr {

	final static public String JNDI_NAME = "PackshotMgr";

	final static public String TOPIC = "Generate-packshots-for-trigger-";

	PackshotJob parsePackshot(String triggerId, String packShotParam);
	
	String parsePackshotAndFormatInXml(String triggerId, String packShotParam);

}
