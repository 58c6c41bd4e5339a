/*
 * Abstract base for the BOM added, changed and deleted events: it fixes their shared event ID and
 * stores the BOM together with the document version view it belongs to.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class ProjectBOMChangedEvent extends ProjectEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private DocVersionView docVersionView;

    @Mandatory
    private ProjectDocBOM docBom;

    public ProjectBOMChangedEvent(AppContext ctx, Operator operator, String projectId, ProjectDocBOM docBom,
            DocVersionView docVersionView) {
        super(ctx, operator, projectId, "00001_0000000036");
        this.docBom = docBom;
        this.docVersionView = docVersionView;
    }

    public DocVersionView getDocVersionView() {
        return docVersionView;
    }

    public ProjectDocBOM getDocBom() {
        return docBom;
    }

    /**
     * Not stored but derived on each call from the view's document version object ID, so a null
     * docVersionView throws NullPointerException here.
     */
    @Override
    public String getDocVersionId() {
        return docVersionView.getDocVersion().getObjectID();
    }
}
