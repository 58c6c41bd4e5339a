package com.dorviza.webcenter.eventbus.event;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.EventActionListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.reflect.FieldUtils;

/**
 * A generic EventBus Event. This abstract class holds all data that is required for every type of event.
 * If there is data common between a few events, another abstract class can be derived from this class to contain
 * those fields.
 */
public abstract class EBEvent implements Serializable {

    private static final long serialVersionUID = -599552625398485714L;

    @Mandatory
    private Operator operator;
    @Mandatory
    private String eventID;

    /**
     * May be null. afterTransaction then runs listeners at once.
     */
    protected AppContext context;
    /**
     * Set before validation starts, so an event that failed validation is not checked again. Later
     * calls then neither throw nor invoke.
     */
    private boolean dependenciesValidated = false;
    private boolean isValid = false;


    public EBEvent(AppContext context, Operator operator, String eventId) {
        this.eventID = eventId;
        this.operator = operator;
        this.context = context;

    }

    public String getEventId() {
        return eventID;
    }

    public Operator getOperator() {
        return operator;
    }

    //Can/should be overwritten by the classes extending this one to deliver the DocVersionID for the triggered event (if there is one)
    public String getDocVersionId() {
        return null;
    }

    //Can/should be overwritten by the classes extending this one to deliver the user ID of the triggered event (if there is one)
    public String getUserID() {
        return null;
    }

    public void invokeEventWatcher(EventBusWatcherAllEvents watcher) {
        if (!dependenciesValidated) {
            dependenciesValidated = true;
            Map<String, Boolean> mandatoryGroupHandler = new HashMap<String, Boolean>();
            Map<String, List<Field>> groupNames = new HashMap<String, List<Field>>();
            // Walks up the superclasses, so inherited fields such as operator, eventID and
            // _projectId are checked too.
            for (Class<?> clazz = this.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                for (Field field : clazz.getDeclaredFields()) {
                    try {
                        Mandatory annotation = field.getAnnotation(Mandatory.class);
                        if (annotation != null) {
                            // Forces access, so private fields in subclasses can be read.
                            Object value = FieldUtils.readField(field, this, true);
                            String groupName = annotation.groupName();
                            // Grouped fields pass when at least one of the group is non-null.
                            // Example: rule null and stages set passes; both null throws.
                            if (StringUtils.checkForValue(groupName)) {//grouped fields: at least one of the group must be set
                                if (!groupNames.containsKey(groupName)) {
                                    groupNames.put(groupName, new ArrayList<Field>());
                                }
                                groupNames.get(groupName).add(field);
                                if (value != null) {
                                    mandatoryGroupHandler.put(groupName, true);
                                }
                            } else {
                                // Ungrouped mandatory fields must each be non-null on their own.
                                if (value == null) {
                                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "EventBus, EBEvent:invokeEventWatcher, value of field: " + field.toString() + " in class: " + this.getClass().getName() + " cannot be null");
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        //TODO: We want to be inside this try-block because we want to iterate over all the fields. Decide how to handle this exception
                    }
                }
            }
            // Each group listed here holds at least one field, so the substring below never gets a
            // negative length.
            for (String groupName : groupNames.keySet()) {
                Boolean validGroup = mandatoryGroupHandler.get(groupName);
                if (validGroup == null || !validGroup) {
                    String fieldString = "";
                    for (Field field : groupNames.get(groupName)) {
                        fieldString += field.toString() + ", ";
                    }
                    //linse away last comma and space
                    fieldString = fieldString.substring(0, fieldString.length() - 2);
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "EventBus, EBEvent:invokeEventWatcher, at least one value of fields: " + fieldString + " in class: " + this.getClass().getName() + " cannot be null");
                }
            }

            isValid = performExtraDependencyChecks();
        }
        if (isValid) {
            invokeMatchingEventWatcherMethod(watcher);
        }
    }

    /**
     * Checks beyond the mandatory fields, run once after them. Either throws or returns true.
     */
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    public abstract void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher);

    /**
     * Lets an event add its own line to the history text written for it; a plain event adds none.
     */
    public void appendExtraDetail(HistoryStringBuilder hsb) {
    }

    /**
     * Defers the listener until the connection's transaction ends when a connection exists;
     * otherwise runs it now. SQLException is rethrown wrapped.
     */
    public void afterTransaction(EventActionListener listener) {
        try {
            if (context != null && context.getConnection() != null) {
                context.getConnection().afterTransaction(listener);
            } else {
                listener.executeAction();
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
