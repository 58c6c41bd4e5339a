/*
 * Stateless EJB that serves the WFEngine remote interface and is also available as a no-interface
 * local bean. Each method passes its arguments unchanged to the injected WFEngineBean and returns
 * that bean's result. The gateway adds no checks of its own, so identity handling, errors and
 * engine state all come from WFEngineBean. Because transactions are bean-managed, the container
 * starts no transaction around these calls.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.jdf.ServerStatus;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;
import java.util.Vector;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(
      mappedName = "webcenter/ejb/WFEngine"
)
@LocalBean
@Remote({WFEngine.class}
   )
@TransactionManagement(TransactionManagementType.BEAN)
public class WFEngineBeanGateway implements WFEngine {
   // Every method delegates to this injected bean. The gateway keeps no state of its own, so any
   // pooled instance the container chooses behaves the same.
   @EJB
   private WFEngineBean singleton;

   // Results and WebCenterRemoteException pass through to the caller unchanged; the same holds for
   // each forwarding method below.
   public String getWFReport(String userIdentity, String wfid) throws WebCenterRemoteException {
      return this.singleton.getWFReport(userIdentity, wfid);
   }

   public String getWFActions(String userIdentity) throws WebCenterRemoteException {
      return this.singleton.getWFActions(userIdentity);
   }

   public void ForceOutput(String userIdentity, String wfID, String trigger, String output) throws WebCenterRemoteException {
      this.singleton.ForceOutput(userIdentity, wfID, trigger, output);
   }

   // The XML byte array is passed on as the same reference; the gateway neither copies nor parses
   // it.
   public WF_TIteratorLogger CheckImportWorkflowXML(String userIdentity, byte[] xmlbytes, String taskTypeID) throws WebCenterRemoteException {
      return this.singleton.CheckImportWorkflowXML(userIdentity, xmlbytes, taskTypeID);
   }

   public Vector<String> CheckWorkflowDependencies(String userIdentity, byte[] xmlbytes, String taskTypeID) throws WebCenterRemoteException {
      return this.singleton.CheckWorkflowDependencies(userIdentity, xmlbytes, taskTypeID);
   }

   public WF_TIteratorLogger EnrichExportWorkflowXML(String userIdentity, byte[] xmlbytes, String taskTypeID) throws WebCenterRemoteException {
      return this.singleton.EnrichExportWorkflowXML(userIdentity, xmlbytes, taskTypeID);
   }

   public byte[] testToEnrichWorkflowForErrorHandling(String userIdentity, byte[] xmlbytes) throws WebCenterRemoteException {
      return this.singleton.testToEnrichWorkflowForErrorHandling(userIdentity, xmlbytes);
   }

   public ServerStatus pingJDFServer(String userIdentity, String jdfURL) throws WebCenterRemoteException {
      return this.singleton.pingJDFServer(userIdentity, jdfURL);
   }

   public boolean updateWorkflowState(String userIdentity, String wfId, int state) throws WebCenterRemoteException {
      return this.singleton.updateWorkflowState(userIdentity, wfId, state);
   }

   // Unlike most methods here, this takes no user identity. NodeTypeMasterActor calls the same
   // method on WFEngineBean directly, passing a Pair of the error flag and token data.
   public void FireTrigger(String trigger, Object data) throws WebCenterRemoteException {
      this.singleton.FireTrigger(trigger, data);
   }

   public void FireTriggersForWF(String userIdentity, String wfid) throws WebCenterRemoteException {
      this.singleton.FireTriggersForWF(userIdentity, wfid);
   }

   // This method and the engine-control and counter methods after it declare no checked exception,
   // so only unchecked failures from the bean reach the caller.
   public WFEngineState getWorkflowEngineState(String userIdentity) {
      return this.singleton.getWorkflowEngineState(userIdentity);
   }

   public void restart(String userIdentity) {
      this.singleton.restart(userIdentity);
   }

   public void start(String userIdentity) {
      this.singleton.start(userIdentity);
   }

   public void stop(String userIdentity) {
      this.singleton.stop(userIdentity);
   }

   public int getTotalNumberOfWorkflows(String userIdentity) {
      return this.singleton.getTotalNumberOfWorkflows(userIdentity);
   }

   public int getTotalNumberOfTokens(String userIdentity) {
      return this.singleton.getTotalNumberOfTokens(userIdentity);
   }

   public int getTotalNumberOfTriggers(String userIdentity) {
      return this.singleton.getTotalNumberOfTriggers(userIdentity);
   }

   public int getTotalNumberOfWaitTriggers(String userIdentity) {
      return this.singleton.getTotalNumberOfWaitTriggers(userIdentity);
   }

   public int getTotalNumberOfExtTokenData(String userIdentity) {
      return this.singleton.getTotalNumberOfExtTokenData(userIdentity);
   }

   // The map is the bean's own return value; the gateway neither copies nor wraps it.
   public Map<String, Integer> getQueueSizes(String userIdentity) {
      return this.singleton.getQueueSizes(userIdentity);
   }

   public double getWFEventsRate(String userIdentity) {
      return this.singleton.getWFEventsRate(userIdentity);
   }

   public void startIfNotStarted(String userIdentity) {
      this.singleton.startIfNotStarted(userIdentity);
   }

   // The Pair of signature bytes and string comes back exactly as the bean built it.
   public Pair<byte[], String> ExtractImportWorkflowSignature(String userIdentity, byte[] workflowXML) throws WebCenterRemoteException {
      return this.singleton.ExtractImportWorkflowSignature(userIdentity, workflowXML);
   }

   // This also takes no user identity; the boolean comes straight from the bean.
   public boolean verifySignatureIfNeeded(byte[] workflowXML, String signature) {
      return this.singleton.verifySignatureIfNeeded(workflowXML, signature);
   }
}
