package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.logging.Logger;

/**
 * Helpers shared by the JavaScript API implementation to load objects and to turn loosely typed
 * script values into Java types.
 */
public class JSAPIUtil {
    private static final Logger logger = LogMgr.getLogger(JSAPIUtil.class);

    /**
     * Loading Logic will contain all the logic to load any kind of data.
     */
    public interface LoadingLogic {
        /*
         * Logic that needs to be performed to load the data for a BaseObject.
         */
        void load() throws SQLException, Exception;
    }

    /**
     * Loading Wrapper will make sure that the isModified flag of the BaseObject is not changed as a result of loading
     * the object. Furthermore, all kinds of errors will be converted into a WebCenterRemoteException for the end
     * user.
     *
     * Any time when you load any details of an object from the database, you should make sure you perform the loading
     * logic via this function to make sure that the isModified flag is not changed.
     *
     * @param baseObject the object that is to be loaded from the database.
     * @param logic the logic to load the data.
     * @param errorLabel some error label associated to the object type that is loaded.
     */
    public static <T extends BaseObject> void loadingWrapper(T baseObject, LoadingLogic logic, String errorLabel) {
        // The flag is read before load() runs so that whatever load() sets on the object can be
        // overwritten afterwards.
        boolean isModified = baseObject.isModified();
        try {
            // First we load all the details.
            logic.load();

            // We set the modified flag back to what it was before.
            baseObject.setModified(isModified);
        } catch (java.sql.SQLException e) {
            // SQL and all other failures get the same tag. The original exception is kept as the
            // cause.
            throw initException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e, errorLabel, baseObject);
        } catch (Exception e) {
            throw initException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e, errorLabel, baseObject);
        }
    }

    private static <T extends BaseObject> WebCenterRemoteException initException(ErrorTag e, Exception ex,
                                                                                  String errorLabel,
                                                                                  T sourceObject) {
        // For example, errorLabel "document" and object ID "123" give "Failed to load document
        // 123".
        String msg = String.format("Failed to load %s %s", errorLabel, sourceObject.getObjectID());
        return new WebCenterRemoteException(e, msg, ex);
    }

    /**
     * Converts an object to Long instance.
     *
     * @param value   a value, may be <code>null</code>
     * @return the value converted to long, or <code>null</code> if the value is <code>null</code> or an empty string.
     * @throws UnsupportedOperationException if the passed value is neither a number nor a string.
     */
    public static Long asLong(Object value) {
        if (value == null) {
            return null;
        }

        // A blank string, as judged by StringUtils.checkForValue, counts as no value and gives
        // null.
        if (value instanceof String sValue){
            if (! StringUtils.checkForValue(sValue)) {
                return null;
            }

            try {
                // Integer text parses exactly. Text such as "12.7" or "1e3" falls back to double
                // parsing, and the cast truncates toward zero: "12.7" gives 12, "-12.7" gives -12,
                // "1e3" gives 1000. Doubles beyond the long range saturate at Long.MAX_VALUE or
                // Long.MIN_VALUE. Text that is no number at all throws NumberFormatException from
                // the fallback.
                return Long.parseLong(sValue);
            } catch (NumberFormatException ignored) {
                return (long) Double.parseDouble(sValue);
            }
        } else if (value instanceof Number n) {
            // Fractions are dropped here too, so 3.9 gives 3.
            return n.longValue();
        }

        throw new UnsupportedOperationException("No string or number value specified");
    }

    /**
     * Converts an object to Timestamp instance.
     *
     * @param value   a value, may be <code>null</code>
     * @return the value converted to timestamp, or <code>null</code> if no value is present.
     * @throws UnsupportedOperationException if the passed value is neither a number nor a string.
     */
    public static Timestamp asLongTimestamp(Object value) {
        // The long is taken as milliseconds since the epoch.
        Long result = asLong(value);
        return result == null ? null : new Timestamp(result);
    }


    /**
     * Checks whether a parameter can be converted to a string.
     */
    public static boolean isStringOrBoolean(Object data){
        return data instanceof String || data instanceof Boolean;
    }

    /**
     * Converts data to a list of string, where data is either a Double, a String, a Boolean or a List of those
     */
    public static List<String> convertToListOfString(Object value) {
        // The list may hold only String, Double or Boolean elements. The result is unmodifiable.
        if (value instanceof List<?> listValues) {
            return listValues.stream().map(
                    obj -> switch (obj){
                        case String s -> s;
                        // Whole doubles print without ".0", so 3.0 gives "3" while 3.5 stays
                        // "3.5".
                        case Double d -> d % 1 == 0 ? String.valueOf(d.longValue()) : String.valueOf(d);
                        case Boolean b -> String.valueOf(b);
                        // A null element or any other type fails the whole conversion.
                        case null, default -> throw new WFEngineNodeExecutionException("Unsupported query parameter type in array");
                    }
            ).toList();
        } else if (value instanceof Double d) {
            return List.of(d % 1 == 0 ? String.valueOf(d.longValue()) : String.valueOf(d));
        } else if (JSAPIUtil.isStringOrBoolean(value)) {
            // A single string or boolean becomes a one-element list, so true becomes ["true"].
            return List.of(String.valueOf(value));
        } else {
            // A null value also ends up here, because instanceof is false for null.
            throw new WFEngineNodeExecutionException("Unsupported query parameter type");
        }
    }
}
