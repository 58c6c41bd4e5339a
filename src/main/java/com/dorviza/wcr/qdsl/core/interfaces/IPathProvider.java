/*
 * Exposes a typed Querydsl path; the query clauses unwrap column arguments through it.
 */
package com.dorviza.wcr.qdsl.core.interfaces;

import com.querydsl.core.types.Path;

public interface IPathProvider<T> {

  Path<T> getPath();
}
