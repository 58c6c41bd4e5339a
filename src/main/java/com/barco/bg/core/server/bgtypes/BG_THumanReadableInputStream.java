/*
 * Turns the tokens of a StreamTokenizer back into objects. ReadObject reads one token and
 * dispatches on it: a quoted token is a String, the words Integer, Long, Boolean and Double take a
 * quoted value, Hashtable and Tree read key = value pairs in braces, Vector reads objects up to a
 * closing brace, and any other word is loaded as a registered type through BG_TBGTypes. ReadMap
 * and ReadVector call ReadObject again for each entry, so nesting has no fixed depth. One
 * tokenizer is shared with each type's BG_ReadFrom, which must leave the stream just before the
 * type's closing brace.
 */
package com.barco.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Reads the objects that BG_THumanReadableOutputStream writes. Text after "//" up to the end of
 * the line is a comment.
 */
public class BG_THumanReadableInputStream implements BG_IInputStream {
    /**
     * Holds the read position; a tokenizer passed in keeps its own syntax, and only the Reader and
     * InputStream constructors use MakeTokenizer's syntax.
     */
    private final StreamTokenizer iTok;

    public BG_THumanReadableInputStream(StreamTokenizer tok) {
        iTok = tok;
    }

    public BG_THumanReadableInputStream(Reader in) {
        this(MakeTokenizer(in));
    }

    public BG_THumanReadableInputStream(InputStream in) {
        // Bytes are decoded as UTF-8.
        this(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private static StreamTokenizer MakeTokenizer(Reader in) {
        StreamTokenizer t = new StreamTokenizer(in);
        // resetSyntax first makes every character ordinary, so digits are not parsed as numbers
        // and come back as words, e.g. -12.5 is one word token.
        t.resetSyntax();
        t.wordChars('a', 'z');
        t.wordChars('A', 'Z');
        t.wordChars('0', '9');
        t.wordChars('_', '_');
        t.wordChars('.', '.');
        t.wordChars('$', '$');
        t.wordChars('-', '-');
        // Non-ASCII characters count as word characters, so names in other scripts stay whole
        // words.
        t.wordChars(128, 0xFFFF);
        // Control characters and the space separate tokens.
        t.whitespaceChars(0, ' ');
        // A quoted token comes back with ttype '"' and its text in sval; the tokenizer turns
        // escapes such as \n and \" back into the characters that the writer escaped, and a string
        // also ends at a line break.
        t.quoteChar('"');
        t.slashSlashComments(true);
        // Braces and the equals sign are single-character tokens; as ordinary characters they also
        // end a word, so a{ splits into two tokens.
        t.ordinaryChar('{');
        t.ordinaryChar('}');
        t.ordinaryChar('=');
        return t;
    }

    /**
     * @return the next object, or null at the end of the stream or where "null" stands
     */
    @Override
    public Object ReadObject() throws IOException {
        // End of input gives null, the same as the word null, so callers cannot tell the two apart
        // from the result.
        int tt = iTok.nextToken();
        if (tt == StreamTokenizer.TT_EOF) {
            return null;
        }
        if (tt == '"') {
            return iTok.sval;
        }
        if (tt != StreamTokenizer.TT_WORD) {
            throw Error("object expected");
        }
        String word = iTok.sval;
        // Keywords are matched before the registry, so a registered type named like one of them,
        // e.g. Vector, is never loaded by ReadType.
        switch (word) {
        case "null":
            return null;
        case "Integer":
            return Integer.valueOf(ReadQuoted());
        case "Long":
            return Long.valueOf(ReadQuoted());
        case "Boolean":
            return Boolean.valueOf(ReadQuoted());
        case "Double":
            return Double.valueOf(ReadQuoted());
        case "Hashtable":
            return ReadMap(new Hashtable<String, Object>());
        case "Tree":
            return ReadMap(new BG_TTree());
        case "Vector":
            return ReadVector();
        default:
            return ReadType(word);
        }
    }

    private String ReadQuoted() throws IOException {
        if (iTok.nextToken() != '"') {
            throw Error("quoted value expected");
        }
        return iTok.sval;
    }

    private void Expect(char c) throws IOException {
        if (iTok.nextToken() != c) {
            throw Error("'" + c + "' expected");
        }
    }

    private Map<String, Object> ReadMap(Map<String, Object> m) throws IOException {
        Expect('{');
        // End of input yields ttype TT_EOF, which fails the quoted-key test and ends in "key
        // expected".
        while (iTok.nextToken() != '}') {
            if (iTok.ttype != '"') {
                throw Error("key expected");
            }
            String key = iTok.sval;
            Expect('=');
            Object value = ReadObject();
            // Entries whose value reads as null are dropped, so "key = null" comes back without
            // that key; a Hashtable could not hold the null anyway.
            if (value != null) {
                m.put(key, value);
            }
        }
        return m;
    }

    private Vector<Object> ReadVector() throws IOException {
        Expect('{');
        Vector<Object> v = new Vector<Object>();
        // The token read to look for the closing brace is pushed back so ReadObject sees it as the
        // first token of the element; unlike maps, a vector keeps null elements.
        while (iTok.nextToken() != '}') {
            if (iTok.ttype == StreamTokenizer.TT_EOF) {
                throw Error("'}' expected");
            }
            iTok.pushBack();
            v.add(ReadObject());
        }
        return v;
    }

    /**
     * Finds the class of name, makes it with its no-argument constructor and lets it read its own
     * content between the braces.
     */
    private Object ReadType(String name) throws IOException {
        Object obj;
        try {
            Class<?> c = BG_TBGTypes.ClassOf(name);
            // Checked before the constructor runs, so a class that is not human-readable is never
            // instantiated; this error is an IOException and passes the catch below.
            if (!BG_IHumanReadable.class.isAssignableFrom(c)) {
                throw Error("type " + name + " is not human-readable");
            }
            obj = c.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            // A missing class and one without an accessible no-argument constructor both end up as
            // "unknown type".
            throw Error("unknown type " + name);
        }
        if (!(obj instanceof BG_IHumanReadable)) {
            throw Error("type " + name + " is not human-readable");
        }
        Expect('{');
        ((BG_IHumanReadable) obj).BG_ReadFrom(iTok);
        // BG_ReadFrom must consume exactly the type's content; a token left over, or one too many
        // read, makes this expectation fail.
        Expect('}');
        return obj;
    }

    private BG_EHRSyntaxError Error(String msg) {
        return new BG_EHRSyntaxError(msg + " at line " + iTok.lineno());
    }
}
