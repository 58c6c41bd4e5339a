package com.valvonex.libndy;

/**
 * A checked exception whose message is built from a format string and its arguments, as
 * String.format does; thrown where read input is malformed.
 */
public class FormattedException extends Exception {

    private static final long serialVersionUID = 1L;

    public FormattedException(String format, Object... args) {
        super(String.format(format, args));
    }

    public FormattedException(Throwable cause, String format, Object... args) {
        super(String.format(format, args), cause);
    }
}
