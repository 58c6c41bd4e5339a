/*
 * Wraps a user ID string as a JWT subject and returns it unchanged from getSubject.
 */
package com.dorviza.webcenter.jwt.subjects;

public class UserIDSubject implements IJWTSubject {
    private String userID;

    public UserIDSubject(String userID) {
        this.userID = userID;
    }

    @Override
    public String getSubject() {
        return userID;
    }
}
