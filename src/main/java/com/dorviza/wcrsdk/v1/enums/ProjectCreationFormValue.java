package com.dorviza.wcrsdk.v1.enums;

/**
 * How the project creation form treats a field.
 */
public enum ProjectCreationFormValue {
    SHOW,
    DONT_SHOW,
    REQUIRED
}
