package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;

/**
 * A document version linked to a project task, with its document.
 */
public class ProjectWcTaskDocVersionView extends DocVersionView {

    protected ProjectWcTaskDoc _TaskDocVersion = new ProjectWcTaskDoc();

    public ProjectWcTaskDoc getTaskDocVersion() {
        return _TaskDocVersion;
    }

    public void setTaskDocVersion(ProjectWcTaskDoc value) {
        _TaskDocVersion = value;
    }

}
