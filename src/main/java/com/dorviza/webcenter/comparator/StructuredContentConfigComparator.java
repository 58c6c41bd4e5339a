package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.structuredcontent.StructuredContentConfig;

import java.util.Objects;

/**
 * The interface Structured content config comparator, for the configuration or a type that extends it.
 */
public interface StructuredContentConfigComparator<T extends StructuredContentConfig> extends ConfigurationComparator<T> {

    /**
     * Calls each handler only when its setting differs between obj1 and obj2, in the order of the
     * checks below, with obj1 always passed first. Every setting goes through Objects.equals, so
     * two nulls count as equal and a null against a value counts as a difference. obj1 and obj2
     * are used without a check, so a null argument throws NullPointerException before any handler
     * runs.
     */
    @Override
    default void compare(T obj1, T obj2) {
        // Saved search IDs are compared with their own equals. Two IDs that are equal by value but
        // held in distinct objects are not reported.
        if (!Objects.equals(obj1.getStructContentSavedSearchIDReuse(), obj2.getStructContentSavedSearchIDReuse())) {
            handleStructContentSavedSearchIDReuseDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStructContentSavedSearchIDNew(), obj2.getStructContentSavedSearchIDNew())) {
            handleStructContentSavedSearchIDNewDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStructContentSavedSearchIDArtworkTemplate(), obj2.getStructContentSavedSearchIDArtworkTemplate())) {
            handleStructContentSavedSearchIDArtworkTemplateDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStructContentSavedSearchIDMappedArtworkTemplate(), obj2.getStructContentSavedSearchIDMappedArtworkTemplate())) {
            handleStructContentSavedSearchIDMappedArtworkTemplateDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStructContentSavedSearchIDGraphic(), obj2.getStructContentSavedSearchIDGraphic())) {
            handleStructContentSavedSearchIDGraphicDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStructContentSavedSearchIDPCM(), obj2.getStructContentSavedSearchIDPCM())) {
            handleStructContentSavedSearchIDPCMDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStructContentSavedSearchIDSegments(), obj2.getStructContentSavedSearchIDSegments())) {
            handleStructContentSavedSearchIDSegmentsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStructContentSavedSearchIDConref(), obj2.getStructContentSavedSearchIDConref())) {
            handleStructContentSavedSearchIDConrefDifference(obj1, obj2);
        }
        // Root and focus are checked independently. A configuration that changes both produces two
        // handler calls, with root first.
        if (!Objects.equals(obj1.getDashboardRoot(), obj2.getDashboardRoot())) {
            handleDashboardRootDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDashboardFocus(), obj2.getDashboardFocus())) {
            handleDashboardFocusDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStructContentAllowResolveComments(), obj2.getStructContentAllowResolveComments())) {
            handleStructContentAllowResolveCommentsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getStructContentOwnersPermissionElevation(), obj2.getStructContentOwnersPermissionElevation())) {
            handleStructContentOwnersPermissionElevationDifference(obj1, obj2);
        }
    }

    /**
     * Handle struct content saved search id reuse difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleStructContentSavedSearchIDReuseDifference(T obj1, T obj2);

    /**
     * Handle struct content saved search id new difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleStructContentSavedSearchIDNewDifference(T obj1, T obj2);

    /**
     * Handle struct content saved search id artwork template difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleStructContentSavedSearchIDArtworkTemplateDifference(T obj1, T obj2);

    /**
     * Handle struct content saved search id mapped artwork template difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleStructContentSavedSearchIDMappedArtworkTemplateDifference(T obj1, T obj2);

    /**
     * Handle struct content saved search id graphic difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleStructContentSavedSearchIDGraphicDifference(T obj1, T obj2);

    /**
     * Handle struct content saved search id pcm difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleStructContentSavedSearchIDPCMDifference(T obj1, T obj2);

    /**
     * Handle struct content saved search id segments difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleStructContentSavedSearchIDSegmentsDifference(T obj1, T obj2);

    /**
     * Handle struct content saved search id conref difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleStructContentSavedSearchIDConrefDifference(T obj1, T obj2);

    /**
     * Handle dashboard root difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleDashboardRootDifference(T obj1, T obj2);

    /**
     * Handle dashboard focus difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleDashboardFocusDifference(T obj1, T obj2);

    /**
     * Handle struct content allow resolve comments difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleStructContentAllowResolveCommentsDifference(T obj1, T obj2);

    /**
     * Handle struct content owners permission elevation difference.
     *
     * @param obj1 the obj 1
     * @param obj2 the obj 2
     */
    void handleStructContentOwnersPermissionElevationDifference(T obj1, T obj2);
}
