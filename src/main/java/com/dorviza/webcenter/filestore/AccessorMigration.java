/*
 * Holds the persisted state of one accessor migration: the action that performs it, the paused,
 * completed and cleaned flags, and an optional error. A new object starts out marked modified.
 * Each setter marks it modified only when the value actually changes, so assigning the same value
 * again leaves the modified flag untouched.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.root.BaseObject;

import java.util.Objects;
import java.util.Optional;

/**
 * The class that represents the accessor migration entity.
 */
public class AccessorMigration extends BaseObject {
    private static final long serialVersionUID = 1L;

    /**
     * This field is fixed for the object's lifetime, and the source ID is read from it rather than
     * stored separately.
     */
    private final MigrationAction action;
    private boolean isPaused;
    private boolean isCompleted;
    private boolean isCleaned;
    /**
     * This field is null when there is no error; getError wraps it in an Optional.
     */
    private AccessorMigrationException error;

    public AccessorMigration(MigrationAction action,
                             boolean isPause,
                             boolean isCompleted,
                             boolean isCleaned) {
        this.action = action;
        this.isPaused = isPause;
        this.isCompleted = isCompleted;
        this.isCleaned = isCleaned;
        // Marking the object modified here means a freshly built migration counts as changed until
        // its owner records a successful update.
        this.setModified(true);
    }

    /**
     * The source id of the migration, taken from its action.
     */
    public String getSourceID() {
        return action.getSourceID();
    }

    public boolean isPause() {
        return isPaused;
    }

    public void setPaused(boolean isPause) {
        if (this.isPaused != isPause) {
            this.isPaused = isPause;
            this.setModified(true);
        }
    }

    public boolean isCompleted() {
        return this.isCompleted;
    }

    public void setCompleted(boolean isCompleted) {
        if (this.isCompleted != isCompleted) {
            this.isCompleted = isCompleted;
            this.setModified(true);
        }
    }

    public boolean isCleaned() {
        return this.isCleaned;
    }

    public void setCleaned(boolean isCleaned) {
        if (this.isCleaned != isCleaned) {
            this.isCleaned = isCleaned;
            this.setModified(true);
        }
    }

    public Optional<AccessorMigrationException> getError() {
        return Optional.ofNullable(this.error);
    }

    public void setError(AccessorMigrationException e) {
        // Objects.equals handles null on both sides, so setting null when there is already no
        // error leaves the modified flag alone.
        if (!Objects.equals(this.error, e)) {
            this.error = e;
            this.setModified(true);
        }
    }

    /**
     * Used to get the actual migration action.
     * @return The object that represents the logic of migration.
     */
    public MigrationAction getAction() {
        return this.action;
    }


}
