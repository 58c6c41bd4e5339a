/*
 * Renders the search crawler's configuration and its live state as an XML text fragment. getInXml
 * is the only public entry point. It opens the setup element, lets writeCurrentSettings append one
 * field per IndexCrawlConfig value, and closes it. It then does the same for the state element,
 * with writeCurrentState reading CrawlState. Both helpers only append to the StringBuilder they
 * are given, so the order of their calls and of their appends is the order of elements in the
 * output.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.dto.CrawlState;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Date;

/**
 * Declares no instance fields of its own, so a call to getInXml depends only on its two arguments.
 */
public class SearchCrawlerSetupXml extends BaseObjectXml {

    /**
     * Names of the two wrapper elements: the setup element holds the configuration fields and the
     * state element holds the runtime fields.
     */
    private static final String XMLSETUPTAG = "search_crawler_setup_env";
    private static final String XMLSTATETAG = "search_crawler_state_env";

    /**
     * Child element names for the configuration values, declared in the order writeCurrentSettings
     * writes them; changing a value here changes the element name in the output.
     */
    private static final String XMLSEARCHENABLEDTAG = "search_enabled";
    private static final String XMLSEARCHREBUILDINDEXTAG = "search_rebuild_index";
    private static final String XMLINDEXREVISIONSTAG = "search_index_revisions";
    private static final String XMLINDEXWORKFLOWSTAG = "search_index_workflows";
    private static final String XMLINDEXDEEPDOCREFSTAG = "search_index_deepdocrefs";
    private static final String XMLINDEXNONLATESTREFERENCEDTAG = "search_index_nonlatestreferenced";
    private static final String XMLINDEXDOCUMENTCONTENTTAG = "search_index_documentcontent";
    /**
     * The prioritise tags carry the fast-crawling values of IndexCrawlConfig: the on/off flag, the
     * batch size and one thread count per kind of indexed item.
     */
    private static final String XML_PRIORITISE_INDEXING_ENABLED = "prioritise_search_index_enabled";
    private static final String XML_PRIORITISE_MODE_BATCH_SIZE = "prioritise_mode_batch_size";
    private static final String XML_PRIORITISE_MODE_AMOUNT_THREADS_DOCVERSIONS = "search_index_prioritise_mode_amount_threads_doc_versions";
    private static final String XML_PRIORITISE_MODE_AMOUNT_THREADS_TASKS = "search_index_prioritise_mode_amount_threads_tasks";
    private static final String XML_PRIORITISE_MODE_AMOUNT_THREADS_STAGEAPPROVERS = "search_index_prioritise_mode_amount_threads_stageapprovers";
    private static final String XML_PRIORITISE_MODE_AMOUNT_THREADS_PROJECTS = "search_index_prioritise_mode_amount_threads_projects";
    private static final String XML_PRIORITISE_MODE_AMOUNT_THREADS_DISCUSSIONTHREADS = "search_index_prioritise_mode_amount_threads_discussionthreads";
    private static final String XML_PRIORITISE_MODE_AMOUNT_THREADS_FORCEDAPPROVALS = "search_index_prioritise_mode_amount_threads_forcedapprovals";
    private static final String XML_PRIORITISE_MODE_AMOUNT_THREADS_PAGECONTENT = "search_index_prioritise_mode_amount_threads_pagecontent";
    private static final String XML_DOCREFEXCLUDE_REFERENCE = "search_index_exclude_docrefs_reference";
    private static final String XML_DOCREFEXCLUDE_REFERENCE_ANYLEVEL = "search_index_exclude_docrefs_reference_anylevel";
    private static final String XML_DOCREFEXCLUDE_REFERENCEDBY = "search_index_exclude_docrefs_referencedby";
    private static final String XML_DOCREFEXCLUDE_REFERENCEDBY_ANYLEVEL = "search_index_exclude_docrefs_referencedby_anylevel";
    /**
     * Child element names for the runtime state written by writeCurrentState; the last-activity
     * and last-restore elements are written only when their timestamps are present.
     */
    private static final String XMLSEARCHACTIVETAG = "search_active";
    private static final String XMLSEARCHLASTACTIVITYTAG = "search_last_activity";
    private static final String XMLSEARCHWAITINGTASKS = "search_waiting_tasks";
    private static final String XMLINDEXBACKUPONGOING = "index_backup_ongoing";
    private static final String XMLINDEXRESTOREONGOING = "index_restore_ongoing";
    private static final String XMLINDEXLASTRESTORETIMESTAMP = "index_last_restore_timestamp";

    public SearchCrawlerSetupXml() {
    }

    /**
     * Returns a fragment with two sibling elements, setup first and state second, rather than a
     * document with a single root, so it has to be placed inside a parent element. The text starts
     * with CRLF and each tag and section is set off by one. Because the buffer is local, an
     * exception from either helper propagates and no partial text is returned.
     */
    public String getInXml(IndexCrawlConfig currentSettings, CrawlState crawlState) throws XmlException, InvalidParameterException {
        StringBuilder xmlBuffer = new StringBuilder();
        xmlBuffer.append("\r\n");
        xmlBuffer.append(Xml.getBeginTag(XMLSETUPTAG));
        xmlBuffer.append("\r\n");
        writeCurrentSettings(xmlBuffer, currentSettings);
        xmlBuffer.append("\r\n");
        xmlBuffer.append(Xml.getEndTag(XMLSETUPTAG));
        xmlBuffer.append("\r\n");
        xmlBuffer.append(Xml.getBeginTag(XMLSTATETAG));
        xmlBuffer.append("\r\n");
        writeCurrentState(xmlBuffer, crawlState);
        xmlBuffer.append("\r\n");
        xmlBuffer.append(Xml.getEndTag(XMLSTATETAG));
        xmlBuffer.append("\r\n");
        return xmlBuffer.toString();
    }

    /**
     * Reads every value before appending anything, so a getter that throws leaves the buffer
     * without any of the settings fields.
     */
    private void writeCurrentSettings(StringBuilder xmlBuffer, IndexCrawlConfig currentSettings) throws XmlException, InvalidParameterException {
        // String concatenation turns each value into its text form, e.g. a true flag becomes
        // "true" and a batch size of 50 becomes "50".
        String searchEnabled = "" + currentSettings.isEnabled();
        String searchRebuildIndex = "" + currentSettings.isRebuildIndex();
        String indexRevisions = "" + currentSettings.isIndexRevisions();
        String indexWorkflows = "" + currentSettings.isIndexWorkflowTasks();
        String indexDeepDocRefs = "" + currentSettings.isIndexDeepDocumentReferences();
        String indexNonLatestReferenced = "" + currentSettings.isIndexNonLatestReferenced();
        String indexDocumentContent = "" + currentSettings.isIndexDocumentContent();
        String indexParallelMode = "" + currentSettings.isFastCrawlingEnabled();
        String fastModeBatchSize = "" + currentSettings.getFastCrawlingBatchSize();
        String amountThreadsForDocVersions = "" + currentSettings.getFastCrawlingDocVersionThreads();
        String amountThreadsForTasks = "" + currentSettings.getFastCrawlingTaskThreads();
        String amountThreadsForStageApprovers = "" + currentSettings.getFastCrawlingStageApproverThreads();
        String amountThreadsForProjects = "" + currentSettings.getFastCrawlingProjectThreads();
        String amountThreadsForDiscussionThreads = "" + currentSettings.getFastCrawlingDiscussionThreads();
        String amountThreadsForForcedApprovals = "" + currentSettings.getFastCrawlingForcedApprovalThreads();
        String amountThreadsForPageContent = "" + currentSettings.getFastCrawlingPageContentThreads();
        // The four exclude lists are taken from the config as strings and written unchanged.
        String excludeDocRefReference = currentSettings.getExcludeDocRefsListReference();
        String excludeDocRefReferenceAnyLevel = currentSettings.getExcludeDocRefsListReferenceAnyLevel();
        String excludeDocRefReferencedBy = currentSettings.getExcludeDocRefsListReferencedBy();
        String excludeDocRefReferencedByAnyLevel = currentSettings.getExcludeDocRefsListReferencedByAnyLevel();

        // Every settings field is written even when it is false or zero, so the setup element gets
        // these twenty children in this order.
        xmlBuffer.append(Xml.getFieldXml(XMLSEARCHENABLEDTAG, searchEnabled));
        xmlBuffer.append(Xml.getFieldXml(XMLSEARCHREBUILDINDEXTAG, searchRebuildIndex));
        xmlBuffer.append(Xml.getFieldXml(XMLINDEXREVISIONSTAG, indexRevisions));
        xmlBuffer.append(Xml.getFieldXml(XMLINDEXWORKFLOWSTAG, indexWorkflows));
        xmlBuffer.append(Xml.getFieldXml(XMLINDEXDEEPDOCREFSTAG, indexDeepDocRefs));
        xmlBuffer.append(Xml.getFieldXml(XMLINDEXNONLATESTREFERENCEDTAG, indexNonLatestReferenced));
        xmlBuffer.append(Xml.getFieldXml(XMLINDEXDOCUMENTCONTENTTAG, indexDocumentContent));
        xmlBuffer.append(Xml.getFieldXml(XML_PRIORITISE_INDEXING_ENABLED, indexParallelMode));
        xmlBuffer.append(Xml.getFieldXml(XML_PRIORITISE_MODE_BATCH_SIZE, fastModeBatchSize));
        xmlBuffer.append(Xml.getFieldXml(XML_PRIORITISE_MODE_AMOUNT_THREADS_DOCVERSIONS, amountThreadsForDocVersions));
        xmlBuffer.append(Xml.getFieldXml(XML_PRIORITISE_MODE_AMOUNT_THREADS_TASKS, amountThreadsForTasks));
        xmlBuffer.append(Xml.getFieldXml(XML_PRIORITISE_MODE_AMOUNT_THREADS_STAGEAPPROVERS, amountThreadsForStageApprovers));
        xmlBuffer.append(Xml.getFieldXml(XML_PRIORITISE_MODE_AMOUNT_THREADS_PROJECTS, amountThreadsForProjects));
        xmlBuffer.append(Xml.getFieldXml(XML_PRIORITISE_MODE_AMOUNT_THREADS_DISCUSSIONTHREADS, amountThreadsForDiscussionThreads));
        xmlBuffer.append(Xml.getFieldXml(XML_PRIORITISE_MODE_AMOUNT_THREADS_FORCEDAPPROVALS, amountThreadsForForcedApprovals));
        xmlBuffer.append(Xml.getFieldXml(XML_PRIORITISE_MODE_AMOUNT_THREADS_PAGECONTENT, amountThreadsForPageContent));
        xmlBuffer.append(Xml.getFieldXml(XML_DOCREFEXCLUDE_REFERENCE, excludeDocRefReference));
        xmlBuffer.append(Xml.getFieldXml(XML_DOCREFEXCLUDE_REFERENCE_ANYLEVEL, excludeDocRefReferenceAnyLevel));
        xmlBuffer.append(Xml.getFieldXml(XML_DOCREFEXCLUDE_REFERENCEDBY, excludeDocRefReferencedBy));
        xmlBuffer.append(Xml.getFieldXml(XML_DOCREFEXCLUDE_REFERENCEDBY_ANYLEVEL, excludeDocRefReferencedByAnyLevel));
    }

    private void writeCurrentState(StringBuilder xmlBuffer, CrawlState crawlState) throws XmlException, InvalidParameterException {
        // getBusy and getTotalWaitingTasksAmount are dereferenced with toString, so the state must
        // supply non-null values for both.
        xmlBuffer.append(Xml.getFieldXml(XMLSEARCHACTIVETAG, crawlState.getBusy().toString()));
        // The timestamp is read as epoch milliseconds by new Date and printed with Date.toString,
        // which uses the JVM default time zone. When it is null, the element is left out rather
        // than written empty.
        if (crawlState.getLastActivityTimeStamp() != null) {
            xmlBuffer.append(Xml.getFieldXml(XMLSEARCHLASTACTIVITYTAG, new Date(crawlState.getLastActivityTimeStamp()).toString()));
        }
        xmlBuffer.append(Xml.getFieldXml(XMLSEARCHWAITINGTASKS, crawlState.getTotalWaitingTasksAmount().toString()));
        // Both flags come from the same ongoing-operation string, and the literal-first equals
        // tolerates null. "backup" gives backup true and restore false, "restore" gives the
        // reverse, and null or any other value gives false for both.
        xmlBuffer.append(Xml.getFieldXml(XMLINDEXBACKUPONGOING, "backup".equals(crawlState.getOngoingOperation())));
        xmlBuffer.append(Xml.getFieldXml(XMLINDEXRESTOREONGOING, "restore".equals(crawlState.getOngoingOperation())));
        // Written only when a restore timestamp is present, in the same Date.toString format as
        // the last-activity field.
        if (crawlState.getLastRestoreTimestamp() != null) {
            xmlBuffer.append(Xml.getFieldXml(XMLINDEXLASTRESTORETIMESTAMP, new Date(crawlState.getLastRestoreTimestamp()).toString()));
        }
    }
}
