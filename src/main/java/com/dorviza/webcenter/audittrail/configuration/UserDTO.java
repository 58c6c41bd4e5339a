/*
 * A plain mutable bean with one getter and setter per user column and no validation or derived
 * values. Instances are the values of ConfigurationHistoryResult's users map, which records reach
 * through the user IDs held in their operator and delegator fields.
 */
package com.dorviza.webcenter.audittrail.configuration;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The operator or delegator of a configuration history record, as read from the joined user
 * columns.
 */
public class UserDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing links this ID to the map key that holds the instance. Keeping the two in step is up
     * to whoever fills the map.
     */
    private String id;
    /**
     * Both booleans default to false until set. The string and timestamp fields start null.
     */
    private boolean deleted;
    private String name;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Stays null unless set. No check ties it to deleted or registered.
     */
    private Timestamp activeUntil;
    private boolean registered;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Timestamp getActiveUntil() {
        return activeUntil;
    }

    public void setActiveUntil(Timestamp activeUntil) {
        this.activeUntil = activeUntil;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
