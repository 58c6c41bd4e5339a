/*
 * Lists the units a scale value can be given in.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

public enum Scale {
    percent,
    pixels,
    ppi
}
