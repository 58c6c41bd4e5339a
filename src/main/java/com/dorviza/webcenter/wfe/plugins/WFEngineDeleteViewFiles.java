/*
 * Workflow task that passes all incoming document version IDs to the viewer bean in one call to
 * delete their view files.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.List;

public class WFEngineDeleteViewFiles extends WFEngineAbstractTaskExecuter implements IAsyncNodeTrait {

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        List<String> docVerIDs = iData.getFiles();
        // An empty input list fails the node with wferror.noInputDocuments before the viewer bean
        // is called.
        if (docVerIDs.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }
            getViewerTMBean().deleteViewFilesForDocVersions(docVerIDs, true);
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_delete_view_files";
    }

    @Override
    public String getType() {
        return "deleteviewfiles";
    }

    @Override
    public String getIcon() {
        return "workflow/images/AutomaticTask-Delete-View-Files.png";
    }

}
