/*
 * Declares remote calls that resolve smart names in text and in JSON, all scoped by session,
 * project, document, task and level. The short overloads omit the provider list, strict flag and
 * multi-value mode, which the long forms let callers choose.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;

import java.util.Collection;
import java.util.List;

public interface SmartNameResolverTM {
    String JNDI_NAME = "webcenter/ejb/SmartNameResolverTM";

    String resolveSmartNameString(String sessionId, String projectId, String documentId, String taskId, int level, String text);

    List<String> resolveSmartNameStrings(String sessionId, String projectId, String documentId, String taskId, int level, List<String> texts);

    /**
     * Returns collections of strings rather than plain strings, leaving room for one text to
     * resolve to several values under the chosen multi-value handling.
     */
    List<Collection<String>> resolveSmartNameStrings(String sessionId, String projectId, String documentId, String taskId, int level, List<SmartNameProvider> providers, boolean strict, SmartNameResolver.MultiValueHandling multiValueHandling, List<String> texts);

    String resolveSmartNamesInJSONObject(String sessionId, String projectId, String documentId, String taskId, int level, String json);

    String resolveSmartNamesInJSONObject(String sessionId, String projectId, String documentId, String taskId, int level, List<SmartNameProvider> providers, boolean strict, SmartNameResolver.MultiValueHandling multiValueHandling, String json);
}
