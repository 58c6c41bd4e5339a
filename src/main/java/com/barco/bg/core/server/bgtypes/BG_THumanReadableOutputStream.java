/*
 * Turns objects into the text that BG_THumanReadableInputStream parses, choosing the form by the
 * first test in WriteObject that matches. Containers and human-readable types recurse through
 * WriteObject for their parts while iIndent tracks the nesting depth, which NewLine turns into a
 * line break and two spaces a level, or into a single space when indentation is off. Every call,
 * nested ones included, ends with a flush.
 */
package com.barco.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes objects as text that BG_THumanReadableInputStream reads back: null, quoted strings,
 * "Integer"/"Long"/"Boolean"/"Double" followed by the quoted value, "Hashtable { "key" = value }",
 * "Tree { ... }", "Vector { value ... }", and human-readable types as "Name { ... }".
 */
public class BG_THumanReadableOutputStream implements BG_IOutputStream {
    private final PrintWriter iOut;
    /**
     * Nesting depth; WriteObject raises it around the content of each container and type, and the
     * floor at zero keeps unbalanced decrements from going negative.
     */
    private int iIndent = 0;
    /**
     * When false, NewLine emits one space, so a whole object tree comes out on a single line; the
     * reader treats both as whitespace.
     */
    private boolean iIndentEnabled = true;

    public BG_THumanReadableOutputStream(PrintWriter out) {
        iOut = out;
    }

    public void SetIndentEnabled(boolean enabled) {
        iIndentEnabled = enabled;
    }

    public void IncrementIndent() {
        iIndent++;
    }

    public void DecrementIndent() {
        if (iIndent > 0) {
            iIndent--;
        }
    }

    /**
     * Called before each entry and before each closing brace, so at depth 1 "Vector {" is followed
     * by a line break, two spaces and the next element.
     */
    private void NewLine() {
        if (iIndentEnabled) {
            iOut.println();
            for (int i = 0; i < iIndent; i++) {
                iOut.print("  ");
            }
        }
        else {
            iOut.print(' ');
        }
    }

    /**
     * Escapes the quote, the backslash and line characters so the reader's quoted token ends only
     * at the closing quote and yields the same text; a raw line break would end the string early.
     */
    private void WriteString(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"': b.append("\\\""); break;
            case '\\': b.append("\\\\"); break;
            case '\n': b.append("\\n"); break;
            case '\r': b.append("\\r"); break;
            case '\t': b.append("\\t"); break;
            default: b.append(c);
            }
        }
        iOut.print(b.append('"'));
    }

    @Override
    public void WriteObject(Object obj) throws IOException {
        if (obj == null) {
            iOut.print("null");
        }
        else if (obj instanceof String) {
            WriteString((String) obj);
        }
        else if (obj instanceof Integer || obj instanceof Long || obj instanceof Boolean || obj instanceof Double) {
            iOut.print(obj.getClass().getSimpleName());
            iOut.print(' ');
            WriteString(obj.toString());
        }
        else if (obj instanceof BG_IHumanReadable) {
            // NameOf gives the simple name only when the class's package is registered for it,
            // otherwise the full class name, which the reader can also load.
            iOut.print(BG_TBGTypes.NameOf(obj.getClass()));
            iOut.print(" {");
            IncrementIndent();
            NewLine();
            ((BG_IHumanReadable) obj).BG_WriteTo(iOut);
            DecrementIndent();
            NewLine();
            iOut.print('}');
        }
        else if (obj instanceof Map) {
            // BG_TTree is a Hashtable, so it is told apart here to keep its label; any other Map,
            // e.g. a TreeMap, is written as Hashtable and read back as one, losing its ordering.
            iOut.print(obj instanceof BG_TTree ? "Tree {" : "Hashtable {");
            IncrementIndent();
            for (Iterator<?> it = ((Map<?, ?>) obj).entrySet().iterator(); it.hasNext();) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) it.next();
                NewLine();
                // Keys of any type are written as their String.valueOf text and read back as
                // Strings.
                WriteString(String.valueOf(e.getKey()));
                iOut.print(" = ");
                WriteObject(e.getValue());
            }
            DecrementIndent();
            NewLine();
            iOut.print('}');
        }
        else if (obj instanceof Collection) {
            // Every Collection, e.g. a Set or a List, is written as Vector and comes back as a
            // Vector.
            iOut.print("Vector {");
            IncrementIndent();
            for (Object o : (Collection<?>) obj) {
                NewLine();
                WriteObject(o);
            }
            DecrementIndent();
            NewLine();
            iOut.print('}');
        }
        else {
            throw new IOException("Type cannot be written to a human-readable stream: " + obj.getClass().getName());
        }
        // Flushes after each object, nested ones too, so text reaches the underlying writer as
        // each object completes.
        iOut.flush();
    }
}
