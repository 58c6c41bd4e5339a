/*
 * Session-based byte tunnel: createConnection returns a session ID string that check, readWrite
 * and close then take.
 */
package com.dorviza.webcenter.jms;

public interface HornetQTunnel
{
	public static final String JNDI_NAME = "webcenter/ejb/HornetQTunnel";
	
	public String createConnection(String connectorName);
	public String check(String sessionId);
	public byte[] readWrite(String sessionId, byte[] dataToWrite);
	public void close(String sessionId);
}
