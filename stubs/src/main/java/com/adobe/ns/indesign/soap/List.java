/*
 * Stand-in (stubs/) for the SOAP client generated from the InDesign Server WSDL, which is not in
 * the tree; the InDesign Server cannot run here. Only the members the program calls.
 */
package com.adobe.ns.indesign.soap;

/**
 * A list value of a script result.
 */
public class List {
    private Data[] item;

    public Data[] getItem() {
        return item;
    }

    public void setItem(Data[] item) {
        this.item = item;
    }
}
