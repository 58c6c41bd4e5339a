/*
 * Visitor over parsed query nodes: one method per node kind, each taking caller data T and
 * returning R.
 */
package com.dorviza.webcenter.renderfw.queryparser;

public interface QTreeVisitor<T,R> {

    R visitBoolGroup(QBoolGroup group, T data);

    R visitTerm(QTerms term, T data);

    R visitIdTerm(QIdTerm term, T data);

    R visitI18nTags(QI18nTags tags, T data);

    R visitNot(QNot not, T data);

    R visitEmpty(QEmpty e, T data);

    R visitQuoted(QQuoted q, T data);

}
