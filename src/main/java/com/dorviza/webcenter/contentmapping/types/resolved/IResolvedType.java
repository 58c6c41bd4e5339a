package com.dorviza.webcenter.contentmapping.types.resolved;

import java.io.Serializable;

/**
 * A value generated from a content mapping. copy() gives the start instance for each referenced
 * document that a multi-value loader resolves.
 */
public interface IResolvedType<T extends IResolvedType<T>> extends Serializable {

	T copy();
}
