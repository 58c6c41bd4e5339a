/*
 * Declares viewer task calls keyed by a session id and a string id, each carrying vectors of view
 * and PDF file names plus a string map, and a call that returns feedback XML as a string.
 */
package com.dorviza.webcenter.src.viewer;

import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;
import java.util.Vector;

public interface ViewerTM {
	final static String JNDI_NAME = "webcenter/ejb/ViewerTM";
	
	/**
	 * Returns a boxed Boolean, so unboxing a null result would throw NullPointerException.
	 */
	public java.lang.Boolean StartViewerTask(String _xp_id_session, String _s_WCR_ID, Vector<String> pViewFilesToDelete, Vector<String> pViewPdfFilesToDelete, Map<String,String> _suspendedInfoOnBackup) throws WebCenterRemoteException, InvalidRemoteParameterException;
	public void deleteViewFiles(String _xp_id_session, String[] pProjectNames, boolean removeFoldersOnly, String pPrefixFilter, Vector<String>pViewFilesToDelete, Vector<String> pViewPdfFilesToDelete, Map<String,String> _suspendedInfoOnBackup) throws WebCenterRemoteException, InvalidRemoteParameterException;
	public java.lang.Boolean StartViewerTask(String _xp_id_session, String _s_WCR_ID, String _me_view_path, boolean isDuplex, Vector<String> _pkgViewFiles, Vector<String> pViewPdfFilesToDelete, Map<String,String> _suspendedInfoOnBackup) throws WebCenterRemoteException, InvalidRemoteParameterException;
	/**
	 * Same as the overload above with a trailing deleteViewFiles flag.
	 */
	public java.lang.Boolean StartViewerTask(String _xp_id_session, String _s_WCR_ID, String _me_view_path, boolean isDuplex, Vector<String> _pkgViewFiles, Vector<String> pViewPdfFilesToDelete, Map<String,String> _suspendedInfoOnBackup, boolean deleteViewFiles) throws WebCenterRemoteException, InvalidRemoteParameterException;
	/**
	 * Declares both exception types, as every other call here does; the int is the only numeric
	 * parameter in this interface.
	 */
	public java.lang.String getTaskFeedbackXML(String _xp_id_session, int _i_ignore_lines_before) throws WebCenterRemoteException, InvalidRemoteParameterException;
}
