/*
 * Abstract event that carries a document version's characteristics before and after a change,
 * together with the projects the change touches. The constructor hands the document and version id
 * to the single-document parent and keeps the two characteristic lists and the project list as
 * given. getCtxDocVersionToProjectsMap then turns the project list into the version-to-projects
 * context map that the multi-project parent asks for.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class DuoDocumentCharacteristicsChangedEvent extends MultiProjectSingleDocumentEvent {

    @Mandatory
    private List<Characteristic> oldCharacteristics;
    @Mandatory
    private List<Characteristic> newCharacteristics;
    @Mandatory
    private List<Project> projects;

    /**
     * The event id comes from the concrete subclass. The three lists are stored without copying,
     * so later changes the caller makes to them show through the getters.
     */
    public DuoDocumentCharacteristicsChangedEvent(AppContext context, Operator operator, String eventId,
                                                  Document document, String docVersionID,
                                                  List<Project> projects,
                                                  List<Characteristic> oldCharacteristics,
                                                  List<Characteristic> newCharacteristic) {
        super(context, operator, eventId, document, docVersionID);
        this.oldCharacteristics = oldCharacteristics;
        this.newCharacteristics = newCharacteristic;
        this.projects = projects;
    }

    public List<Characteristic> getOldCharacteristics() {
        return oldCharacteristics;
    }

    public void setOldCharacteristics(List<Characteristic> oldCharacteristics) {
        this.oldCharacteristics = oldCharacteristics;
    }

    public List<Characteristic> getNewCharacteristics() {
        return newCharacteristics;
    }

    public void setNewCharacteristics(List<Characteristic> newCharacteristics) {
        this.newCharacteristics = newCharacteristics;
    }

    public List<Project> getProjects() {
        return projects;
    }

    @Override
    public Map<String, Set<String>> getCtxDocVersionToProjectsMap() {
        Map<String, Set<String>> map = new HashMap<>();
        map.put(getDocVersionId(), projects.stream().map(p -> p.getObjectID()).collect(Collectors.toSet()));
        return map;
    }

}
