/*
 * Wraps a PreparedStatement as the handler of a dynamic proxy, recording a readable form of each
 * parameter binding so the SQL text and its current values can be logged together. Every call is
 * intercepted by invoke: close is turned into a reset of the wrapped statement, clearParameters
 * also empties the recorded bindings, and setter calls are inspected by checkParamBinding before
 * being delegated. Calls whose name starts with execute are timed, and their duration is passed on
 * with toString output and a caller stack frame.
 */
package com.dorviza.webcenter.src.util.sql;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.vm.StackTools;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link PreparedStatement} Proxy which maintains the most current parameter bindings associated with the encapsulated PreparedStatement instance.
 * 
 * <p>
 * The parameter bindings are accessible using its {@link #toString()} method.
 *
 */
class StmntInvHandler implements InvocationHandler {
    private static final Logger log = LogMgr.getLogger(StmntInvHandler.class);

    /**
     * Resolved once so invoke can recognise close and clearParameters by Method equality rather
     * than by comparing names on every call.
     */
    private static final Method closeMethod;
    private static final Method clearMethod;

    static {
        Method methodHelper = null;
        try {
            methodHelper = PreparedStatement.class.getMethod("close");
        } catch (Exception e) {
            log.log(Level.SEVERE, "problem with reflection", e);
            // Throwing here fails class initialization, so the handler can never run without both
            // Method objects resolved.
            throw new IllegalStateException(e);
        }
        closeMethod = methodHelper;
        methodHelper = null;
        try {
            methodHelper = PreparedStatement.class.getMethod("clearParameters");
        } catch (Exception e) {
            log.log(Level.SEVERE, "problem with reflection", e);
            throw new IllegalStateException(e);
        }
        clearMethod = methodHelper;
    }

    /**
     * Only execute* calls are timed; Long.MIN_VALUE is the sentinel that tells the finally block
     * in invoke to skip logging, since a real millisecond clock reading never has that value.
     */
    private static long doTiming(Method method) {
        if (method.getName().startsWith("execute")) {
            return System.currentTimeMillis();
        } else {
            return Long.MIN_VALUE;
        }
    }

    final String statement;
    final PreparedStatement wrapped;
    /**
     * Keyed by 1-based bind position; the TreeMap keeps keys ordered so toString can use lastKey
     * as the highest bound position.
     */
    private final SortedMap<Integer, String> parameters = new TreeMap<Integer, String>();

    /**
     * 
     * @param statement
     *            the SQL text of the statement
     * @param wrapped
     *            the wrapped statement with its current parameter bindings
     */
    public StmntInvHandler(String statement, PreparedStatement wrapped) {
        this.statement = statement;

        this.wrapped = wrapped;
    }

    /**
     * Records bindings before delegating, so a failing setter has already updated the map;
     * reflection failures are logged and rethrown.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The wrapped statement is left open and returned to a clean state, and the recorded
        // bindings are dropped, so it can be reused with fresh values.
        if (closeMethod.equals(method)) {
            // close only resets the wrapped statement, it is not actually closed
            clearParams();
            wrapped.clearBatch();
            wrapped.clearParameters();
            wrapped.clearWarnings();
            return null;
        } else if (clearMethod.equals(method)) {
            // No early return: after the map is cleared, execution continues to the reflective
            // call so the wrapped statement's own parameters are cleared too.
            clearParams();
        } else {
            checkParamBinding(method, args);
        }
        long start = doTiming(method);
        try {
            return method.invoke(wrapped, args);
        } catch (InvocationTargetException e) {
            log.log(Level.SEVERE, toString(), e.getCause());
            throw e.getCause();
        } catch (Exception e) {
            // Any failure from the reflective call is logged together with the SQL text and
            // current bindings, then rethrown; a failure raised by the wrapped statement itself
            // is rethrown as its original exception.
            log.log(Level.SEVERE, toString(), e);
            throw e;
        } finally {
            // Runs in finally, so an execute call that throws is still timed and logged.
            if (start != Long.MIN_VALUE) {
                long end = System.currentTimeMillis();
                // The filter rejects frames of this handler and of JDK-generated proxy classes
                // named com.sun.proxy.$Proxy, so the chosen element can point at the code that
                // issued the statement.
                StackTraceElement elem = StackTools.findFirstStackTraceElement(new Throwable(), new StackTools.ElementFilter() {
                    @Override
                    public boolean qualifies(StackTraceElement element) {
                        if (StmntInvHandler.class.getCanonicalName().equals(element.getClassName())) {
                            return false;
                        }
                        if (element.getClassName().startsWith("com.sun.proxy.$Proxy")) {
                            return false;
                        }
                        return true;
                    }
                });
                // Receives the SQL text with bindings, the elapsed milliseconds and the caller
                // frame.
                Connection.log(log, toString(), end - start, elem);
            }
        }
    }

    private void clearParams() {
        parameters.clear();
    }

    private void bindParam(int pos, String value) {
        parameters.put(pos, value);
    }

    /**
     * Only setters whose first parameter is an int and which take two or three arguments count as
     * bindings; e.g. setString(2, "abc") records {2="abc"}, setObject(1, null) records {1="null"},
     * and setBinaryStream(3, in, 100L) records {3="stream(100)"}.
     */
    private void checkParamBinding(Method method, Object[] args) {
        if (method.getName().startsWith("set")) {
            Class<?>[] types = method.getParameterTypes();
            if (types.length >= 2 && types.length <= 3) {
                // check if first parameter is int then this is a prepared
                // statement binding : setXXX(int, ???)
                if (types[0].equals(int.class)) {
                    // Reflection passes the primitive int position boxed as an Integer in the args
                    // array.
                    int bindPlace = Integer.class.cast(args[0]);
                    Object value = args[1];
                    if (null == value) {
                        bindParam(bindPlace, "null");
                    } else if (value instanceof InputStream) {
                        // A third int or long argument is taken as the stream length; without it
                        // the length is shown as "?".
                        if (types.length == 3 && types[2].equals(int.class)) {
                            bindParam(bindPlace, "stream(" + Integer.class.cast(args[2]) + ")");
                        } else if (types.length == 3 && types[2].equals(long.class)) {
                            bindParam(bindPlace, "stream(" + Long.class.cast(args[2]) + ")");
                        } else {
                            bindParam(bindPlace, "stream(?)");
                        }
                    } else if (types[1].isArray()) {
                        bindParam(bindPlace, "array(" + Array.getLength(value) + ")");
                    } else if (value instanceof Collection<?>) {
                        bindParam(bindPlace, "collection(" + ((Collection<?>) value).size() + ")");
                    } else {
                        bindParam(bindPlace, value + "");
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(statement);
        sb.append(" -- ");
        if (parameters.isEmpty()) {
            sb.append("()");
        } else {
            sb.append("(");
            // Positions between 1 and the highest key that were never bound show "?"; e.g.
            // bindings {1="5", 3="x"} on "SELECT ..." give "SELECT ... -- (5,?,x)".
            int count = parameters.lastKey();
            for (int i = 1; i < count; i++) {
                String val = parameters.get(i);
                if (val == null) {
                    val = "?";
                }
                sb.append(val).append(",");
            }
            String val = parameters.get(count);
            if (val == null) {
                val = "?";
            }
            sb.append(val).append(")");
        }
        return sb.toString();
    }

}
