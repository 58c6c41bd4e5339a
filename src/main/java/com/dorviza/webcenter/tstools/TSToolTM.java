/*
 * Declares parameterless checks that each return a Result, plus one call that takes a byte array
 * and returns bytes; none declares a checked exception.
 */
package com.dorviza.webcenter.tstools;

public interface TSToolTM {
	final static String JNDI_NAME = "webcenter/ejb/TSToolTM";
 
	public Result execWCR121_TST_100();
	public Result execWCR121_TST_200();
	public Result execWCR121_TST_210();
	public Result execWCR141_TST_220();
	public Result execWCR121_TST_310();
	public Result execWCR121_TST_320();
	public Result execWCR121_TST_400();
	public Result execWCR121_TST_500();
	public Result execWCR121_TST_600();
	public Result execWCR121_TST_700();
	public Result execWCR14_TST_800();
	public byte[] execWCR141_TST_120(final byte[] threadDump);
}
