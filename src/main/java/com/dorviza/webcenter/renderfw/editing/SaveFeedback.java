package com.dorviza.webcenter.renderfw.editing;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents feedback that is gathered and 
 * later reported to the client.
 * 
 */
public class SaveFeedback implements Serializable {
    private static final long serialVersionUID = 9178174903139570577L;
    
    
    /**
     * Functional interface used to resolve LabelEntry objects to some final translation.
     */
    public static interface LabelEntryStringResolver {
        /**
         * Receives the LabelEntry array for one parameter and returns its final string. It is
         * called once per parameter, in order.
         */
        String resolve(LabelEntry[] labelEntries);
    }

    
    /**
     * This class represents a unique, singe piece of feedback to return
     * to the user related to handling issues that occurred during SAVE.
     * 
     * Besides a simple {@code ErrorTag} it is possible to provide a wrapper
     * array of Parameterized LabelEntry objects used as parameters for this ErrorTag in the
     * translated feedback.
     * 
     */
    public class ErrorFeedback implements Serializable {
        /**
         * As a non-static inner class, each instance holds its enclosing SaveFeedback, which gets
         * serialized along with it.
         */
        private static final long serialVersionUID = 1L;

        private final ErrorTag errorTag;
        private final String extraMsg;
        
        
        // Contains optional translated parameters for the ErrorTag.
        // In other words, ErrorTag needs to be re-parameterized with translated versions of the existing parameters.
        private final LabelEntry[][] translatedParams;
        
        public ErrorFeedback(ErrorTag errorTag) {
            this(errorTag, (String)null, (LabelEntry[][])null);
        }
        
        public ErrorFeedback(ErrorTag errorTag, String extraMsg) {
            this(errorTag, extraMsg, (LabelEntry[][])null);
        }

        
        public ErrorFeedback(ErrorTag errorTag, LabelEntry[][] translatedParams) {
            this(errorTag, null, translatedParams);
        }

        /**
         * All other constructors delegate here, and any argument may be null.
         */
        public ErrorFeedback(ErrorTag errorTag, String extraMsg, LabelEntry[][] translatedParams) {
            this.errorTag = errorTag;
            this.extraMsg = extraMsg;
            this.translatedParams = translatedParams;
        }


        public ErrorTag getErrorTag() {
            return errorTag;
        }
        
        public String getExtraMsg() {
            return extraMsg;
        }

        /**
         * Parameters are hashed by their string form, matching parametersEqual, so equal feedbacks
         * hash alike. translatedParams and the tag's parameters here take no part in hashCode or
         * equals beyond what is shown.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((errorTag == null) ? 0 : errorTag.hashCode());
            result = prime * result + ((extraMsg == null) ? 0 : extraMsg.hashCode());

            if (errorTag != null) {
                final Object[] myParams = errorTag.getParameters();
                if (myParams != null) {
                    for (int i = 0; i < myParams.length; i++) {
                        result = prime * result + (("" + myParams[i]).hashCode());
                    } 
                }
            }
            return result;
        }

        /**
         * Compares parameters pairwise by string form rather than equals(). A null parameter and
         * the text "null" count as the same, and two null arrays count as equal.
         */
        private boolean parametersEqual(final ErrorFeedback other) {
            final Object[] myParams = errorTag.getParameters();
            final Object[] otherParams = other.errorTag.getParameters();
            
            if ((myParams == null) != (otherParams == null)) {
                return false;
                
            } else if (myParams == null) {
                return true;
                
            } else {
                
                if (myParams.length != otherParams.length) {
                    return false;
                    
                } else {
                    // TODO: Decide whether we use > equals() < or not...
                    for (int i = 0; i < myParams.length; i++) {
                        if (!("" + myParams[i]).equals("" + otherParams[i])) {
                            return false;
                        }
                    }
                    
                    return true;
                }
            }
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            
            final ErrorFeedback other = (ErrorFeedback) obj;
            if (errorTag == null) {
                if (other.errorTag != null)
                    return false;
            } else if (!errorTag.equals(other.errorTag))
                return false;
            
            if (extraMsg == null) {
                if (other.extraMsg != null)
                    return false;
            } else if (!extraMsg.equals(other.extraMsg))
                return false;
            
            if (!parametersEqual(other)) {
                return false;
            }
            
            return true;
        }

        /**
         * This method is intended to generate a translated error feedback that is intended to be returned to the user
         * 
         * @param langMap - translation map
         * @param labelEntryResolver - a function that creates translated strings from already translated parameters for the main ErrorTag
         *        (that is used as translated parameter for ErrorFeedback)
         *       
         * @return the translated error message
         */
        public String renderErrorFeedback(final Map<String, String> langMap, final LabelEntryStringResolver labelEntryResolver) {
            final ErrorTag finalErrorTag;
            
            // Each LabelEntry[] becomes one resolved string, in the same order. Together they
            // replace the tag's own parameters on its root tag.
            if (this.translatedParams != null) {
                // Holds all translated parameters for main ErrorTag.
                //     They still are translated versions of LabelEntry objects, in case they are a further amazing
                //     mixture of Null/One/Many constants and Parameterized LabelEntries.
                final List<String> newParams = new ArrayList<>();
                
                // Translate all parameters for the ErrorTag into their final String representation
                //    (using the provided labelEntryResolver)
                for (LabelEntry[] param : translatedParams) {
                    newParams.add(labelEntryResolver.resolve(param));
                }
                
                // We now have the parameters to bind the ErrorTag to (the optionally translated ErrorTag will actually use these translated parameters)
                finalErrorTag = errorTag.root().parameterize(newParams.toArray());
                
            } else {
                finalErrorTag = errorTag;
            }
            
            // The check below compares against the language tag of the original errorTag, not
            // finalErrorTag.
            String errorMessageTranslated = finalErrorTag.render(langMap);

            // If the language tag was not resolved to its value, and we have a (translatable) extra message, we use that as the error message.
            if ((errorMessageTranslated.equals(errorTag.getLanguageTag())) 
                    && StringUtils.checkForValue(extraMsg)) {
                
                // extraMsg is first tried as a translation key. Without a map, or without a hit,
                // it is shown verbatim.
                if (langMap != null) {
                    String extraMessageTranslated = langMap.get(extraMsg);
                    if (extraMessageTranslated != null) {
                        errorMessageTranslated = extraMessageTranslated;
                    } else {
                        errorMessageTranslated = extraMsg;
                    }
                } else {
                    errorMessageTranslated = extraMsg;
                }
            }
            return errorMessageTranslated;
        }
    }

    
    /**
     * Keyed by feedback value. Adding an equal feedback again appends its delta ids to the
     * existing entry, keeping duplicates and insertion order, and the first key added stays in the
     * map.
     */
    private Map<ErrorFeedback, Collection<String>> errors = new HashMap<>();
    /**
     * Maps a typed creational id to the pair (new id, typed new id).
     */
    private Map<String, Pair<String, String>> createdItemsMap = new HashMap<>();
    
    // Set when an error occurred during the pre-check.
    private boolean errorOccuredDuringPreCheck = false;

    // When an error occurs AFTER a SAVE operation, we do not allow the user to
    //    to proceed to another page within RenderSpace.
    private boolean errorAfterSavePreventsPageLeave = false;


    /**
     * Adds an error tag/even to the current status.
     * 
     * @param errorTag - Event/Error tag to add as feedback 
     * @param failedDeltas - Delta identifier(s) related to the error/event.
     */
    public void addIssue(final ErrorTag errorTag, final Collection<String> failedDeltas) {
        // failedDeltas must not be null, since addAll rejects it. An empty collection still
        // records the issue, with no delta ids.
        errors.computeIfAbsent(new ErrorFeedback(errorTag), 
                newErrorTag -> new LinkedList<>()).addAll(failedDeltas);
    }

    
    public void addIssue(final ErrorTag errorTag, final String failedDelta) {
        // singletonList accepts null, so a null delta is stored as a null entry in the list.
        addIssue(errorTag, Collections.singletonList(failedDelta));
    }
    
    
    public void addIssue(final ErrorTag errorTag, final String extraMsg, final String failedDelta) {
        addIssue(errorTag, extraMsg, Collections.singletonList(failedDelta));
    }
    
    
    public void addIssue(final ErrorTag errorTag, final String extraMsg, final Collection<String> failedDeltas) {
        errors.computeIfAbsent(new ErrorFeedback(errorTag, extraMsg), 
                newErrorTag -> new LinkedList<>()).addAll(failedDeltas);
    }

    
    /**
     * Adds an error tag/even to the current status.
     * Allows for a wrapped parameter that needs request-specific translation.
     * 
     * @param errorTag - Event/Error tag to add as feedback 
     * @param translatedParameters - Wrapped <i>! not yet translated !</i> parameters.
     * These parameters are inserted into the target <b>errorTag</b>, and thus have precedence over ErrorTag-level parameters
     * @param failedDelta - Delta identifier related to the error/event. Optional (can be <b>null</b>)
     */
    public void addIssue(final ErrorTag errorTag, final LabelEntry[][] translatedParameters, final String failedDelta) {
        // translatedParameters do not affect equality. A later issue with the same tag and message
        // but different translated parameters therefore joins the earlier entry, and only the
        // first parameters get rendered. A null delta is added as a null entry.
        errors.computeIfAbsent(new ErrorFeedback(errorTag, translatedParameters), 
                newErrorTag -> new LinkedList<>()).add(failedDelta);
    }
    

    /**
     * Returns the live map, so changes made by callers affect this feedback.
     */
    public Map<ErrorFeedback, Collection<String>> getErrors() {
        return errors;
    }
    
    public void registerCreatedItem(final RFDataObjectTypeEnum type, final String creationalId, final String newId) {
        // Registering the same type and creational id again replaces the earlier new id.
        createdItemsMap.put(type.toTypedId(creationalId), new Pair<>(newId, type.toTypedId(newId)));
    }
    
    public Set<String> getCreatedItemIdsSet() {
        // This is a key-set view. It reflects later registrations, and removing from it drops
        // entries.
        return createdItemsMap.keySet();
    }
    
    public String getNewWebcenterId(final String creationTypedId) {
        final Pair<String, String> id = createdItemsMap.get(creationTypedId);        
        // Returns null when the typed creational id was never registered.
        return id != null ? id.getLeft() : null;
    }

    public String getNewTypedId(final String creationTypedId) {
        final Pair<String, String> id = createdItemsMap.get(creationTypedId);        
        return id != null ? id.getRight() : null;
    }

    public boolean hasErrorOccuredDuringPreCheck() {
        return errorOccuredDuringPreCheck;
    }

    public void setErrorOccuredDuringPreCheck(boolean errorOccuredDuringPreCheck) {
        this.errorOccuredDuringPreCheck = errorOccuredDuringPreCheck;
    }

    public boolean hasErrorAfterSavePreventPageLeave() {
        return errorAfterSavePreventsPageLeave;
    }

    public void setErrorAfterSavePreventPageLeave(boolean errorOccuredAfterSave) {
        this.errorAfterSavePreventsPageLeave = errorOccuredAfterSave;
    }
}
