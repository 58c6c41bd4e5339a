/*
 * Builds a DocumentTypeSettings from a JSON object with two parts: a systemConfig object whose
 * five boolean flags are copied into a DocTypeSystemConfig, and a docTypesConfig array whose
 * elements each become a DocTypeWrapper. deserializeDocTypeWrapper splits each array element into
 * its docType and autonameSettings members and hands them to the context, so whatever adapters
 * Gson has registered for those types do the work.
 */
package com.dorviza.webcenter.graph.json;

import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DocumentTypesSettingAdapter implements JsonDeserializer<DocumentTypeSettings> {

    private static final String SYSTEM_CONFIG = "systemConfig";
    private static final String DOC_TYPES_CONFIG = "docTypesConfig";
    private static final String DOC_TYPE = "docType";
    private static final String AUTONAMING_SETTINGS = "autonameSettings";

    @Override
    public DocumentTypeSettings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // systemConfig must be present as an object, and each of the five flag keys read below
        // must exist; a missing key makes get return null, and the following getAsBoolean call
        // then throws a NullPointerException.
        JsonElement systemConfig = json.getAsJsonObject().get(SYSTEM_CONFIG);
        DocTypeSystemConfig config = new DocTypeSystemConfig();
        config.setAutonameDocInBlankProject(systemConfig.getAsJsonObject().get("WC_DOCTYPE_AUTONAME_BLANK_PROJECT").getAsBoolean());
        config.setAttCatToDocInBlankProject(systemConfig.getAsJsonObject().get("WC_DOCTYPE_CATEGORY_BLANK_PROJECT").getAsBoolean());
        config.setTaskToDocInBlankProject(systemConfig.getAsJsonObject().get("WC_DOCTYPE_STARTTASK_NEW_BLANK_PROJECT").getAsBoolean());
        config.setTaskToDocVersionInBlankProject(systemConfig.getAsJsonObject().get("WC_DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT").getAsBoolean());
        config.setDocAutonameTypeSpecific(systemConfig.getAsJsonObject().get("WC_AUTONAME_INCLUDE_DOCTYPE").getAsBoolean());

        JsonElement docTypesConfig = json.getAsJsonObject().get(DOC_TYPES_CONFIG);
        List<DocTypeWrapper> docTypes = new ArrayList<>();
        // A docTypesConfig that is present but not an array is accepted and leaves the list empty;
        // the key itself must exist, since isJsonArray is called on it directly.
        if (docTypesConfig.isJsonArray()) {
            JsonArray arr = docTypesConfig.getAsJsonArray();
            for (JsonElement element : arr) {
                DocTypeWrapper wrapper = deserializeDocTypeWrapper(element, context);
                docTypes.add(wrapper);
            }
        }
        // The wrappers keep the order of the JSON array.
        return new DocumentTypeSettings(config,docTypes);
    }

    private DocTypeWrapper deserializeDocTypeWrapper(JsonElement json, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        DocType docType = context.deserialize(jsonObject.get("docType"), DocType.class);
        DocTypeAutonaming autonameSettings = context.deserialize(jsonObject.get(AUTONAMING_SETTINGS), DocTypeAutonaming.class);
        return new DocTypeWrapper(docType, autonameSettings);
    }
}
