/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.dorviza.webcenter.src.root;

public class ProjectMgr {
}
