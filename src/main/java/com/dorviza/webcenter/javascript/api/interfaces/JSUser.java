package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Representation of a user.
 *
 */
@ExposeScripting
public interface JSUser
{
    /**
     * The {@link JSUser} ID.
     * 
     * @return the user's ID.
     */
    String id();

    /**
     * The name of the {@link JSUser}.
     * 
     * @return the user's username.
     */
    String username();

    /**
     * The email of the {@link JSUser}.
     * 
     * @return the user's email.
     */
    String email();

    /**
     * The first name of the {@link JSUser}.
     * 
     * @return the user's first name.
     */
    String firstName();

    /**
     * The last name of the {@link JSUser}.
     * 
     * @return the user's last name.
     */
    String lastName();

    /**
     * Returns the JSON representation of a single {@link JSUser}.
     * 
     * @return The JSON-representation.
     */
    Object getAsJSON();

    /**
     * Returns the text-representation of a single {@link JSUser}.
     * 
     * @return The Text-representation.
     */
    String getAsText();
}
