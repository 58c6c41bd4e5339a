package com.dorviza.chiliapi;

import org.apache.axis2.AxisFault;

/**
 * Creates a new chili stub for the given url.
 */
public class ChiliStubFactory {
	
	/**
	 * Builds a new stub on every call, so the option below affects only this stub's client.
	 */
	public static ChiliStub createChiliStub(String url) throws AxisFault{
		ChiliStub chiliStub = new ChiliStub(url);

		//disable chunked transfer encoding
		chiliStub._getServiceClient().getOptions().setProperty("__CHUNKED__", "false");
		return chiliStub;
	}

}
