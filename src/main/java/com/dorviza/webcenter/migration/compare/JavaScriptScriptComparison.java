/*
 * Compares two stored JavaScript scripts on name, description and full script text; each handler
 * records one keyed difference through the inherited helper from a getter reference.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.JavaScriptScriptComparator;
import com.dorviza.webcenter.javascript.JavaScriptScript;

public class JavaScriptScriptComparison extends ConfigComparison<JavaScriptScript> implements JavaScriptScriptComparator {
    /**
     * Keys that the three handlers below write under.
     */
    public static final String[] fields = new String[] { "NAME", "DESCRIPTION", "SCRIPT" };

    public JavaScriptScriptComparison(JavaScriptScript source, JavaScriptScript target) {
        super(source, target);
    }

    @Override
    public void handleNameDifference(JavaScriptScript obj1, JavaScriptScript obj2) {
        addDifference("NAME", JavaScriptScript::getName);
    }

    @Override
    public void handleDescriptionDifference(JavaScriptScript obj1, JavaScriptScript obj2) {
        addDifference("DESCRIPTION", JavaScriptScript::getDescription);
    }

    @Override
    public void handleScriptDifference(JavaScriptScript obj1, JavaScriptScript obj2) {
        // The whole script body is compared as a single value with addDifference, not with the
        // text-specific addTextDifference.
        addDifference("SCRIPT", JavaScriptScript::getScript);
    }
}
