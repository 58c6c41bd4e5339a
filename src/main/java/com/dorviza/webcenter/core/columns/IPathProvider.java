/*
 * Sealed root of the column wrappers, each of which exposes its underlying query path.
 */
package com.dorviza.webcenter.core.columns;

import com.querydsl.core.types.Path;

public sealed interface IPathProvider<T>
        permits BooleanColumn, ICreateBinding {

    Path<T> getPath();
}
