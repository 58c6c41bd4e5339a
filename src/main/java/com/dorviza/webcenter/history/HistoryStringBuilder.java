package com.dorviza.webcenter.history;

import com.dorviza.webcenter.src.util.TimestampUtility;

import java.util.Date;

/**
 * Wrapper of StringBuilder, with support of Date handling.
 */
public class HistoryStringBuilder {

    /**
     * Appends with a null string or null date add nothing. A null Object appends the text "null",
     * as StringBuilder does.
     */
    private StringBuilder builder = new StringBuilder();
    private String datePattern;

    /**
     * Instantiates a new history string builder.
     *
     * @param pattern
     *            the pattern
     */
    public HistoryStringBuilder(String pattern) {
        datePattern = pattern;
    }

    /**
     * Instantiates a new history string builder.
     */
    public HistoryStringBuilder() {
    }

    /**
     * Append.
     *
     * @param string
     *            the string
     * @return the history string builder
     */
    public HistoryStringBuilder append(String string) {
        if (null != string) {
            builder.append(string);
        }
        return this;
    }

    /**
     * Append.
     *
     * @param bool
     *            the bool
     * @return the history string builder
     */
    public HistoryStringBuilder append(boolean bool) {
        builder.append(bool);
        return this;
    }

    /**
     * Append.
     *
     * @param number
     *            the number
     * @return the history string builder
     */
    public HistoryStringBuilder append(int number) {
        builder.append(number);
        return this;
    }

    /**
     * Append.
     *
     * @param number
     *            the number
     * @return the history string builder
     */
    public HistoryStringBuilder append(double number) {
        builder.append(number);
        return this;
    }

    /**
     * Append.
     *
     * @param number
     *            the number
     * @return the history string builder
     */
    public HistoryStringBuilder append(short number) {
        builder.append(number);
        return this;
    }

    /**
     * Append.
     *
     * @param date
     *            the date
     * @return the history string builder
     */
    public HistoryStringBuilder append(Date date) {
        // A null date adds nothing. With the no-arg constructor, datePattern is null and is passed
        // on unchanged to the formatter.
        if (date != null) {
            builder.append(TimestampUtility.getFormattedDateTimeWithTimeZone(date, datePattern));
        }
        return this;
    }

    /**
     * Append.
     *
     * @param object
     *            the object
     * @return the history string builder
     */
    public HistoryStringBuilder append(Object object) {
        // Overloads are chosen at compile time. A Date held in an Object variable lands here and
        // is appended through toString, not formatted with datePattern.
        builder.append(object);
        return this;
    }

    /**
     * Checks for value.
     *
     * @return true, if successful
     */
    public boolean hasValue() {
        return builder.length() > 0;
    }

    /**
     * Return history item insert string.
     *
     * @return the string
     */
    public String toString() {
        return builder.toString();
    }

    /**
     * Length.
     *
     * @return the int
     */
    public int length() {
        return builder.length();
    }

    /**
     * sets the length.
     *
     * @param length
     *            the length
     */
    public void setLength(int length) {
        // StringBuilder throws IndexOutOfBoundsException for a negative length. A greater length
        // pads with '\0' characters.
        builder.setLength(length);
    }

    /**
     * Replace the content of the builder.
     *
     * @param start
     *            Start index
     * @param end
     *            End index
     * @param str
     *            Replacement
     */
    public void replace(int start, int end, String str) {
        builder.replace(start, end, str);
    }
    /** Starts a new line of the history text. */
    public HistoryStringBuilder addNewLine() {
        builder.append('\n');
        return this;
    }

    /** Starts a new list item: a new line that begins with a dash. */
    public HistoryStringBuilder addNewLineWithDash() {
        builder.append("\n- ");
        return this;
    }

    /** Starts a new detail line under a list item, marked with an arrow. */
    public HistoryStringBuilder addNewLineWithArrow() {
        builder.append("\n  -> ");
        return this;
    }

    /** Starts a new line indented below an arrow line. */
    public HistoryStringBuilder addNewLineWithIndent() {
        builder.append("\n      ");
        return this;
    }

    /** Inserts text at the given index. */
    public void insert(int offset, String str) {
        builder.insert(offset, str);
    }
}
