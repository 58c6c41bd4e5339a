/*
 * Declares workflow engine operations: reports and actions as strings, workflow XML checks,
 * enrichment and signature extraction over raw byte arrays, trigger firing, state changes,
 * lifecycle control and counters. Calls keyed by a session id mostly declare
 * WebCenterRemoteException; the lifecycle, counter and queue calls keyed by a user id declare no
 * checked exception.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.jdf.ServerStatus;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;
import java.util.Vector;

public interface WFEngine {
	final static String JNDI_NAME = "webcenter/ejb/WFEngine";
	
	public java.lang.String getWFReport(String _xp_id_session, String _xp_id_workflow)	throws WebCenterRemoteException;
	public java.lang.String getWFActions(String _xp_id_session)	throws WebCenterRemoteException;
	public void ForceOutput(String _xp_id_session, String _xp_id_workflow,String _xp_id_tokenflow_folder,String _s_output_type) throws WebCenterRemoteException;
	public WF_TIteratorLogger CheckImportWorkflowXML(String _xp_id_session, byte[] _wfdata,String _s_wf_name)throws WebCenterRemoteException;
	public  Vector<String>  CheckWorkflowDependencies(String _xp_id_session, byte[] _wfdata,String _s_wf_name) throws WebCenterRemoteException;
	public  WF_TIteratorLogger EnrichExportWorkflowXML(String _xp_id_session, byte[] _wfdata,String _s_wf_name) throws WebCenterRemoteException;
	public byte[] testToEnrichWorkflowForErrorHandling(String _xp_id_session, byte[] _wfdata)throws WebCenterRemoteException;
	public ServerStatus pingJDFServer(String _xp_id_session, String _s_JMF_Url) throws WebCenterRemoteException;
	public boolean updateWorkflowState(String _xp_id_session,String _xp_id_workflow,int _Status) throws WebCenterRemoteException;
	/**
	 * Takes Object, so any argument type compiles and the parameter gives no compile-time type
	 * check.
	 */
	public void FireTrigger(String _xp_id_session, Object _FiredObject) throws WebCenterRemoteException;
	public void FireTriggersForWF(String _xp_id_session, String _s_workflow_id) throws WebCenterRemoteException;
	/**
	 * Declares no exception although keyed by a session id, like getWFEventsRate.
	 */
	public  WFEngineState getWorkflowEngineState(final String _xp_id_session);
	public void restart(final String xptkUserID);
	public void start(final String xptkUserID);
	public void stop(final String xptkUserID);
	public int getTotalNumberOfWorkflows(final String xptkUserID);
	public int getTotalNumberOfTokens(final String xptkUserID);
	public int getTotalNumberOfTriggers(final String xptkUserID);
	public int getTotalNumberOfWaitTriggers(final String xptkUserID);
	public int getTotalNumberOfExtTokenData(final String xptkUserID);
	/**
	 * Maps a string key to an Integer count; Map.get returns null for an absent key, so unboxing
	 * it directly would throw.
	 */
	public Map<String, Integer> getQueueSizes(final String xptkUserID);
	public double getWFEventsRate(String _xp_id_session);
	public void startIfNotStarted(final String xptkUserID);
	/**
	 * Returns a byte array paired with a string for the given workflow bytes.
	 */
	public Pair<byte[], String> ExtractImportWorkflowSignature(String _xp_id_session, byte[] _wfdata)	throws WebCenterRemoteException;

	/**
	 * Unlike the other byte-array calls here, takes the workflow bytes first and a user id second.
	 */
	public boolean verifySignatureIfNeeded(byte[] _wfdata, String userId) throws WebCenterRemoteException;
}
