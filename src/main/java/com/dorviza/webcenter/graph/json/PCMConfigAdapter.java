/*
 * Converts a ResolvedPCMConfiguration to and from a flat JSON object for Gson. Serializing writes
 * each map entry as a string property, except the global permission list, which becomes an array
 * of serialized ContentPermission objects; it then adds the licence and translation-key flags as
 * strings. Deserializing reads fixed property names into a ProfileDefault, rebuilds the permission
 * list from its array, wraps the profile in a ResolvedPCMConfiguration and then sets both flags.
 * Property names are shared by the two directions, so renaming a key on one side needs the same
 * change on the other.
 */
package com.dorviza.webcenter.graph.json;

import com.dorviza.webcenter.graph.data.ResolvedPCMConfiguration;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PCMConfigAdapter implements JsonSerializer<ResolvedPCMConfiguration>, JsonDeserializer<ResolvedPCMConfiguration> {

    @Override
    public JsonElement serialize(ResolvedPCMConfiguration src, Type typeOfSrc, JsonSerializationContext context) {
        // A null configuration becomes JSON null, not an empty object.
        if (src == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject result = new JsonObject();
        src.entrySet().stream().forEach(entry -> {
            // The permission entry is found by its literal key, and its value is cast unchecked to
            // a permission list; a value that is not a List throws ClassCastException here.
            if ("WC_GLOBAL_PERMISSION_CONFIG".equals(entry.getKey())) {
                JsonArray permissionsArray = new JsonArray();
                List<ContentPermission> permissions = (List<ContentPermission>) entry.getValue();
                for (ContentPermission permission: permissions) {
                    permissionsArray.add(context.serialize(permission));
                }
                result.add(entry.getKey(), permissionsArray);
            } else {
                // Every other value is stored through toString(), so numbers and booleans come out
                // as JSON strings, and each value must be non-null.
                result.addProperty(entry.getKey(), entry.getValue().toString());
            }
        });
        // The flags are written as the strings "true" or "false"; deserialize reads them back with
        // getAsBoolean, which accepts such strings.
        result.addProperty("HAS_PCM_LICENSE", String.valueOf(src.hasPCMLicense()));
        result.addProperty("HAS_PCM_TRANSLATION_KEY", String.valueOf(src.hasTranslationKey()));

        return result;
    }

    @Override
    public ResolvedPCMConfiguration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Each of the required keys below is read with get(...).getAsString(); a missing key makes
        // get return null, and the call on it throws NullPointerException.
        JsonElement pcmConfigJson = json.getAsJsonObject();
        ProfileDefault profileDefault = new ProfileDefault();
        profileDefault.setPcmLangEditorRolePrefix(pcmConfigJson.getAsJsonObject().get("WC_PCM_LANG_EDITOR_PREFIX").getAsString());
        profileDefault.setPcmLangEditorRoleSuffix(pcmConfigJson.getAsJsonObject().get("WC_PCM_LANG_EDITOR_SUFFIX").getAsString());
        profileDefault.setPcmLangApproverRolePrefix(pcmConfigJson.getAsJsonObject().get("WC_PCM_LANG_APPRVR_PREFIX").getAsString());
        profileDefault.setPcmLangApproverRoleSuffix(pcmConfigJson.getAsJsonObject().get("WC_PCM_LANG_APPRVR_SUFFIX").getAsString());
        profileDefault.setPcmAddLangRolePrefix(pcmConfigJson.getAsJsonObject().get("WC_PCM_ADD_LANG_PREFIX").getAsString());
        profileDefault.setPcmAddLangRoleSuffix(pcmConfigJson.getAsJsonObject().get("WC_PCM_ADD_LANG_SUFFIX").getAsString());
        profileDefault.setPcmClearOrKeepComments(pcmConfigJson.getAsJsonObject().get("WC_PCM_CLEAR_OR_KEEP_COMMENTS").getAsString());
        profileDefault.setPcmRaiseRevision(pcmConfigJson.getAsJsonObject().get("WC_PCM_RAISE_REVISION").getAsString());
        profileDefault.setPcmAutoAddLang(pcmConfigJson.getAsJsonObject().get("WC_PCM_AUTO_ADD_LANG").getAsString());
        profileDefault.setPcmPermissionConfig(pcmConfigJson.getAsJsonObject().get("WC_PCM_PERMISSION_CONFIG").getAsString());
        profileDefault.setEnableSpellCheck(pcmConfigJson.getAsJsonObject().get("WC_ENABLE_SPELL_CHECK").getAsString());
        List<ContentPermission> permissions = new ArrayList<ContentPermission>();
        JsonElement permissionsElement = pcmConfigJson.getAsJsonObject().get("WC_GLOBAL_PERMISSION_CONFIG");
        // The permission array is optional: if it is absent or not an array the list stays empty,
        // so the profile is always given a non-null list.
        if (permissionsElement != null && permissionsElement.isJsonArray()) {
            JsonArray permissionsArray = permissionsElement.getAsJsonArray();
            for(JsonElement element: permissionsArray) {
                ContentPermission permission = context.deserialize(element, ContentPermission.class);
                permissions.add(permission);
            }
        }
        profileDefault.setglobalPermissionConfig(permissions);
        ResolvedPCMConfiguration resolvedPCMConfiguration = new ResolvedPCMConfiguration(profileDefault);

        // Both flags are required and are set after construction, so they hold the JSON values
        // whatever the constructor set.
        resolvedPCMConfiguration.setHasPCMLicense(pcmConfigJson.getAsJsonObject().get("HAS_PCM_LICENSE").getAsBoolean());
        resolvedPCMConfiguration.setHasTranslationKey(pcmConfigJson.getAsJsonObject().get("HAS_PCM_TRANSLATION_KEY").getAsBoolean());

        return resolvedPCMConfiguration;
    }
}
