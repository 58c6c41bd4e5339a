/*
 * Runs a single task execution for the master that created it. It gets an application context from
 * ContextPoviderBean and executes the task inside a sub-transaction on that context's connection.
 * It then replies to the sender with a WorkerExecutionResult. On success it commits and sends the
 * token data with the error flag false. On any throwable it rolls back and sends the data built by
 * handleExecutionException with the error flag true. Failures in setting up the context are
 * reported the same way.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.util.actors.AbstractActor;
import com.dorviza.util.actors.ActorContext;
import com.dorviza.util.actors.ActorRef;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.logging.Level;

public class NodeTypeWorkerActor extends AbstractActor {
   public void receive(final ActorContext actorCtx, Object msg, final ActorRef sender) {
      if (msg instanceof WorkerExecution) {
         final WorkerExecution workToDo = (WorkerExecution)msg;
         final WFEngineAbstractTaskExecuter asyncInstance = workToDo.getAsyncInstance();
         final WF_TTaskExecution wftte = workToDo.getWftte();
         final String trigger = workToDo.getAsyncTrigger();
         ContextPoviderBean contextProviderBean = LocalBeanFinder.find(ContextPoviderBean.class);

         try {
            contextProviderBean.execInContext(new ContextPoviderBean.InContextExec<Object>() {
               public Object exec(AppContext ctx) throws Exception {
                  long asyncStart = System.currentTimeMillis();
                  actorCtx.log().log(Level.INFO, "Async Execute on " + wftte.getWFToken().getPCEID() + " started.");
                  // The sub-transaction is closed in finally on both success and failure, after
                  // the commit or rollback.
                  SubTransaction t = SubTransaction.getSubTransaction(ctx.getConnection());

                  try {
                     // The executer needs the context before ExecuteAsync runs.
                     asyncInstance.setWebCenterContext(ctx);
                     WFEngineTokenData tokenData = asyncInstance.ExecuteAsync(wftte, trigger);
                     // For a transparent executer, the reply wraps the executer's own token data
                     // in a new WFEngineTokenData and discards what ExecuteAsync returned.
                     if (asyncInstance.isTransparent()) {
                        tokenData = new WFEngineTokenData(asyncInstance.getTokenData().getData());
                     }

                     // The commit happens before the reply, so the master fires the trigger only
                     // after the commit succeeds. If the commit throws, the catch rolls back and
                     // an error result is reported instead.
                     t.commit();
                     sender.send(new WorkerExecutionResult(workToDo, tokenData, false), actorCtx.self());
                  } catch (Throwable ex) {
                     t.rollback();
                     WFEngineTokenData tokenData = WFEngineDefaultTaskExecuter.handleExecutionException(wftte, ex);
                     sender.send(new WorkerExecutionResult(workToDo, tokenData, true), actorCtx.self());
                  } finally {
                     t.close();
                     actorCtx.log().log(Level.INFO, "Async Execute on " + wftte.getWFToken().getPCEID() + " done: duration[ms]: " + (System.currentTimeMillis() - asyncStart));
                  }

                  return null;
               }
            });
         } catch (Throwable e) {
            WFEngineTokenData tokenData = WFEngineDefaultTaskExecuter.handleExecutionException(wftte, e);
            sender.send(new WorkerExecutionResult(workToDo, tokenData, true), actorCtx.self());
         }
      }

   }
}
