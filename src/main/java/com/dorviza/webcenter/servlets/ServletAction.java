package com.dorviza.webcenter.servlets;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Locale;

/**
 * One action of a servlet, named by the request's "action" parameter; a servlet lists its actions
 * as the constants of an enum.
 */
public interface ServletAction {

    String ACTION = "action";

    void doIt(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException;

    /** The action the request names, in any letter case; an unknown or missing name is refused. */
    static <E extends Enum<E> & ServletAction> ServletAction of(Class<E> actions, HttpServletRequest req) {
        String name = req.getParameter(ACTION);
        if (name == null) {
            throw new IllegalArgumentException("No " + ACTION + " given");
        }
        return Enum.valueOf(actions, name.toUpperCase(Locale.ROOT));
    }
}
