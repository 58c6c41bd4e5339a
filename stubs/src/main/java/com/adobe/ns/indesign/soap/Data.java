/*
 * Stand-in (stubs/) for the SOAP client generated from the InDesign Server WSDL, which is not in
 * the tree; the InDesign Server cannot run here. Only the members the program calls.
 */
package com.adobe.ns.indesign.soap;

/**
 * One value of a script result: a string, a number, a List ...
 */
public class Data {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
