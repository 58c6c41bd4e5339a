/*
 * Mutable holder for what is known about indexing one DocVersion: the version, the project
 * documents and projects that use it, projects holding higher versions, its next version,
 * referencing doc-version IDs and the reason it is indexed. Setters store the list reference they
 * are given and getters return the live list, so callers share and can change the same list. Lists
 * start empty, except referencingDocVersionIDs.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;

import java.util.LinkedList;
import java.util.List;

/**
 * A class that can contains information related to the indexing of a DocVersion
 */
public class DocVersionSearchView {

    public enum IndexReason {DIRECTLINKEDINPROJECT, LATESTOFREVISION, REFERENCEDBYLATEST, NOTINDEXED}

    ;
    private DocVersion docVersion = null;
    private List<ProjectDoc> projectDocuments = new LinkedList<>();
    /**
     * Null means no next version is known, which makes isLatestOfRevision return false.
     */
    private DocVersion nextVersion = null;
    private List<DocVersion> allDocVersionDocument = new LinkedList<>();
    private List<ProjectDoc> projectDocumentsWithHigherVersion = new LinkedList<>();
    private List<Project> projects = new LinkedList<>();
    private List<Project> projectsWithHigherVersion = new LinkedList<>();
    /**
     * Unlike the other lists this one stays null until its setter is called, so callers of
     * getReferencingDocVersionID must handle null.
     */
    private List<String> referencingDocVersionIDs;
    /**
     * Stays NOTINDEXED until setIndexedBecause is called.
     */
    private IndexReason indexedBecause = IndexReason.NOTINDEXED;

    public DocVersion getDocVersion() {
        return docVersion;
    }

    public void setDocVersion(DocVersion docVersion) {
        this.docVersion = docVersion;
    }

    public List<ProjectDoc> getProjectDocuments() {
        return projectDocuments;
    }

    /**
     * Replaces the list; a null argument is stored as is and later returned by the getter.
     */
    public void setProjectDocuments(List<ProjectDoc> projectDocuments) {
        this.projectDocuments = projectDocuments;
    }

    public DocVersion getNextVersion() {
        return nextVersion;
    }

    public void setNextVersion(DocVersion nextVersion) {
        this.nextVersion = nextVersion;
    }

    public List<DocVersion> getAllDocVersionDocument() {
        return allDocVersionDocument;
    }

    public void setAllDocVersionDocument(List<DocVersion> allDocVersionDocument) {
        this.allDocVersionDocument = allDocVersionDocument;
    }

    public List<ProjectDoc> getProjectDocumentsWithHigherVersion() {
        return projectDocumentsWithHigherVersion;
    }

    public void setProjectDocumentsWithHigherVersion(List<ProjectDoc> projectDocumentsWithHigherVersion) {
        this.projectDocumentsWithHigherVersion = projectDocumentsWithHigherVersion;
    }

    public List<Project> getProjects() {
        return projects;
    }

    public void setProjects(List<Project> projects) {
        this.projects = projects;
    }

    public List<Project> getProjectsWithHigherVersion() {
        return projectsWithHigherVersion;
    }

    public void setProjectsWithHigherVersion(List<Project> projectsWithHigherVersionOfThisDoc) {
        this.projectsWithHigherVersion = projectsWithHigherVersionOfThisDoc;
    }

    public void setReferencingDocVersionIDs(List<String> referencingDocVersionIDs) {
        this.referencingDocVersionIDs = referencingDocVersionIDs;
    }

    public List<String> getReferencingDocVersionID() {
        return referencingDocVersionIDs;
    }

    public IndexReason getIndexedBecause() {
        return indexedBecause;
    }

    public void setIndexedBecause(IndexReason reason) {
        this.indexedBecause = reason;
    }

    /**
     * True when a next version exists and belongs to another revision.
     */
    public boolean isLatestOfRevision() {
        // When a next version is set, the docVersion must be set too, or
        // getDocVersion().getRevision() throws NullPointerException.
        return getNextVersion() != null && getNextVersion().getRevision() != getDocVersion().getRevision();
    }

}
