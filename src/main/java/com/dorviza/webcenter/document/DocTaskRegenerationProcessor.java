/*
 * Regenerates view files for the doc tasks of one regeneration request. It reads the tasks from
 * the database in pages of 50 and hands each page's document version IDs to the viewer bean.
 * process drives the loop: it checks the cancel callback before each page, carries the last task's
 * object ID forward as the paging cursor, and stops on an empty or short page. Configuration is
 * read once per run and reused for every page. Only when the run was not canceled does it end by
 * clearing pending regeneration tasks that remain for the request.
 */
package com.dorviza.webcenter.document;

import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskDB;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;

import java.sql.SQLException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generic, stateless processor for {@link DocTaskRegenerationRequest}.<br>
 * <p>
 * Implementation detail:<br>
 * The doc tasks are loaded and submitted to the viewer page by page.<br>
 */
class DocTaskRegenerationProcessor
{
   private static final Logger log = LogMgr.getLogger(DocTaskRegenerationProcessor.class);

   // Number of doc tasks loaded and submitted per page
   private static final int REGEN_PAGE_SIZE = 50;

   /**
    * Both collaborators are supplied by the caller and kept for the processor's lifetime. No
    * per-run state is held in fields, so a run's counters and cursor live only inside process.
    */
   private final AppContext                   ctx;
   private final ViewerTMBean viewerTMBean;

   DocTaskRegenerationProcessor(AppContext ctx, ViewerTMBean viewerTMBean)
   {
      this.ctx = ctx;
      this.viewerTMBean = viewerTMBean;
   }
   

   /**
    * @param requestId The ID of the regeneration request to process.<br>
    * @param isCanceled Specify a callback that returns <code>true</code> to signal
    * the processor to stop.
    * @return The number of processed documents.
    */
   public int process(String requestId, BooleanSupplier isCanceled) throws Exception
   {
      ConfigData config = ConfigMgrUtil.getConfiguration();

      DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();

      long startMS = System.currentTimeMillis();

      int docCount = 0;
      // Paging cursor: null for the first page, then the object ID of the last task loaded, passed
      // to the next query.
      String lastSeenId = null;

      for (int page = 0; ; ++page)
      {
         // Cancellation is only observed between pages, so a page already submitted to the viewer
         // is never interrupted.
         if (isCanceled.getAsBoolean())
         {
            log.log(Level.INFO, "processQueuedRequest:  requestId:  {0};  canceled after {1} docs", new Object[]{requestId, docCount});
            break;
         }

         long pageStartMS = System.currentTimeMillis();
         
         List<DocTask> docTasks = docTaskMgrDB.getDocTasksForRegeneration(ctx, requestId, lastSeenId, REGEN_PAGE_SIZE);
         if (docTasks.isEmpty())
            break;

         docCount += docTasks.size();

         lastSeenId = docTasks.get(docTasks.size() - 1).getObjectID();

         String[] docVersionIds = submitPageToViewer(config, docTasks);

         logPageProgress(requestId, page, lastSeenId, docVersionIds.length, pageStartMS);

         // A short page means nothing follows, which saves one query. With 120 tasks the pages are
         // 50, 50 and 20, and the loop stops on the 20. With exactly 100 tasks the pages are 50
         // and 50, and the loop ends only on the following empty result.
         if (docTasks.size() < REGEN_PAGE_SIZE)   // last (partial) page?
            break;
      }

      long timeMS = System.currentTimeMillis() - startMS;
      log.log(Level.INFO, "processQueuedRequest:  requestId:  {0};  total doc count:  {1};  time (MS):  {2}", new Object[]{requestId, docCount, timeMS});

      // Checked again because cancellation may arrive after the last page. A canceled run leaves
      // the remaining pending tasks untouched.
      if (!isCanceled.getAsBoolean())
         clearNonEligiblePendingTasks(requestId);

      return docCount;
   }


   private String[] submitPageToViewer(ConfigData config, List<DocTask> docTasks) throws Exception
   {
      String[] docVersionIds = toDocVersionIds(docTasks);

      viewerTMBean.regenerateViewFiles(
         ctx, docVersionIds, config.getViewGenerationTicket(),
         config.getSupportedDesktopGraphicsList(), config.getDigitalFilmExtensionsList(), config.getViewableOtherExtensionsMap());
      
      return docVersionIds;
   }


   private void logPageProgress(String requestId, int page, String lastSeenId, int pageDocCount, long pageStartMS)
   {
      long pageTimeMS = System.currentTimeMillis() - pageStartMS;
      log.log(Level.INFO, "processQueuedRequest:  requestId:  {0};  page:  {1};  lastSeenId:  {2};  doc count:  {3};  time (MS):  {4}",
         new Object[]{requestId, page, lastSeenId, pageDocCount, pageTimeMS} );
   }


   private void clearNonEligiblePendingTasks(String requestId) throws SQLException
   {
      // Clear any remaining pending tasks that are no longer eligible for regeneration and log those conditions.
      int cleared = new DocTaskDB().clearRemainingPendingRegenerateTasks(ctx, requestId);
      if (cleared > 0)
      {
         log.log(Level.INFO, "processQueuedRequest:  requestId:  {0};  cleared {1} non-eligible tasks", new Object[]{requestId, cleared});
      }
   }


   private static String[] toDocVersionIds(List<DocTask> docTasks)
   {
      return docTasks.stream().map(DocTask::getDocVersionID).toArray(String[]::new);
   }
}
