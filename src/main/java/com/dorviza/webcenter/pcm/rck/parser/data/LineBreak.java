package com.dorviza.webcenter.pcm.rck.parser.data;

/**
 * An open {@code <br>} element while parsing XHTML; it carries no styling.
 */
public class LineBreak {
}
