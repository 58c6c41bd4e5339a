/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.dorviza.webcenter.ejb.beans;

public class PlaygroundBean {
}
