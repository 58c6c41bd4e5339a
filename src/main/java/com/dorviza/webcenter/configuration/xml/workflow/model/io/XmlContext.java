/*
 * Carries the settings and adapter factory shared by XML adapters while a workflow model is
 * deserialized. Each deserialize overload obtains the adapter from a Guice injector created per
 * context and passes this context back in, so nested adapters see the same validating flag and
 * Mode. The helpers follow one policy: when validating, unexpected content throws
 * WebCenterRemoteException with INVALIDPARAMETER_TAG; otherwise the content is ignored, and
 * callers are steered by a boolean result where one is returned.
 */
package com.dorviza.webcenter.configuration.xml.workflow.model.io;

import com.dorviza.webcenter.src.util.XMLUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Supplier;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlContext {

    public enum Mode {
        DEFAULT, COMPARE
    }

    private boolean validating;
    private final Injector injector;

    private final Mode mode;

    public XmlContext(boolean validating, Mode mode) {
        this.validating = validating;
        this.mode = mode;
        // Each XmlContext builds its own injector, so creating one context per parse also creates
        // a new injector.
        this.injector = Guice.createInjector();
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isValidating() {
        return validating;
    }


    public <T> void deserialize(Collection<T> collection, Element node, Class<? extends XmlListAdapter<T>> adapterClass) {
        getInstance(adapterClass).deserialize(collection, node, this);
    }

    public <T> void deserialize(Collection<T> collection, String listTag, Element node, Class<? extends XmlListAdapter<T>> adapterClass) {
        getInstance(adapterClass).deserialize(collection, listTag, node, this);
    }

    public <T> Optional<T> deserialize(Element node, Class<? extends XmlAdapter<T>> adapterClass) {
        return getInstance(adapterClass).deserialize(node, this);
    }

    /**
     * The deserialize overloads obtain their adapters through this method, and any class Guice can
     * construct may be requested here.
     */
    public <T> T getInstance(Class<T> clazz) {
        return injector.getInstance(clazz);
    }


    /**
     * Does nothing when not validating, so lenient parsing silently skips the content.
     */
    public void onUnexpectedContent(Node n, String msg) {
        if (isValidating()) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("Unexpected content (%s):%n\t%s", n.getNodeName(), msg));
        }
    }

    /**
     * The supplier is only evaluated when an exception is about to be thrown, which avoids
     * formatting the message in lenient mode.
     */
    public void onUnexpectedContent(Node n, Supplier<String> msg) {
        if (isValidating()) {
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("Unexpected content (%s):%n\t%s", n.getNodeName(), msg.get()));
        }
    }

    /**
     * Returns true on an exact name match. A mismatch throws when validating; otherwise it returns
     * false, so expecting 'step' against a node named 'task' yields false in lenient mode.
     */
    public boolean validateTag(Node node, String tag) {
        if (!node.getNodeName().equals(tag)) {
            if (isValidating()) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("Unexpected tag, expected %s but found %s", tag, node.getNodeName()));
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first attribute is reported, just as only the first child element is reported
     * below.
     */
    public void validateNoAttributes(Element element) {
        XMLUtils.attributes(element).findFirst().ifPresent(
                attr -> onUnexpectedContent(element, () -> String.format("Unexpected attribute %s found on node %s", attr.getName(), element.getTagName()))
        );
    }

    public void validateNoChildren(Element element) {
        XMLUtils.children(element).findFirst().ifPresent(
                child -> onUnexpectedContent(element, () -> String.format("Unexpected child %s found on node %s", child.getTagName(), element.getTagName()))
        );
    }

    /**
     * Validation runs before the text is read, so in validating mode a node with attributes or
     * child elements throws instead of returning its text.
     */
    public Optional<String> validateTextOnly(Element element) {
        validateNoAttributes(element);
        validateNoChildren(element);
        return XMLUtils.text(element);
    }

    /**
     * Guards against a repeated element: a non-null value from the getter means the slot is
     * already filled, and lenient mode returns false so the caller can skip the element.
     */
    public <T> boolean validateUndefined(Supplier<T> getter, Element element) {
        T ref = getter.get();
        if (ref != null) {
            onUnexpectedContent(element, () -> String.format("An element with tag %s has already been processed", element.getTagName()));
            return false;
        }
        return true;
    }
}
