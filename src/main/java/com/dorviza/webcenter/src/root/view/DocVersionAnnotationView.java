/*
 * Serializable holder joining an annotation with the document version it was made on and the user
 * who made it, each replaceable through its setter.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Annotation;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.User;

/**
 * An annotation comment with the document version it was made on and the user who made it.
 */
public class DocVersionAnnotationView implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each field starts as a fresh empty object, so the getters return non-null until a setter is
     * given null.
     */
    private Annotation _annotation = new Annotation();
    private DocVersion _docVersion = new DocVersion();
    private User _user = new User();

    public Annotation getAnnotation() {
        return _annotation;
    }

    /**
     * The setters keep the given reference, so later changes to that object show here.
     */
    public void setAnnotation(Annotation annotation) {
        _annotation = annotation;
    }

    public DocVersion getDocVersion() {
        return _docVersion;
    }

    public void setDocVersion(DocVersion docVersion) {
        _docVersion = docVersion;
    }

    public User getUser() {
        return _user;
    }

    public void setUser(User user) {
        _user = user;
    }
}
