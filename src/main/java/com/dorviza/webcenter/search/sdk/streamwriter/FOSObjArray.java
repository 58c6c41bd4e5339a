package com.dorviza.webcenter.search.sdk.streamwriter;

import java.io.IOException;

/**
 * Where the objects of a list go: an array of a FormattedObjectsStream, or any other place that
 * makes a new object per call (a renderer may put sub-objects through it).
 */
@FunctionalInterface
public interface FOSObjArray {

	FOSObject addObject() throws IOException;
}
