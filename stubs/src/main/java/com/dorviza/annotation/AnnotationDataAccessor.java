package com.dorviza.annotation;

import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the annotation library of the product's maker (not served by any registry): one
 * annotation read from a viewer XFDF file by AnnotationState, with the members its callers
 * (reports.proofreport, proofReport) read.
 */
public interface AnnotationDataAccessor {

    /** What an XFDF entry is: a drawn annotation, a review state, a reply or a shape grouped with another. */
    enum AnnotationType {
        ANNOTATION, REVIEWSTATE, REPLY, LINKED
    }

    /** The drawn shape, from the XFDF element (square, circle, line, ink, text, ...). */
    enum Shape {
        RECTANGLE, OVAL, LINE, ARROW, FREEHAND, NOTE, POLYGON, POLYLINE, HIGHLIGHT, UNDERLINE, STRIKEOUT, SQUIGGLY,
        CARET, STAMP, OTHER
    }

    /** The states of the XFDF "Review" state model. */
    enum ReviewStateType {
        NONE, ACCEPTED, REJECTED, CANCELLED, COMPLETED
    }

    AnnotationType getAnnotationType();

    Shape getShape();

    /** A review state entry's own state; for other entries the state of their latest review, NONE without one. */
    ReviewStateType getCurrentReviewState();

    String getName();

    /** The XFDF title: "Last, First (login)", or the e-mail address of an unregistered user. */
    String getAuthor();

    /** 1-based position in reading order. */
    int getSequence();

    String getColor();

    Date getCreationDate();

    Date getModificationDate();

    /** The rich text contents (the children of the body element), or the plain contents escaped. */
    String getContentRichText();

    /** Points, x and y alternating: the rect, the line ends, or the ink/vertex points. */
    double[] getCoordinates();

    /** Names of the replies to this annotation. */
    Collection<String> getReplies();

    /** Names of the review states set on this annotation. */
    Collection<String> getReviews();

    /** Names of the annotations grouped with this one. */
    Collection<String> getLinked();
}
