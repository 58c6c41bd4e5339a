/*
 * Turns an XML type name from the server's SOAP namespace into the matching generated type by
 * handing the open stream reader to that type's Factory.parse. The checks run in order and the
 * first one whose namespace and type name both match returns. A pair that matches no check ends in
 * an ADBException, so callers never get null back for an unknown type.
 */
package com.adobe.ns.indesign.soap;

import javax.xml.stream.XMLStreamReader;

import org.apache.axis2.databinding.ADBException;

@SuppressWarnings({"unchecked", "unused"})
public class ExtensionMapper {

    // Both strings are compared with the literal on the left, so a null namespace or type name
    // matches no check and falls through to the exception rather than throwing a
    // NullPointerException.
    public static java.lang.Object getTypeObject(java.lang.String namespaceURI,
                                                 java.lang.String typeName,
                                                 javax.xml.stream.XMLStreamReader reader) throws java.lang.Exception {

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "Unit".equals(typeName)) {
            return Unit.Factory.parse(reader);
        }

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "SessionID".equals(typeName)) {
            return SessionID.Factory.parse(reader);
        }

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "ObjectList".equals(typeName)) {
            return ObjectList.Factory.parse(reader);
        }

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "Data".equals(typeName)) {
            return Data.Factory.parse(reader);
        }

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "Object".equals(typeName)) {
            // Object here is this package's generated Object type, which shadows java.lang.Object
            // (java.lang.Object has no Factory); that is why the method signature spells out
            // java.lang.Object in full.
            return Object.Factory.parse(reader);
        }

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "NullObject".equals(typeName)) {
            return NullObject.Factory.parse(reader);
        }

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "List".equals(typeName)) {
            return List.Factory.parse(reader);
        }

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "Record".equals(typeName)) {
            return Record.Factory.parse(reader);
        }

        // The XML type name contains a hyphen that the Java class name IDSPScriptArg drops, so
        // this mapping cannot be derived from the class name alone.
        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "IDSP-ScriptArg".equals(typeName)) {
            return IDSPScriptArg.Factory.parse(reader);
        }

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "RunScriptParameters".equals(typeName)) {
            return RunScriptParameters.Factory.parse(reader);
        }

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "Field".equals(typeName)) {
            return Field.Factory.parse(reader);
        }

        if ("http://ns.adobe.com/InDesign/soap/".equals(namespaceURI) && "Enumeration".equals(typeName)) {
            return Enumeration.Factory.parse(reader);
        }

        // Reached for any namespace and type pair not listed above, including a known type name
        // under a different namespace.
        throw new ADBException("Unsupported type " + namespaceURI + " " + typeName);
    }

}
