package com.dorviza.webcenter.enums;

import com.dorviza.webcenter.src.externalapi.ExternalAPI;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

/**
 * Built-in external API definitions that cannot be inserted, destroyed or freely changed.
 */
public enum ExternalAPIDefinition {
    WEBCENTER_SDK("00001_0000000001", "https://localhost", "NONE", Sets.newHashSet(
            "OpenSession.jsp", "CloseSession.jsp"
    ));

    private final String id;
    private final String defaultBaseURL;
    private final String defaultAuthenticationMethod;
    private final Set<String> blockList;

    ExternalAPIDefinition(String id, String defaultBaseURL, String defaultAuthenticationMethod, Set<String> blockList) {
        this.id = id;
        this.defaultBaseURL = defaultBaseURL;
        this.defaultAuthenticationMethod = defaultAuthenticationMethod;
        // A null set becomes an empty set; otherwise getBlockList returns a read-only view.
        this.blockList = blockList == null ? Collections.emptySet() : Collections.unmodifiableSet(blockList);
    }

    public String getId() {
        return id;
    }

    public String getDefaultAuthenticationMethod() {
        return defaultAuthenticationMethod;
    }

    public String getDefaultBaseURL() {
        return defaultBaseURL;
    }

    public Set<String> getBlockList() {
        return blockList;
    }

    /**
     * The page or servlet an SDK call's sub url asks for, relative to the application, as the
     * token it is called with names it ("/GetProjects.jsp?x=1" gives "GetProjects.jsp"); empty
     * when the sub url names none, leaves the application or asks for a page of the block list.
     */
    public Optional<String> parseSDKPath(String subUrl) {
        if (subUrl == null) {
            return Optional.empty();
        }
        StringBuilder normalized = new StringBuilder();
        for (String segment : subUrl.split("[?#]", 2)[0].split("/")) {
            if (!segment.isEmpty() && !segment.equals(".")) {
                if (normalized.length() > 0) {
                    normalized.append('/');
                }
                normalized.append(segment);
            }
        }
        String path = normalized.toString();
        if (path.isEmpty() || path.contains("..") || path.contains(":") || path.contains("\\") || blockList.stream().anyMatch(path::equalsIgnoreCase)) {
            return Optional.empty();
        }
        return Optional.of(path);
    }

    /**
     * Throws exception if api with given id should not be destroyed
     */
    public static void validateDestroy(String id) {
        // The constant is on the left of equals, so a null id passes this check without an
        // exception.
        if (WEBCENTER_SDK.getId().equals(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "The WebCenter SDK connection may not be destroyed");
        }
    }

    /**
     * Throws exception if api with given id should not be inserted (hardcoded)
     */
    public static void validatInsert(String id) {
        // Only the SDK id is refused; null or any other id returns normally.
        if (WEBCENTER_SDK.getId().equals(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "The WebCenter SDK connection cannot not be inserted through method calls");
        }
    }

    /**
     * Throws exception if api with given id is not allowed to be updated.
     * Neither the authentication method nor the base URL may differ from the defaults.
     */
    public static void validateUpdate(ExternalAPI base) {
        if (WEBCENTER_SDK.getId().equals(base.getObjectID())) {
            if (!WEBCENTER_SDK.getDefaultAuthenticationMethod().equals(base.getAuthenticationMethod())) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, String.format("The WebCenter SDK connection authentication method cannot be changed, expected %s", WEBCENTER_SDK.getDefaultAuthenticationMethod()));
            }
            if (!WEBCENTER_SDK.getDefaultBaseURL().equals(base.getBaseUrl())) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, String.format("The WebCenter SDK connection base url cannot be changed, expected %s", WEBCENTER_SDK.getDefaultBaseURL()));
            }
        }
    }
}
