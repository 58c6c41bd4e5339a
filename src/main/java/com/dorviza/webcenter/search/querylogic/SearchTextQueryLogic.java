package com.dorviza.webcenter.search.querylogic;

import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QueryParser;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Search fields still rely heavily on advanced search in lucene which means that a lot of the
 * actual values that are entered by users in the search fields, have to be modified.
 */
public class SearchTextQueryLogic {

    public static final String SMARTFIELDSMARTNAMEMARKER = "@"; // if a SmartName has this as 'name', this indicates that it should
    // be interpreted as a Smart field

    public static SmartnameableString applyTextQueryLogic(
            final SmartnameableString query,
            final boolean isDropdownValue,
            final SearchField field,
            final SearchFieldFeaturesInfo features) {

        // The same flag is used to read and to write the value, so encoded smart names survive the
        // round trip.
        boolean useSmartnameCharacters = features.getUseSmartNames();
        String encodedString = query.getValue(useSmartnameCharacters);
        String luceneTextQuery = applyTextQueryLogic(
                encodedString,
                isDropdownValue,
                features,
                field.getSearchCriterionConfig());

        SmartnameableString luceneQuery = new SmartnameableString();
        luceneQuery.setValue(luceneTextQuery, useSmartnameCharacters);
        return luceneQuery;
    }

    public static String applyTextQueryLogic(
            final String inputString,
            final boolean isDropdownValue,
            final SearchFieldFeaturesInfo features,
            final SearchCriterionConfig textSearchConfig) {

        String encodedString = inputString;
        // Dropdown values skip escaping and star insertion; they are either quoted as one literal
        // or passed on as they are.
        if (isDropdownValue) {
            if (textSearchConfig.getQuoteDropdownValues()) {
                return applyLiteral(encodedString, features.getUseSmartNames());
            } else {
                return encodedString;
            }
        }

        // Either flag leaves the user's special characters active, so nothing is escaped in this
        // branch.
        boolean specialCharactersEnabled = features.getUseSpecialSearchCharacters()
                || textSearchConfig.getIgnoreSpecialCharactersCheckbox();

        SearchQueryInterpretationModeEnum queryInterpretationMode = textSearchConfig.getQueryInterpretationMode();

        if (specialCharactersEnabled) {

            // The default setting is to leave the query as it is
            if (queryInterpretationMode != SearchQueryInterpretationModeEnum.DEFAULT) {

                // Stars are the only change made when special characters are enabled, and only in
                // this mode.
                if (queryInterpretationMode == SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS) {
                    // add stars around the search text
                    // (this could happen if the Ignore Special Characters
                    // input field is on)
                    encodedString = handleSimpleSearchString(inputString, features.getUseSmartNames());
                }
            }
        } else {

            // first escape all characters that have special meaning to
            // the query parser
            encodedString = escapeAllAdvancedCharacters(encodedString, features.getUseSmartNames());

            // With NEVER_USE_STARS the escaped text is returned without wildcards.
            if (queryInterpretationMode != SearchQueryInterpretationModeEnum.NEVER_USE_STARS) {
                // insert stars between words, before and after the string
                encodedString = handleSimpleSearchString(encodedString, features.getUseSmartNames());
            }
        }
        return encodedString;
    }

    public static String applyLiteral(
            final String encodedString,
            final boolean usesSmartNameEncoding) {
        // Only backslash and quote are escaped, backslash first so the backslashes added before
        // quotes are not doubled. Example: a\b"c becomes "a\\b\"c".
        return "\"" + escapeAllAdvancedCharacters(encodedString, new String[]{"\\", "\""}, usesSmartNameEncoding) + "\"";
    }

    public static String escapeAllAdvancedCharacters(
            final String inputString,
            final String[] specialCharArray,
            final boolean smartNameEncoded) {

        return escapeAdvancedCharacters(inputString, specialCharArray, smartNameEncoded, false);
    }

    public static String escapeAdvancedCharacters(
            final String inputString,
            final String[] specialCharArray,
            final boolean smartNameEncoded,
            final boolean safeEscaping) {
        final char escapeChar = '\\'; // note that there is one more backlash here because we need to escape the escape.
        SmartNameEncoding.ModificationFunction function = new SmartNameEncoding.ModificationFunction() {
            @Override
            public String modifyText(String s) {
                StringBuffer stringBuff = new StringBuffer(s);
                // loop 1: escape all special characters
                for (String characterString : specialCharArray) {
                    // start at the beginning
                    int position = 0;
                    // if the String is not found, stop the loop
                    while (stringBuff.indexOf(characterString, position) != -1) {
                        // After an insert the position skips the new escape and the match;
                        // otherwise an escaped backslash would be found again and the loop would
                        // not end.
                        position = stringBuff.indexOf(characterString, position);
                        boolean escape = true;

                        // SAFETY: if we want to investigate if this character is already escaped
                        if (safeEscaping) {
                            // Counts the backslashes right before the match; an odd count means it
                            // is already escaped. Example: \( is left alone, \\( gets an escape.
                            int posb = position - 1;
                            while (posb >= 0) {
                                if (stringBuff.charAt(posb) == '\\') {
                                    posb--;
                                    escape = !escape;
                                } else {
                                    break;
                                }
                            }
                        }


                        // place an escape character before each found character, and skip this part and the original character
                        if (escape) {
                            stringBuff.insert(position, escapeChar);
                            position = position + characterString.length() + 1;
                        } else {
                            position = position + characterString.length();
                        }
                    }
                }
                return stringBuff.toString();
            }

            @Override
            public SmartName modifySmartName(SmartName sn) {
                return makeSmartNameEscapeCharactersInValue(sn, specialCharArray);
            }
        };
        // With encoding, only plain text goes through modifyText; each smart name goes through
        // modifySmartName.
        if (smartNameEncoded) {
            return SmartNameEncoding.SAVEDSEARCH.modifySmartNameEncodedString(inputString, function);
        } else {
            return function.modifyText(inputString);
        }
    }

    public static String escapeAllAdvancedCharacters(
            final String inputString,
            final boolean smartNameEncoded) {
        // Backslash must stay first, for the same reason as in applyLiteral.
        String[] specialCharArray = {"\\", "&", "|", "(", ")", "~"}; //:"?.\" are OK
        return escapeAllAdvancedCharacters(inputString, specialCharArray, smartNameEncoded);
    }

    /**
     * Parses a field's query text into a query tree. A dropdown value is one literal; otherwise
     * brackets keep their meaning only when the features allow special search characters.
     * Tokenizing is applied later, by whatever translates the tree.
     */
    public static Optional<QNode> parse(
            final String query,
            final boolean isDropdownValue,
            final SearchField field,
            final SearchFieldFeaturesInfo features,
            final boolean tokenized,
            final boolean notForWord) {
        if (query == null) {
            return Optional.empty();
        }
        if (isDropdownValue) {
            return QueryParser.parse(applyLiteral(query, false), false, notForWord);
        }
        return QueryParser.parse(query, features.getUseSpecialSearchCharacters(), notForWord);
    }

    /**
     * Escapes every character the legacy Lucene query syntax reads as an operator.
     */
    public static String escapeAllAdvancedCharactersLegacyLuceneQuery(final String inputString) {
        // Backslash must stay first, for the same reason as in applyLiteral.
        String[] specialCharArray = {"\\", "+", "-", "&", "|", "!", "(", ")", "{", "}", "[", "]", "^", "\"", "~", "*", "?", ":", "/"};
        return escapeAdvancedCharactersLegacyLuceneQuery(inputString, specialCharArray, false);
    }

    /**
     * Escapes the given characters for the legacy Lucene query syntax, which knows no smart names.
     */
    public static String escapeAdvancedCharactersLegacyLuceneQuery(
            final String inputString,
            final String[] specialCharArray,
            final boolean safeEscaping) {
        return escapeAdvancedCharacters(inputString, specialCharArray, false, safeEscaping);
    }

    public static String handleSimpleSearchString(
            String inputString, boolean smartNameEncoded) {

        // Null returns null; a blank string comes back empty after the trim.
        if (inputString == null) {
            return inputString;
        }

        inputString = inputString.trim();
        if (inputString.length() == 0) {
            // leave it as it is
            return inputString;
        } else if (inputString.indexOf("*") > -1) {
            // the user apparently provided wild cards himself, in which
            // case we perform no further logic

            return inputString;
        } else if (inputString.indexOf("?") > -1) {
            // we may do the same for the other LuceneWildCard
            return inputString;
        } else if (inputString.startsWith("\"") && inputString.endsWith("\"")) {
            // phrase queries shouldn't be split up

            return inputString;
        }

        SmartNameEncoding.ModificationFunction function = new SmartNameEncoding.ModificationFunction() {
            @Override
            public String modifyText(String s) {
                // 1. replace all spaces by * spaces *
                s = s.replaceAll(" +", "* *");

                // 2. treat the AND and OR operators here (leading and
                // trailing * are not OK)
                s = s.replaceAll(" +\\*AND\\* +", " AND ");
                s = s.replaceAll(" +\\*OR\\* +", " OR ");
                s = s.replaceAll(" +\\*NOT\\* +", " NOT ");
                return s;
            }

            @Override
            public SmartName modifySmartName(SmartName sn) {
                return makeSmartNameAddStarWildCards(sn);
            }
        };
        // Example: "red car" becomes "*red car*" here, then "*red* *car*"; "a AND b" ends as "*a*
        // AND *b*".
        inputString = "*" + inputString + "*";

        // a block against EMPTY values in the search query
        inputString = inputString.replaceAll("\\*EMPTY", "EMPTY");
        // Runs on the whole string before smart names are split out, so a bare EMPTY becomes
        // "*EMPTY*" and then "EMPTY" again.
        inputString = inputString.replaceAll("EMPTY\\*", "EMPTY");
        if (smartNameEncoded) {
            return SmartNameEncoding.SAVEDSEARCH.modifySmartNameEncodedString(inputString, function);
        } else {
            return function.modifyText(inputString);
        }
    }

    private static SmartName makeSmartNameEscapeCharactersInValue(
            SmartName originalSmartName, String[] specialCharArray) {
        // Compared with the name only; such names are returned unchanged.
        if (SMARTFIELDSMARTNAMEMARKER.equals(originalSmartName.getName())) {
            // smart name engine has marked this as a plain text; apply smart name, but don't try to escape characters or anything, there's no point.
            return originalSmartName;
        }
        // idea: let the smart name engine expand this smart name to the given value,
        // then escape all characters in the value, then escape it in the smart name.
        List<String> argsList = new ArrayList<String>();
        // The original full name is the first argument; the characters to escape follow it.
        argsList.add(originalSmartName.getFullName());
        for (int i = 0; i < specialCharArray.length; i++) {
            // Entries found in this text are dropped; with the arrays used in this class every
            // entry is dropped, so the smart name comes back unchanged.
            if ("\\&|()~\"RD".indexOf(specialCharArray[i]) == -1) {

                // I'm not allowing special search characters, but i do add other advanced characters to this list
                argsList.add(specialCharArray[i]);
            }

        }
        if (argsList.size() == 1) {
            return originalSmartName; // can't add any arguments
        } else {
            return new SmartName("SearchEscapeChars", argsList.toArray(new String[argsList.size()]));
        }
    }

    private static SmartName makeSmartNameAddStarWildCards(SmartName originalSmartName) {
        if (SMARTFIELDSMARTNAMEMARKER.equals(originalSmartName.getName())) {
            // smart name engine has marked this as a plain text; apply smart name, but don't try to escape characters or anything, there's no point.
            return originalSmartName;
        }
        // Wraps the whole original full name, so its arguments pass through unchanged.
        return new SmartName("SearchStarsAround", originalSmartName.getFullName());
    }
}
