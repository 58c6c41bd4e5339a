/*
 * Supplies a default compare that checks name, description and script text in that order, each on
 * its own, so a change to any mix of them calls every matching handler once.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.javascript.JavaScriptScript;

import java.util.Objects;

/**
 * Compares two JavaScript scripts by name, description and script text, and reports each
 * differing property through its own handler.
 */
public interface JavaScriptScriptComparator extends ConfigurationComparator<JavaScriptScript>
{
    @Override
    default void compare(JavaScriptScript obj1, JavaScriptScript obj2)
    {
        if (!Objects.equals(obj1.getName(), obj2.getName())) {
            handleNameDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) {
            handleDescriptionDifference(obj1, obj2);
        }
        // Objects.equals is null-safe here: two null scripts match, and a null script against a
        // non-null one is reported as a difference.
        if (!Objects.equals(obj1.getScript(), obj2.getScript())) {
            handleScriptDifference(obj1, obj2);
        }
    }

    void handleNameDifference(JavaScriptScript obj1, JavaScriptScript obj2);

    void handleDescriptionDifference(JavaScriptScript obj1, JavaScriptScript obj2);

    void handleScriptDifference(JavaScriptScript obj1, JavaScriptScript obj2);
}
