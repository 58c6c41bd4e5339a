/*
 * Unit tests on three engine support types, each test building its own objects with no shared
 * state. A nested table of tables, vectors and integers must come back equal after a write and
 * read round trip. Name bag resolution must substitute known names, including names inside values,
 * and leave unknown ones in place. A filter set joined with and must render its where clause in a
 * set order. Malformed stream input must raise a syntax error rather than hang.
 */
package com.barco.bg.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;
import com.barco.bg.core.server.gen.db.DB_TFilter;
import com.barco.bg.core.server.gen.db.DB_TFilterSet;
import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.time.Duration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The workflow engine's support types: token data written to and read from the human-readable
 * stream, smart names resolved from the template name bag, and where clauses whose parameters
 * come in the order the token provider binds them.
 */
class EngineSupportTest {

    @Test
    void tokenDataSurvivesTheHumanReadableStream() throws Exception {
        Hashtable<String, Object> files = new Hashtable<String, Object>();
        // Key and value hold a quote, a backslash and a newline, so the round trip only passes if
        // the writer escapes them and the reader turns them back.
        files.put("name \"1\"", "a\\b\nc");
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("files", files);
        data.put("ids", new Vector<Object>(java.util.List.of("x", "y")));
        data.put("count", Integer.valueOf(3));
        CharArrayWriter buf = new CharArrayWriter();
        new BG_THumanReadableOutputStream(new PrintWriter(buf)).WriteObject(data);

        // Hashtable equality compares nested contents, so the Vector and the Integer must come
        // back as equal objects of the same kind, not as strings.
        assertEquals(data, new BG_THumanReadableInputStream(new StringReader(buf.toString())).ReadObject());
        assertThrows(BG_EHRSyntaxError.class,
                     () -> new BG_THumanReadableInputStream(new StringReader("Hashtable { \"k\" \"v\" }")).ReadObject());
        // Input cut off before its closing brace must raise a syntax error; the preemptive timeout
        // fails the test instead of letting a reader that keeps waiting for more input stall the
        // run.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(BG_EHRSyntaxError.class,
                     () -> new BG_THumanReadableInputStream(new StringReader("Vector { \"x\"")).ReadObject()));
    }

    @Test
    void smartNamesResolveThroughTheBag() throws Exception {
        T_TName bag = new T_TName();
        bag.Define("projname", T_TName.sName, T_TName.sTable);
        bag.Define("title", T_TName.sName, T_TName.sTable);
        bag.SetValue("projname", "Box");
        bag.SetValue("title", "<projname/> v1");

        // title resolves to a value that itself contains projname, which is resolved in turn to
        // give Box v1; the unknown name stays exactly as written.
        assertEquals("Box v1 / <unknown/>", bag.Resolve("<title/> / <unknown/>"));
        // ResolveKey returns the stored value without substituting the names inside it.
        assertEquals("<projname/> v1", bag.ResolveKey("title"));
        assertFalse(T_TName.IsFullyResolved(bag.Resolve("<unknown/>")));
        // Only names registered through Define may receive a value.
        assertThrows(T_ENoSuchKeyException.class, () -> bag.SetValue("undefined", "x"));
    }

    @Test
    void joinedFiltersTakeTheLastAddedParameterFirst() {
        DB_TFilterSet f = new DB_TFilterSet();
        DB_TFilter notInput = new DB_TFilter("PlaceID", " like ", "%@Inp");
        notInput.SetNegation(true);
        f.Add(notInput);
        f.Add(new DB_TFilter("WFID", " = ", ""));
        f.AddAnd();

        // The filter added last comes first: WFID precedes the negated PlaceID filter, which
        // renders as not with its value quoted, while WFID's empty value becomes a bound
        // parameter.
        assertEquals(" where ((WFID = ?) and not (PlaceID like '%@Inp'))", f.AsWhereClauseString());
        // Passing false leaves off the leading where keyword, so the clause starts at its first
        // parenthesis.
        assertTrue(f.AsWhereClauseString(false).startsWith("((WFID"));
    }
}
