/*
 * Lets a task executer declare its settings once as a list of typed Parameter records and derives
 * the engine's key, type and default-value arrays from that list. Subclasses implement
 * parameters(parentParameter), and the final getters each call it again and project one record
 * field, so their arrays line up by index only while parameters returns the same entries in the
 * same order on every call. Checkbox and radio parameters carry nested parameters, built by a
 * consumer that fills a CheckboxOptions or RadioButtonOptions whose map becomes all or part of the
 * default value.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public abstract class WFEngineAbstractTaskExecuterWithParameter extends WFEngineAbstractTaskExecuter {

    /**
     * One setting: key names it, type is the tag string reported for it, and defaultValue is
     * whatever the factory stored, which for dropdown, checkbox-with-options and radio is a
     * structure rather than a plain default.
     */
    public record Parameter<T> (
        String key,
        String type,
        T defaultValue) {

        public static Parameter<Boolean> checkbox(String key, boolean defaultValue) {
            return new Parameter<>(key, "Boolean", defaultValue);
        }

        /**
         * Runs the consumer on a fresh CheckboxOptions before reading its payload, so options
         * added after this returns have no effect; the default becomes a Pair of the
         * nested-parameter map and the initial checked state.
         */
        public static Parameter<Pair<Map<String, WFEngineParameterWrapper[]>, Boolean>> checkbox(
            String key,
            boolean defaultValue,
            Consumer<CheckboxOptions> checkboxOptions
        ) {
            var options = new CheckboxOptions();
            checkboxOptions.accept(options);
            return new Parameter<>(key, "Boolean", new Pair<>(options.payload(), defaultValue));
        }

        public static Parameter<String> attribute(String key, String defaultValue) {
            return new Parameter<>(key, "Attribute", defaultValue);
        }

        public static Parameter<String> string(String key, String defaultValue) {
            return new Parameter<>(key, "String", defaultValue);
        }

        public static Parameter<String> date(String key, String defaultValue) {
            return new Parameter<>(key, "Data", defaultValue);
        }

        public static Parameter<String> dateTimePicker(String key, String defaultValue) {
            return new Parameter<>(key, "DateTimePicker", defaultValue);
        }

        public static Parameter<String> email(String key, String defaultValue){
            return new Parameter<>(key, "EMAIL", defaultValue);
        }

        /**
         * Here the string is the shown value itself, but it is kept in the same defaultValue slot
         * as other defaults.
         */
        public static Parameter<String> readOnlyString(String key, String value){
            return new Parameter<>(key, "ReadOnlyString", value);
        }

        public static Parameter<String> damConnection(String key, String defaultValue){
            return new Parameter<>(key, "DAMConnection", defaultValue);
        }

        public static Parameter<String> taskStatus(String key, String defaultValue){
            return new Parameter<>(key, "TaskStatus", defaultValue);
        }

        public static Parameter<String> taskSpecification(String key, String defaultValue){
            return new Parameter<>(key, "TaskTypeSpecifications", defaultValue);
        }

        public static Parameter<String> multiListParameter(String key, String defaultValue){
            return new Parameter<>(key, "MultiListParameters", defaultValue);
        }

        public static Parameter<String> approvers(String key, String defaultValue){
            return new Parameter<>(key, "Approvers", defaultValue);
        }

        public static Parameter<String> tagSelector(String key, String defaultValue){
            return new Parameter<>(key, "TagSelector", defaultValue);
        }

        public static Parameter<String> defaultDocRefAttribute(String key, String defaultValue){
            return new Parameter<>(key, "DocRefAttributeDefault", defaultValue);
        }
        public static Parameter<String> docRefAttributeWithoutLabel(String key, String defaultValue){
            return new Parameter<>(key, "DocRefAttribute", defaultValue);
        }

        public static Parameter<String> defaultTextAttribute(String key, String defaultValue){
            return new Parameter<>(key, "TextAttributeDefault", defaultValue);
        }
        public static Parameter<String> defaultRichTextAttribute(String key, String defaultValue){
            return new Parameter<>(key, "RichTextAttributeDefault", defaultValue);
        }
        public static Parameter<String> html(String key, String defaultValue){
            return new Parameter<>(key, "HTML", defaultValue);
        }
        public static Parameter<String> multiMapParameter(String key, String defaultValue){
            return new Parameter<>(key, "MultiParameters", defaultValue);
        }
        /**
         * All choices are copied into a new array that becomes the default value, so later changes
         * to the list are not seen; a null list throws NullPointerException.
         */
        public static Parameter<String[]> dropdown(String key, List<String> values){
            return new Parameter<>(key, "Enum", values.toArray(String[]::new));
        }

        public static Parameter<String> javascriptParameter(String key, String defaultValue){
            return new Parameter<>(key, "JavaScript", defaultValue);
        }

        public static Parameter<String> pcmLanguages(String key, String defaultValue){
            return new Parameter<>(key, "PCMLanguages", defaultValue);
        }

        /**
         * Without a default string, the default value is the option map itself, keyed by option
         * key; see RadioButtonOptions for what each entry holds.
         */
        public static Parameter<Map<String, WFEngineParameterWrapper[]>> radio(String key, Consumer<RadioButtonOptions> radioButtonOptions){
            var options = new RadioButtonOptions();
            radioButtonOptions.accept(options);
            return new Parameter<>(key, "radio", options.payload());
        }

        /**
         * Same option map as the other radio overload, paired with the given default string.
         */
        public static Parameter<Pair<Map<String, WFEngineParameterWrapper[]>, String>> radio(String key, String defaultValue, Consumer<RadioButtonOptions> radioButtonOptions){
            var options = new RadioButtonOptions();
            radioButtonOptions.accept(options);
            return new Parameter<>(key, "radio", new Pair<>(options.payload(), defaultValue));
        }

        /**
         * Arrays.asList returns a fixed-size list backed by the argument array, so add or remove
         * on the result throws UnsupportedOperationException.
         */
        public static List<Parameter<?>> toList(Parameter<?>... parameter){
            return Arrays.asList(parameter);
        }
    }

    /**
     * Collects nested checkbox parameters under the bucket keys "visible", "invisible" and
     * "enabled"; the lists stay mutable while the consumer runs and payload() then snapshots them.
     */
    protected static class CheckboxOptions {
        private final Map<String, List<WFEngineParameterWrapper>> payload = new Hashtable<>();

        /**
         * Builds a new Hashtable on each call, turning each bucket list into an array; buckets
         * never used are absent, not empty. Example: addVisibleOnChecked(a) then
         * addVisibleOnUnchecked(b) gives {"visible": [a], "invisible": [b]}.
         */
        private Map<String, WFEngineParameterWrapper[]> payload() {
            Hashtable<String, WFEngineParameterWrapper[]> result = new Hashtable<>();
            payload.entrySet().forEach(set -> result.put(set.getKey(), set.getValue().toArray(WFEngineParameterWrapper[]::new)));
            return result;
        }

        /**
         * Copies key, type and default into a new WFEngineParameterWrapper, so the record itself
         * is not kept; adding the same parameter twice lists it twice.
         */
        private void addVisibilityOption(Parameter<?> param, boolean visible) {
            payload.computeIfAbsent(visible ? "visible" : "invisible", k -> new ArrayList<>()).add(
                    new WFEngineParameterWrapper(param.key(), param.type(), param.defaultValue())
            );
        }

        /**
         * Shown-while-unchecked is stored as visible=false, that is, in the "invisible" bucket.
         */
        public void addVisibleOnUnchecked(Parameter<?> param) {
            addVisibilityOption(param, false);
        }

        public void addVisibleOnChecked(Parameter<?> param) {
            addVisibilityOption(param, true);
        }

        /**
         * The "enabled" bucket is independent of the visibility buckets, so one parameter may
         * appear in both.
         */
        public void addEnabledOnChecked(Parameter<?> param) {
            payload.computeIfAbsent("enabled", k -> new ArrayList<>()).add(
                    new WFEngineParameterWrapper(param.key(), param.type(), param.defaultValue())
            );
        }
    }

    /**
     * Maps each radio option key to the nested parameters tied to it; as a Hashtable it throws
     * NullPointerException on a null key, and reusing a key replaces the earlier entry.
     */
    protected static class RadioButtonOptions {
        private final Map<String, WFEngineParameterWrapper[]> payload = new Hashtable<>();

        /**
         * Returns the live map rather than a copy, so the Parameter holds the same map these
         * methods filled.
         */
        private Map<String, WFEngineParameterWrapper[]> payload() {
            return payload;
        }

        /**
         * Registers the option with a zero-length array, the same result addOptionWithParameters
         * gives when called with no parameters.
         */
        public void addEmptyOption(String key) {
            payload.put(key, new WFEngineParameterWrapper[0]);
        }

        public void addOptionWithParameters(String key, Parameter<?>... params) {
            // Only an explicitly passed null array reaches here, since omitted varargs arrive as
            // an empty array; a null element inside params instead fails with NullPointerException
            // in the mapping step.
            if (params == null) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        "params cannot be null, if you don't want to add options use method addEmptyOption instead"
                );
            }
            payload.put(key, Arrays.stream(params).map(param -> new WFEngineParameterWrapper(param.key(), param.type(), param.defaultValue())).toArray(WFEngineParameterWrapper[]::new));
        }
    }

    @Override
    public final String[] getParameterKeys(String parentParameter) {
        return parameters(parentParameter).stream().map(Parameter::key).toArray(String[]::new);
    }

    @Override
    public final String[] getParameterKeys() {
        return getParameterKeys("");
    }

    @Override
    public final Object[] getParameterClasses(String parentParameter) {
        return parameters(parentParameter).stream().map(Parameter::defaultValue).toArray();
    }

    @Override
    public final Object[] getParameterClasses() {
        return getParameterClasses("");
    }

    @Override
    public final String[] getParameterTypes(String parentParameter) {
        return parameters(parentParameter).stream().map(Parameter::type).toArray(String[]::new);
    }

    @Override
    public final String[] getParameterTypes() {
        return getParameterTypes("");
    }

    /**
     * Each getter calls this separately, so it must return the same parameters in a stable order
     * for a given parent; the no-argument getters pass an empty string.
     */
    protected abstract List<Parameter<?>> parameters(String parentParameter);

    /**
     * Only the record's key is used; the value is read through the key-based getParameter.
     */
    protected Object getParameter(WF_TTaskExecution task, Parameter<?> param) {
        return getParameter(task, param.key());
    }
}
