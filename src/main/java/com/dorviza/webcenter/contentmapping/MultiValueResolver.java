package com.dorviza.webcenter.contentmapping;

import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * {@code ValueResolver} Implementation that handles updates for multiple values
 *
 * <p>
 * Each value is resolved together with the referenced document version it comes from,
 * and the resolved state is tracked per referenced document version.
 */
public class MultiValueResolver<T extends ValueLoader> extends ValueResolver<T> {
    /**
     * Receives the referenced docversion id together with the value, so each referenced docversion
     * can get its own copy.
     */
    private final ValueResolverCallback onResolve;
    /**
     * Keyed by referenced docversion id. HashMap allows a null key, which stands for the
     * docversion resolving started from.
     */
    private final Map<String, Boolean> isResolvedMap = new HashMap<>();

    /**
     * Constructor
     *
     * @param loader The value loader to load the value that this value resolver resolves
     * @param onResolve The lambda to execute to perform the resolve.
     *                  It takes two arguments:
     *                  <ul>
     *                      <li>
     *                          The first is a {@code String}<br>
     *                          In a multi value resolver, each value comes from another document version. The first argument
     *                          denotes which document version the value originates from.
     *                          Will be {@code null} if it originates from the docversion specified when resolving is started
     *                      </li>
     *                      <li>
     *                          The second string is the value that will be used to update the object of interest
     *                      </li>
     *                  </ul>
     * @param resolveMandatoryVariable Whether this value must be resolved for the object to count as resolved
     */
    MultiValueResolver(T loader, ValueResolverCallback onResolve, boolean resolveMandatoryVariable) {
        super(loader, resolveMandatoryVariable);
        this.onResolve = onResolve;
    }

    /**
     * Always throws a {@code WebCenterRemoteException} for multi value resolvers
     * <p>
     * In multi value resolvers multiple values come from other docversions. Resolving should
     * be executed for each one. In order to specify the referenced docversion, see
     * {@code resolveWithReferencedDocVersion(String, String)}
     *
     * @param resolvedValue The resolved value
     */
    @Override
    public void resolve(String resolvedValue) {
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Do not use single value resolving a multi value resolver");
    }

    @Override
    public void resolveWithReferencedDocVersion(String referencedDocVersionID, String value) {
        // The callback runs before the docversion is marked. If it throws, that docversion stays
        // unresolved.
        onResolve.accept(referencedDocVersionID, value);
        isResolvedMap.put(referencedDocVersionID, true);
    }

    @Override
    public boolean isResolved(String referencedDocVersionID) {
        // An id never resolved reports false. Resolving id "A" does not make null, or any other
        // id, resolved.
        return isResolvedMap.getOrDefault(referencedDocVersionID, false);
    }
}
