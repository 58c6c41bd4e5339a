/*
 * Converts a Group to a flat JSON object with seven fixed keys, and back. Serialization only reads
 * the source group's getters. Deserialization always builds a fresh Group and sets just those
 * fields, so nothing else on a group survives a round trip.
 */
package com.dorviza.webcenter.graph.json;

import com.dorviza.webcenter.src.root.Group;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter for Group used when configurations are compared. Only the id and the properties
 * that Group.compareBaseProperties compares are written; members and system roles are left out.
 */
public class GroupAdapter implements JsonSerializer<Group>, JsonDeserializer<Group> {

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String VIS_TYPE = "visType";
    private static final String IS_ROLE = "isRole";
    private static final String DO_NOTIFY_GROUP = "doNotifyGroup";
    private static final String GROUP_EMAIL = "groupEmail";
    private static final String GROUP_EMAIL_LANG = "groupEmailLang";

    @Override
    public JsonElement serialize(Group src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return JsonNull.INSTANCE;
        }
        // addProperty stores a null id or e-mail as JSON null, and deserialize reads that back as
        // an absent value.
        JsonObject result = new JsonObject();
        result.addProperty(ID, src.getObjectID());
        result.addProperty(NAME, src.getName());
        result.addProperty(VIS_TYPE, src.getVisType());
        result.addProperty(IS_ROLE, src.isRole());
        result.addProperty(DO_NOTIFY_GROUP, src.getDoNotifyGroup());
        result.addProperty(GROUP_EMAIL, src.getGroupEmail());
        result.addProperty(GROUP_EMAIL_LANG, src.getGroupEmailLang());
        return result;
    }

    @Override
    public Group deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // Fields not carried in the JSON keep whatever a new Group starts with.
        Group group = new Group();
        if (object.has(ID) && !object.get(ID).isJsonNull()) {
            group.setObjectID(object.get(ID).getAsString());
        }
        // These four keys are required: a missing key makes get return null and the getAs call
        // then throws, so incomplete JSON is rejected.
        group.setName(object.get(NAME).getAsString());
        group.setVisType(object.get(VIS_TYPE).getAsInt());
        group.setIsRole(object.get(IS_ROLE).getAsBoolean());
        group.setDoNotifyGroup(object.get(DO_NOTIFY_GROUP).getAsBoolean());
        // The e-mail and its language are optional; a missing key and a JSON null both give null.
        group.setGroupEmail(object.has(GROUP_EMAIL) && !object.get(GROUP_EMAIL).isJsonNull()
                ? object.get(GROUP_EMAIL).getAsString() : null);
        group.setGroupEmailLang(object.has(GROUP_EMAIL_LANG) && !object.get(GROUP_EMAIL_LANG).isJsonNull()
                ? object.get(GROUP_EMAIL_LANG).getAsString() : null);
        return group;
    }
}
