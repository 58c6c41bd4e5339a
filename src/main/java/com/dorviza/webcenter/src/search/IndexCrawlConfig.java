/*
 * Holds the settings for index crawling as typed key/value entries on top of TypeAwareProperties.
 * The no-argument constructor seeds every key with a default, and the map constructor then lets
 * given entries override those defaults. The getters read through the typed get and pass the same
 * default that the constructor seeds. getAmountCrawlLoadersForInfoType and getBatchSize only use
 * the per-type thread counts and the batch size when the fast-mode flag is on.
 * hasDifferentFastCrawlConfiguration compares just those counts and the batch size between two
 * configs.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;

import java.util.Map;

public class IndexCrawlConfig extends TypeAwareProperties {

    /**
     * Public default batch size, shared by the constructor, makeWithZeroActiveThreads,
     * getFastCrawlingBatchSize and the non-fast path of getBatchSize.
     */
    public static final Integer DEFAULT_BATCH_SIZE = 50;
    /**
     * A fixed serial version keeps serialized instances readable as long as the stored form is
     * compatible.
     */
    private static final long serialVersionUID = 5264469741431423853L;

    /**
     * Seeds a value for every key so that a fresh config already holds the full set of settings,
     * not only the fallbacks inside the getters.
     */
    public IndexCrawlConfig() {
        super();

        this.put("wc_indexcrawlsettings_enabled", true);
        this.put("wc_indexcrawlsettings_rebuild", true);
        this.put("wc_indexcrawlsettings_revidx_enabled", false);
        this.put("wc_indexcrawlsettings_index_workflow_tasks", true);
        this.put("wc_indexcrawlsettings_deepdocrefs_enabled", true);
        this.put("wc_indexcrawlsettings_index_doccontent_enabled", false);
        this.put("wc_indexcrawlsettings_index_nonlatestreferenced_enabled", false);

        // The Integer casts store the thread counts as Integer objects, matching the Integer.class
        // that the getters request.
        this.put("wc_indexcrawlsettings_fastmode_document_threads", (Integer) 8);
        this.put("wc_indexcrawlsettings_fastmode_task_threads", (Integer) 4);
        this.put("wc_indexcrawlsettings_fastmode_approval_threads", (Integer) 4);
        this.put("wc_indexcrawlsettings_fastmode_project_threads", (Integer) 1);
        this.put("wc_indexcrawlsettings_fastmode_discussion_threads", (Integer) 1);
        this.put("wc_indexcrawlsettings_fastmode_forced_approval_threads", (Integer) 1);
        this.put("wc_indexcrawlsettings_fastmode_page_content_threads", (Integer) 1);
        // Fast mode starts off, so the thread counts above have no effect in
        // getAmountCrawlLoadersForInfoType until setFastCrawling(true) is called.
        this.put("wc_indexcrawlsettings_fastmode", false);
        this.put("wc_indexcrawlsettings_fastmode_batch_size", DEFAULT_BATCH_SIZE);

        this.put("wc_indexcrawlsettings_exclude_docrefs_reference", "");
        this.put("wc_indexcrawlsettings_exclude_docrefs_reference_anylevel", "");
        this.put("wc_indexcrawlsettings_exclude_docrefs_referencedby", "");
        this.put("wc_indexcrawlsettings_exclude_docrefs_referencedby_anylevel", "");
    }

    /**
     * Builds a default config with all seven fast-mode thread counts set to 0. The fast-mode flag
     * stays false from the constructor, so getAmountCrawlLoadersForInfoType still returns 1 for
     * every type until fast mode is switched on.
     */
    public static IndexCrawlConfig makeWithZeroActiveThreads() {
        IndexCrawlConfig retValue = new IndexCrawlConfig();
        retValue.put("wc_indexcrawlsettings_fastmode_document_threads", (Integer) 0);
        retValue.put("wc_indexcrawlsettings_fastmode_task_threads", (Integer) 0);
        retValue.put("wc_indexcrawlsettings_fastmode_approval_threads", (Integer) 0);
        retValue.put("wc_indexcrawlsettings_fastmode_project_threads", (Integer) 0);
        retValue.put("wc_indexcrawlsettings_fastmode_discussion_threads", (Integer) 0);
        retValue.put("wc_indexcrawlsettings_fastmode_forced_approval_threads", (Integer) 0);
        retValue.put("wc_indexcrawlsettings_fastmode_page_content_threads", (Integer) 0);
        // The batch size is written again with the constructor's value, so it stays at 50.
        retValue.put("wc_indexcrawlsettings_fastmode_batch_size", DEFAULT_BATCH_SIZE);
        return retValue;
    }


    /**
     * Calls this() before putAll, so entries in the map replace the seeded defaults and any key
     * the map lacks keeps its default. For example, a map holding only fastmode=true gives fast
     * mode on with 8 document threads and a batch size of 50.
     */
    public IndexCrawlConfig(Map<? extends String, ? extends Object> map) {
        this();
        this.putAll(map);
    }

    public boolean isRebuildIndex() {
        // Every getter repeats its key and default from the constructor. Changing a default means
        // updating the constructor, the getter and, for thread counts, the matching case in
        // getAmountCrawlLoadersForInfoType.
        return this.get("wc_indexcrawlsettings_rebuild", Boolean.class, true);
    }

    public void setRebuildIndex(boolean rebuild) {
        this.put("wc_indexcrawlsettings_rebuild", rebuild);
    }

    public boolean isEnabled() {
        return this.get("wc_indexcrawlsettings_enabled", Boolean.class, true);
    }

    public void setEnabled(boolean enabled) {
        this.put("wc_indexcrawlsettings_enabled", enabled);
    }

    public boolean isIndexRevisions() {
        return this.get("wc_indexcrawlsettings_revidx_enabled", Boolean.class, false);
    }

    public void setIndexRevisions(boolean enabled) {
        this.put("wc_indexcrawlsettings_revidx_enabled", enabled);
    }

    public boolean isIndexWorkflowTasks() {
        return this.get("wc_indexcrawlsettings_index_workflow_tasks", Boolean.class, true);
    }

    public void setIndexWorkflowTasks(boolean enabled) {
        this.put("wc_indexcrawlsettings_index_workflow_tasks", enabled);
    }

    public boolean isIndexDeepDocumentReferences() {
        return this.get("wc_indexcrawlsettings_deepdocrefs_enabled", Boolean.class, true);
    }

    public void setIndexDeepDocumentReferences(boolean enabled) {
        this.put("wc_indexcrawlsettings_deepdocrefs_enabled", enabled);
    }

    public boolean isIndexDocumentContent() {
        return this.get("wc_indexcrawlsettings_index_doccontent_enabled", Boolean.class, false);
    }

    public void setIndexDocumentContent(boolean enabled) {
        this.put("wc_indexcrawlsettings_index_doccontent_enabled", enabled);
    }

    public boolean isIndexNonLatestReferenced() {
        return this.get("wc_indexcrawlsettings_index_nonlatestreferenced_enabled", Boolean.class, false);
    }

    public void setIndexNonLatestReferenced(boolean enabled) {
        this.put("wc_indexcrawlsettings_index_nonlatestreferenced_enabled", enabled);
    }


    /**
     * The fast-mode thread getters return the stored count whether or not fast mode is enabled.
     * Use getAmountCrawlLoadersForInfoType when the fast-mode flag should decide the result.
     */
    public Integer getFastCrawlingProjectThreads() {
        return this.get("wc_indexcrawlsettings_fastmode_project_threads", Integer.class, 1);
    }

    public void setFastCrawlingProjectThreads(Integer numberOfThreads) {
        this.put("wc_indexcrawlsettings_fastmode_project_threads", numberOfThreads);
    }

    public Integer getFastCrawlingDocVersionThreads() {
        return this.get("wc_indexcrawlsettings_fastmode_document_threads", Integer.class, 8);
    }

    public void setFastCrawlingDocVersionThreads(Integer numberOfThreads) {
        this.put("wc_indexcrawlsettings_fastmode_document_threads", numberOfThreads);
    }

    public Integer getFastCrawlingDiscussionThreads() {
        return this.get("wc_indexcrawlsettings_fastmode_discussion_threads", Integer.class, 1);
    }

    public void setFastCrawlingDiscussionThreads(Integer numberOfThreads) {
        this.put("wc_indexcrawlsettings_fastmode_discussion_threads", numberOfThreads);
    }

    public Integer getFastCrawlingTaskThreads() {
        return this.get("wc_indexcrawlsettings_fastmode_task_threads", Integer.class, 4);
    }

    public void setFastCrawlingTaskThreads(Integer numberOfThreads) {
        this.put("wc_indexcrawlsettings_fastmode_task_threads", numberOfThreads);
    }

    public Integer getFastCrawlingStageApproverThreads() {
        return this.get("wc_indexcrawlsettings_fastmode_approval_threads", Integer.class, 4);
    }

    public void setFastCrawlingStageApproverThreads(Integer numberOfThreads) {
        this.put("wc_indexcrawlsettings_fastmode_approval_threads", numberOfThreads);
    }

    public Integer getFastCrawlingForcedApprovalThreads() {
        return this.get("wc_indexcrawlsettings_fastmode_forced_approval_threads", Integer.class, 1);
    }

    public void setFastCrawlingForcedApprovalThreads(Integer numberOfThreads) {
        this.put("wc_indexcrawlsettings_fastmode_forced_approval_threads", numberOfThreads);
    }

    public Integer getFastCrawlingPageContentThreads() {
        return this.get("wc_indexcrawlsettings_fastmode_page_content_threads", Integer.class, 1);
    }

    public void setFastCrawlingPageContentThreads(Integer numberOfThreads) {
        this.put("wc_indexcrawlsettings_fastmode_page_content_threads", numberOfThreads);
    }

    public boolean isFastCrawlingEnabled() {
        return this.get("wc_indexcrawlsettings_fastmode", Boolean.class, false);
    }

    public void setFastCrawling(boolean isEnabled) {
        this.put("wc_indexcrawlsettings_fastmode", isEnabled);
    }

    /**
     * The stored batch size is only returned by getBatchSize while fast mode is enabled.
     */
    public void setFastCrawlingBatchSize(Integer batchSize) {
        this.put("wc_indexcrawlsettings_fastmode_batch_size", batchSize);
    }

    public Integer getFastCrawlingBatchSize() {
        return this.get("wc_indexcrawlsettings_fastmode_batch_size", Integer.class, DEFAULT_BATCH_SIZE);
    }

    public String getExcludeDocRefsListReference() {
        return this.get("wc_indexcrawlsettings_exclude_docrefs_reference", String.class, "");
    }

    public void setExcludeDocRefsListReference(String excludeDocRefsList) {
        this.put("wc_indexcrawlsettings_exclude_docrefs_reference", excludeDocRefsList);
    }

    public String getExcludeDocRefsListReferenceAnyLevel() {
        return this.get("wc_indexcrawlsettings_exclude_docrefs_reference_anylevel", String.class, "");
    }

    public void setExcludeDocRefsListReferenceAnyLevel(String excludeDocRefsList) {
        this.put("wc_indexcrawlsettings_exclude_docrefs_reference_anylevel", excludeDocRefsList);
    }

    public String getExcludeDocRefsListReferencedBy() {
        return this.get("wc_indexcrawlsettings_exclude_docrefs_referencedby", String.class, "");
    }

    public void setExcludeDocRefsListReferencedBy(String excludeDocRefsList) {
        this.put("wc_indexcrawlsettings_exclude_docrefs_referencedby", excludeDocRefsList);
    }

    public String getExcludeDocRefsListReferencedByAnyLevel() {
        return this.get("wc_indexcrawlsettings_exclude_docrefs_referencedby_anylevel", String.class, "");
    }

    public void setExcludeDocRefsListReferencedByAnyLevel(String excludeDocRefsList) {
        this.put("wc_indexcrawlsettings_exclude_docrefs_referencedby_anylevel", excludeDocRefsList);
    }

    /**
     * Returns how many loaders to run for one data type. When fast mode is off, the answer is 1
     * whatever counts are stored, including counts of 0.
     */
    public Integer getAmountCrawlLoadersForInfoType(RFDataObjectTypeEnum infoType) {
        // This early return also means a null infoType is only reached by the switch when fast
        // mode is on, and switching on a null enum throws NullPointerException.
        if (!isFastCrawlingEnabled()) return 1;

        // Each case reads the same key and default as the matching getter. For example, with fast
        // mode on and document threads set to 6, DOCVERSIONS yields 6.
        switch (infoType) {
            case DOCVERSIONS: {
                return this.get("wc_indexcrawlsettings_fastmode_document_threads", Integer.class, 8);
            }
            case TASKS: {
                return this.get("wc_indexcrawlsettings_fastmode_task_threads", Integer.class, 4);
            }
            case STAGEAPPROVER: {
                return this.get("wc_indexcrawlsettings_fastmode_approval_threads", Integer.class, 4);
            }
            case FORCESTAGEAPPROVER: {
                return this.get("wc_indexcrawlsettings_fastmode_forced_approval_threads", Integer.class, 1);
            }
            case DISCUSSIONTHREADS: {
                return this.get("wc_indexcrawlsettings_fastmode_discussion_threads", Integer.class, 1);
            }
            case PROJECTS: {
                return this.get("wc_indexcrawlsettings_fastmode_project_threads", Integer.class, 1);
            }
            case PAGECONTENT: {
                return this.get("wc_indexcrawlsettings_fastmode_page_content_threads", Integer.class, 1);
            }
            // Enum constants without a case of their own get a single loader, even in fast mode.
            default: {
                return 1;
            }
        }
    }

    /**
     * Picks the batch size by the fast-mode flag. With fast mode off and a stored batch size of
     * 200, this still returns DEFAULT_BATCH_SIZE (50). With fast mode on, it returns 200.
     */
    public Integer getBatchSize() {
        return isFastCrawlingEnabled() ? getFastCrawlingBatchSize() : DEFAULT_BATCH_SIZE;
    }

    /**
     * Reports true as soon as the batch size or any of the seven thread counts differs between the
     * two configs. The || chain stops at the first difference, so batch sizes of 50 and 50 with
     * document threads of 8 against 6 yield true without checking the rest. The fast-mode flag,
     * the other boolean settings and the exclude lists are not compared, so two configs that
     * differ only in those yield false.
     */
    public boolean hasDifferentFastCrawlConfiguration(IndexCrawlConfig otherCrawlConfig) {
        return !this.getFastCrawlingBatchSize().equals(otherCrawlConfig.getFastCrawlingBatchSize()) ||
                !this.getFastCrawlingDocVersionThreads().equals(otherCrawlConfig.getFastCrawlingDocVersionThreads()) ||
                !this.getFastCrawlingTaskThreads().equals(otherCrawlConfig.getFastCrawlingTaskThreads()) ||
                !this.getFastCrawlingStageApproverThreads().equals(otherCrawlConfig.getFastCrawlingStageApproverThreads()) ||
                !this.getFastCrawlingProjectThreads().equals(otherCrawlConfig.getFastCrawlingProjectThreads()) ||
                !this.getFastCrawlingForcedApprovalThreads().equals(otherCrawlConfig.getFastCrawlingForcedApprovalThreads()) ||
                !this.getFastCrawlingDiscussionThreads().equals(otherCrawlConfig.getFastCrawlingDiscussionThreads()) ||
                !this.getFastCrawlingPageContentThreads().equals(otherCrawlConfig.getFastCrawlingPageContentThreads());
    }
}
