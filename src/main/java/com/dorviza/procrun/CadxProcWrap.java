package com.dorviza.procrun;

import com.dorviza.webcenter.cadxserver.CadXInterface;
import com.dorviza.webcenter.cadxserver.CadXServer;
import com.dorviza.webcenter.external.ManagedProcess;
import com.dorviza.webcenter.external.ProcessWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.Naming;
import java.rmi.UnmarshalException;
import java.util.Properties;

/**
 * Wraps the CadX server process and stops it through its own RMI killCadX call instead of ending
 * the operating-system process directly.
 */
public class CadxProcWrap extends ProcessWrapper implements ManagedProcess {

	public CadxProcWrap(Process wrapped) throws IOException {
		super(wrapped);
	}

	/**
	 * Returns true once the kill call has been sent; the server exits before it answers, so an
	 * UnmarshalException counts as sent. Any other failure returns false.
	 */
	@Override
	public boolean exit() {
		try {
			getCadX().killCadX();
			return true;
		} catch (UnmarshalException e) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Looks up the CadX server on this machine under the port and name of the server's own
	 * properties file.
	 */
	static CadXInterface getCadX() throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(CadXServer.CONF, "cadxserver.properties"))) {
			props.load(in);
		}
		return (CadXInterface) Naming.lookup("rmi://localhost:" + props.getProperty("rmiPort") + "/"
				+ props.getProperty("rmiObjectName"));
	}
}
