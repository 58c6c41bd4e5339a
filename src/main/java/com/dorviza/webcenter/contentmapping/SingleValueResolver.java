package com.dorviza.webcenter.contentmapping;

import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.function.Consumer;

/**
 * {@code ValueResolver} Implementation that handles updates for singular values
 * It passes the single resolved value to its callback and remembers that it has been resolved
 */
public class SingleValueResolver<T extends ValueLoader> extends ValueResolver<T> {
    private final Consumer<String> onResolve;
    private boolean isResolved = false;

    /**
     * Constructor
     *
     * @param loader The value loader to load the value that this value resolver resolves
     * @param onResolve The lambda to execute to perform the resolve
     * @param resolveMandatoryVariable Whether this value must be resolved for the object to count as resolved
     */
    SingleValueResolver(T loader, Consumer<String> onResolve, boolean resolveMandatoryVariable) {
        super(loader, resolveMandatoryVariable);
        this.onResolve = onResolve;
    }

    /**
     * Resolves the value for the {@code SingleValueResolver}
     *
     * @param value The value to be resolved
     */
    @Override
    public void resolve(String value) {
        onResolve.accept(value);
        // The resolver is marked after the callback, so a throwing callback leaves it unresolved.
        // Calling resolve again reruns the callback, and the last value wins.
        isResolved = true;
    }

    @Override
    public void resolveWithReferencedDocVersion(String referencedDocVersionID, String value) {
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Should not try to resolve a multi value with a single value resolver");
    }

    @Override
    public boolean isResolved(String referencedDocVersionID) {
        // The id is ignored. One resolved state is shared by every referenced docversion.
        return isResolved;
    }
}
