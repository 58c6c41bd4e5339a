/*
 * Declares fourteen parameterless checks, each returning a tstools Result and declaring no checked
 * exception; JNDI_NAME, like any interface field, is implicitly public, static and final.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.tstools.Result;

public interface WFEngineTSTool {
	final static String JNDI_NAME = "webcenter/ejb/WFEngineTSTool";

	public Result execWCR14_WFEngineTS_100();
	public Result execWCR14_WFEngineTS_110();
	public Result execWCR14_WFEngineTS_120();
	public Result execWCR14_WFEngineTS_200();
	public Result execWCR14_WFEngineTS_210();
	public Result execWCR14_WFEngineTS_220();
	public Result execWCR141_WFEngineTS_230();
	public Result execWCR14_WFEngineTS_300();
	public Result execWCR14_WFEngineTS_310();
	public Result execWCR14_WFEngineTS_400();
	public Result execWCR14_WFEngineTS_410();
	public Result execWCR18_WFEngineTS_411();
	public Result execWCR14_WFEngineTS_420();
	public Result execWCR14_WFEngineTS_500();
}
