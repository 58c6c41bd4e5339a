package com.dorviza.webcenter.src.cadx;

import com.dorviza.webcenter.cadxserver.CadXInterface;
import com.dorviza.webcenter.doctypes.CadXServerConfig;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/CadXServerTM")
@LocalBean
@Remote(CadXServerTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CadXServerTMBean implements CadXServerTM {

	private static final Logger log = LogMgr.getLogger(CadXServerTMBean.class);

	@EJB
	private UserTMBean userTMBean;

	/**
	 * Only the presence of userIdentity is checked; the file names go to the server unchanged.
	 * Lookup failures and remote failures both end in the catch, which logs them and rethrows them
	 * with UNKNOWNEXCEPTION_TAG and the original message.
	 */
	public void getBoardTable(String userIdentity, String xmlBoardFileName, String xmlTreeFileName) throws WebCenterRemoteException {
		if (userIdentity == null || userIdentity.length() == 0) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		try {
			getCadXInterface().getBoardTable(xmlBoardFileName, xmlTreeFileName);
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Error: Cad-X server problem; Details: " + ex.toString());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
	}

	public void getStandardMenus(String userIdentity, String standardFileName, int unitsM, String boardID, boolean isCorrugated, short width, short height,
	      String zipFilePath) throws WebCenterRemoteException {
		if (userIdentity == null || userIdentity.length() == 0) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		try {
			getCadXInterface().getStandardMenus(standardFileName, unitsM, boardID, isCorrugated, width, height, zipFilePath);
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Error: Cad-X server problem; Details: " + ex.toString());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
	}

	/**
	 * Uses the same identity guard and error mapping as getBoardTable; every other argument goes
	 * to the remote runStandard in the same order.
	 */
	public void runStandard(String userIdentity, String standardFileName, int unitsM, String boardID, boolean isCorrugated, Hashtable standardVars,
	      String retDesignFileName, String retJPEGFileName, short width, short height, boolean stripParametrics) throws WebCenterRemoteException {
		if (userIdentity == null || userIdentity.length() == 0) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		try {
			getCadXInterface()
			      .runStandard(standardFileName, unitsM, boardID, isCorrugated, standardVars, retDesignFileName, retJPEGFileName, width, height, stripParametrics);
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Error: Cad-X server problem; Details: " + ex.toString());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
	}

	public static CadXInterface getCadXInterface() throws MalformedURLException, RemoteException, NotBoundException {
		String _host = CadXServerConfig.getInstance().getHost();
		String _port = CadXServerConfig.getInstance().getPort();
		String _object = CadXServerConfig.getInstance().getObjectName();
		return (CadXInterface) Naming.lookup("rmi://" + _host + ":" + _port + "/" + _object);
	}

	/**
	 * Lookup errors from getCadXInterface propagate to the caller. A RemoteException from killCadX
	 * itself is logged at INFO and swallowed, so the method then returns normally.
	 */
	public void killCadx() throws MalformedURLException, RemoteException, NotBoundException {
		CadXInterface cadx = getCadXInterface();
		try {
			cadx.killCadX();
		} catch (RemoteException ex) {
			log.log(Level.INFO, "Expected exception:" + ex.getMessage());
		}
	}

	public void resetCadxPassword() throws WebCenterRemoteException {
		try {
			// The fixed user's password is reset before the CAD-X lookup, so if the lookup or
			// inject fails, the new password is already stored but was not sent to CAD-X.
			String randomPassword = userTMBean.resetPassword("00001_0000000002", 40);
			CadXInterface cadx = getCadXInterface();
			cadx.inject(randomPassword);
		} catch (WebCenterRemoteException e) {
			log.log(Level.WARNING, "WebCenterRemoteException in resetCadxPassword().", e);
			throw e;
		} catch (MalformedURLException e) {
			log.log(Level.WARNING, "MalformedURLException in resetCadxPassword()", e);
			throw new WebCenterRemoteException("PASSWORDCHANGECADXECXEPTION_TAG", e);
		} catch (NotBoundException e) {
			log.log(Level.WARNING, "NotBoundException in resetCadxPassword()", e);
			throw new WebCenterRemoteException("PASSWORDCHANGECADXECXEPTION_TAG", e);
		} catch (RemoteException e) {
			// This branch logs without the exception object, so only the wrapped cause carries the
			// stack trace.
			log.log(Level.WARNING, "RemoteException in resetCadxPassword(). CAD-X probably not started.");
			throw new WebCenterRemoteException("PASSWORDCHANGECADXECXEPTION_TAG", e);
		} catch (Exception e) {
			log.log(Level.WARNING, "Exception in resetCadxPassword()", e);
			throw new WebCenterRemoteException("PASSWORDCHANGECADXECXEPTION_TAG", e);
		}
	}

}
