/*
 * Limits how many asynchronous task executions of one node type run at the same time.
 * MasterExecution messages are queued, and at most maxChildren worker actors run at once. Each
 * dequeued item gets a unique trigger registered on its executer, and then a fresh
 * NodeTypeWorkerActor receives it. When a child reports a WorkerExecutionResult, the master fires
 * that trigger on WFEngineBean with the error flag and token data, stops the child and takes the
 * next queued item. The queue and the active-child counter are unsynchronized fields, touched only
 * from receive and its helpers.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.util.actors.AbstractActor;
import com.dorviza.util.actors.Actor;
import com.dorviza.util.actors.ActorContext;
import com.dorviza.util.actors.ActorGenerator;
import com.dorviza.util.actors.ActorRef;
import com.dorviza.util.actors.ID;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Level;

public class NodeTypeMasterActor extends AbstractActor {
   /**
    * Cap on concurrent workers when WFEngineBean is not found; it is also passed as the fallback
    * to getAsyncNodeMaxChildren.
    */
   private static final int MAXCHILDREN_DEFAULT = 5;
   private final String nodeType;
   private final Queue<MasterExecution> queue;
   private final int maxChildren;
   /**
    * Counts workers that have been started and have not yet reported back. It is raised in
    * sendNextToChild, lowered only when a child returns a result, and checked against maxChildren.
    */
   private int activeChildren;
   private WFEngineBean wfEngineBean;
   /**
    * Each call builds a new NodeTypeWorkerActor, so every queued item runs in its own short-lived
    * child.
    */
   public final ActorGenerator workerActorGenerator = new ActorGenerator() {
      public Actor generate(ID id) {
         return new NodeTypeWorkerActor();
      }
   };

   public NodeTypeMasterActor(String nodeType) {
      this.nodeType = nodeType;
      this.queue = new LinkedList<>();
      // The limit is read once, at construction; if the bean lookup fails here, the default of 5
      // stays for the life of this actor.
      WFEngineBean wfEngineBean = this.getWFEngineBean();
      if (wfEngineBean != null) {
         this.maxChildren = wfEngineBean.getAsyncNodeMaxChildren(nodeType, MAXCHILDREN_DEFAULT);
      } else {
         this.maxChildren = MAXCHILDREN_DEFAULT;
      }

      this.activeChildren = 0;
   }

   /**
    * Caches a found bean; a null result is not cached, so later calls retry the lookup.
    */
   private WFEngineBean getWFEngineBean() {
      if (this.wfEngineBean == null) {
         this.wfEngineBean = LocalBeanFinder.find(WFEngineBean.class);
      }

      return this.wfEngineBean;
   }

   /**
    * Messages of any other type are ignored without logging.
    */
   public void receive(ActorContext ctx, Object msg, ActorRef sender) {
      WorkerExecutionResult workerResult;
      if (msg instanceof MasterExecution) {
         MasterExecution ne = (MasterExecution)msg;
         this.queue.add(ne);
         // The item is queued first and then dispatch is tried, so work that arrives while every
         // slot is busy waits until a child finishes.
         this.sendNextToChild(ctx);
      } else if (msg instanceof WorkerExecutionResult) {
         // A result from an actor that is not a child of this master is dropped without touching
         // the counter, so a stray result cannot free a slot.
         if (ctx.isChild(sender)) {
            workerResult = (WorkerExecutionResult)msg;
            this.handleWorkerResult(ctx, workerResult);
            ctx.log().log(Level.FINE, "Received and handled result for nodeType " + this.nodeType + " from child " + sender);
            // The slot is freed before sendNextToChild, so one queued item can take it. Example:
            // with maxChildren 5, five running and two queued, a result drops the count to 4, and
            // the next call raises it back to 5 with one item still queued.
            --this.activeChildren;
            sender.stop();
            this.sendNextToChild(ctx);
         } else {
            ctx.log().warning("Ignoring WorkerExecutionResult from non child: " + sender);
         }
      }

   }

   /**
    * Dispatches at most one queued item per call. It runs once per new message and once per
    * finished child, which keeps activeChildren from exceeding maxChildren.
    */
   private void sendNextToChild(ActorContext ctx) {
      ctx.log().log(Level.FINE, "sendNextToChild: Current child size for nodeType " + this.nodeType + ": " + this.activeChildren);
      if (this.activeChildren < this.maxChildren) {
         MasterExecution workToDo = this.queue.poll();
         if (workToDo != null) {
            WFEngineAbstractTaskExecuter asyncInstance = workToDo.getAsyncInstance();
            WF_TTaskExecution wftte = workToDo.getWftte();
            // The trigger is registered on the executer before the worker exists;
            // handleWorkerResult later reads it back from the request to fire it.
            String asyncTrigger = asyncInstance.getUniqueTriggerID(wftte);
            asyncInstance.addTrigger(asyncTrigger, wftte);
            ActorRef newChild = ctx.newActor(this.workerActorGenerator);
            ++this.activeChildren;
            // The master passes itself as the sender so that the worker's result comes back to
            // receive.
            newChild.send(new WorkerExecution(asyncInstance, asyncTrigger, wftte), ctx.self(), workToDo.getSettableFuture());
            ctx.log().log(Level.FINE, "Sent work to new child " + newChild + " for nodeType " + this.nodeType);
            // The future completes on dispatch, not on completion, so a waiter is released once
            // the item leaves the queue.
            workToDo.getSettableFuture().set(null);
         } else {
            ctx.log().log(Level.FINE, "I can do more work, but no more work found for nodeType " + this.nodeType);
         }
      } else {
         ctx.log().log(Level.FINE, "Too many children already for nodeType " + this.nodeType);
      }

   }

   private void handleWorkerResult(ActorContext ctx, WorkerExecutionResult result) {
      // A null result or null token data fires nothing, though receive still counts the child as
      // finished and stops it.
      if (result != null && result.getTokenData() != null) {
         String trigger = result.getRequest().getAsyncTrigger();
         WFEngineBean wfEngineBean = this.getWFEngineBean();
         if (wfEngineBean == null) {
            ctx.log().log(Level.SEVERE, "Failed to find WFEngineBean to fire trigger " + trigger);
         } else {
            try {
               ctx.log().log(Level.INFO, "Fire trigger " + trigger);
               // A failed fire is only logged; the result is neither retried nor requeued.
               wfEngineBean.FireTrigger(trigger, new Pair(result.isError(), result.getTokenData()));
            } catch (WebCenterRemoteException ex) {
               ctx.log().log(Level.SEVERE, "Failed to fire trigger " + trigger + " to Workflow Engine", ex);
            }
         }

      }
   }
}
