/*
 * Message that carries a task executer, the task execution it must run and a future.
 * NodeTypeMasterActor queues it and completes the future once the work is handed to a worker.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.wf.eng.WF_TTaskExecution;
import com.google.common.util.concurrent.SettableFuture;

public class MasterExecution {
   private final WFEngineAbstractTaskExecuter asyncInstance;
   private final WF_TTaskExecution wftte;
   /**
    * The master actor sets this to null as soon as the work is sent to a new worker child, not
    * when that work finishes.
    */
   private final SettableFuture<Void> settableFuture;

   public MasterExecution(WFEngineAbstractTaskExecuter asyncInstance, WF_TTaskExecution wftte, SettableFuture<Void> settableFuture) {
      this.asyncInstance = asyncInstance;
      this.wftte = wftte;
      this.settableFuture = settableFuture;
   }

   public WFEngineAbstractTaskExecuter getAsyncInstance() {
      return this.asyncInstance;
   }

   public WF_TTaskExecution getWftte() {
      return this.wftte;
   }

   public SettableFuture<Void> getSettableFuture() {
      return this.settableFuture;
   }
}
