/*
 * Contract for a data plugin's save side. A plugin supplies preCheck over the whole
 * DeltasCollection and a map from SaveHook to executor. Each executor gets the same context,
 * project id, deltas, feedback, timing and execution parameters, and returns a list of Delta. A
 * Delta pairs an object type, object id and SearchField with a JSON payload and its own delta id.
 * DeltasCollection offers set-like merge, subtract and filter operations over deltas.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.RenderFWExecutionParams;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.ejb.Remove;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;

public interface DPDeltaSaver {
    void preCheck(AppContext loginContext, String projectId, DeltasCollection allDeltas, SaveFeedback feedback, SearchTimingInfo searchTimeInfo, RenderFWExecutionParams execParams);

    /** Save steps of this data plugin, keyed by hook */
    Map<SaveHook, SaveHookExecutor> getSaveSteps();

    @Remove
    void release();



    @FunctionalInterface
    interface SaveHookExecutor {
        List<Delta> step(AppContext loginContext, String projectId, DeltasCollection allDeltas,
                         SaveFeedback feedback, SearchTimingInfo searchTimeInfo, RenderFWExecutionParams execParams);
    }

    /**
     * Constants are declared in this order, which is their ordinal and EnumMap order; reordering
     * them affects any code that relies on either.
     */
    enum SaveHook {
        PROJECT_CREATE,
        CREATE,
        UPDATE_DOCVERSIONS,
        UPDATE,
        DOCUMENT_PCMSAVE,
        UPDATEPERMISSIONS,
        FINALIZE,
    }

    class Delta {
        public final RFDataObjectTypeEnum objectType;
        public final String objectId;
        public final SearchField field;
        public final JSONObject data;
        public final String deltaId;

        public Delta(RFDataObjectTypeEnum objectType, String objectId, SearchField field, JSONObject data, String deltaId) {
            this.objectType = objectType;
            this.objectId = objectId;
            this.field = field;
            this.data = data;
            this.deltaId = deltaId;
        }

        /**
         * Three cases: key present with JSON null gives "", key absent gives null, otherwise the
         * value from data.getString.
         */
        public String get(String prop) {
            if (data.has(prop) && data.isNull(prop))
                return "";
            if (data.has(prop))
                return data.getString(prop);
            return null;
        }

        /**
         * Null when the key is absent or JSON null; otherwise the array re-serialized as JSON
         * text, e.g. ["a","b"].
         */
        public String getArrayAsString(String prop) {
            if (data.has(prop) && !data.isNull(prop))
                return data.getJSONArray(prop).toString();
            return null;
        }

        /**
         * Elements pass through toList and then toString, so a number 3 becomes "3".
         */
        public List<String> getStringArray(String prop) {
            if (data.has(prop) && !data.isNull(prop))
                return data.getJSONArray(prop).toList().stream().map(Object::toString).collect(Collectors.toList());
            return null;
        }

        /**
         * Because get returns "" for an explicit JSON null, the default applies only when the key
         * is absent.
         */
        public String getOrDefault(String prop, String defaultVal) {
            String val = get(prop);
            if (val == null)
                return defaultVal;
            return val;
        }

        /**
         * Only an absent key yields null. A present JSON null or non-boolean value reaches
         * org.json getBoolean, which throws unless the value is a boolean or the string
         * "true"/"false".
         */
        public Boolean getBoolean(String prop) {
            if (data.has(prop))
                return data.getBoolean(prop);
            return null;
        }

        public boolean getBooleanOrDefault(String prop, boolean defaultVal) {
            Boolean val = getBoolean(prop);
            if (val == null)
                return defaultVal;
            return val;
        }

        /**
         * data.get returns the stored Object, so equals holds only for a String of the same
         * content; a stored number 5 does not match "5".
         */
        public boolean hasKeyAndValueInData(String key, String value) {
            return data.has(key) && data.get(key).equals(value);
        }
    }

    interface DeltasCollection {
        List<Delta> toList();

        DeltasCollection mergeWith(DeltasCollection second);

        DeltasCollection minus(DeltasCollection second);

        DeltasCollection filter(FilterFunc predicate);

        DeltasCollection filterOnKeyValueInDataPresent(String squid, String createdId);

        DeltasCollection filterByCreateFlag();

        /** Get Ids of all deltas in this collection */
        Collection<String> toDeltaIds();

        Set<String> toObjectIds();

        boolean isLastOnObjectField(Delta deltaToCheck);

        boolean isLastOnObjectField(Delta deltaToCheck, FilterFunc predicate);

        Delta getLastOnObjectField(RFDataObjectTypeEnum objectType, String objectId, String sdk);

        Delta getLastOnObjectField(RFDataObjectTypeEnum type, String objectId, String sdk, FilterFunc predicate);


        DeltasCollection including(List<Delta> incomingDeltas);


        @FunctionalInterface
        interface FilterFunc {
            boolean filter(Delta delta);
        }
    }
}
