/*
 * Narrow view of a server connection: its id, workspace, open state and timestamps, server
 * document id and document model, plus runScript, which returns a future holding the script's
 * response. InDesignServerConnection implements it.
 */
package com.dorviza.webcenter.src.root.indesign.core;

import com.dorviza.webcenter.indesign.InDesignDocument;
import com.dorviza.webcenter.indesign.InDesignServerMetric;
import com.dorviza.webcenter.src.root.indesign.core.scripts.InDesignServerScripts.InDesignScript;
import com.dorviza.webcenter.src.root.indesign.workspace.InDesignWorkspace;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Date;
import java.util.concurrent.CompletableFuture;

public interface InDesignServerConnectionHandle {

    String getId();

    InDesignWorkspace getWorkspace();

    boolean isOpen();

    Date getOpenDate();

    Date getClosedDate();

    long getServerDocId();

    InDesignDocument getInDesignDocument();

    CompletableFuture<InDesignScriptResponse> runScript(InDesignScript scripId, InDesignScriptArgsBuilder arguments, InDesignServerMetric metric)
            throws WebCenterRemoteException;
}
