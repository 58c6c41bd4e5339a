/*
 * Stores, lists, deletes and resolves content mappings, each a type plus a generator definition
 * kept as UTF-8 JSON. Saving parses each request's JSON into the generator class for its type and
 * checks it and any fixed-value text. It then stores the mapping and publishes a created, changed
 * or deleted event on the event bus, skipping updates that change nothing. Resolving turns every
 * stored mapping with a valid generator into an object resolver and hands them to
 * ContentMappingResolverTMBean for a document version and project. Both resolve and loadAllTypes
 * depend on the content mapping feature flag from the profile defaults.
 */
package com.dorviza.webcenter.contentmapping;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.contentmapping.generators.GeneratorDefinition;
import com.dorviza.webcenter.contentmapping.generators.TypeUtil;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.pojo.ContentMappingRequest;
import com.dorviza.webcenter.contentmapping.pojo.Type;
import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;
import com.dorviza.webcenter.dal.contentmapping.ContentMappingDB;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingChangedEvent;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingCreatedEvent;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingDeletedEvent;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.root.ContentMappingTM;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless (name = "ContentMappingTM")
@LocalBean
@Remote (ContentMappingTM.class)
@TransactionManagement (TransactionManagementType.BEAN)
public class ContentMappingTMBean implements com.dorviza.webcenter.src.root.ContentMappingTM {
    private static final Logger _logger = LogMgr.getLogger(ContentMappingTMBean.class);
    // Fixed-value text may hold only ASCII letters, digits, spaces, underscores and hyphens; the
    // empty string also matches because of the star.
    private static final String VALID_TEXT_REGEX = "^[A-Za-z0-9 _-]*$";
    // Keys and the source type name read from the raw request JSON by the fixed-value check; the
    // source type is compared ignoring case.
    private static final String FIXED_VALUE = "FIXED_VALUE";
    private static final String TYPE = "type";
    private static final String VALUE = "value";
    private static final String LANGUAGE = "language";
    private static final String SOURCETYPE = "sourceType";


    @Inject
    ContentMappingDB contentMappingDB;

    @Inject
    ContentMappingResolverTMBean contentMappingResolver;

    @Inject
    private EventBusBean eventbus;

    @Inject
    private AppContext ctx;

    @Inject
    private LoginContext loginContext;

    // Readable with a user role, while save and deleteById require the content mapping admin
    // right.
    @Override
    @WCRUser
    public List<ContentMapping> loadAll() {
        return contentMappingDB.loadMappings();
    }

    @Override
    @WCRAdmin(FlexibleAdminRight.CONTENTMAPPING)
    public void save(List<ContentMappingRequest> contentMappingRequests, String userID) {
        // Delegates with an empty version comment, so the events still receive a comment object.
        save(contentMappingRequests, userID, new HistoryVersionComment());
    }

    @Override
    @WCRAdmin(FlexibleAdminRight.CONTENTMAPPING)
    public void save(List<ContentMappingRequest> contentMappingRequests, String userID, HistoryVersionComment versionComment) {
        // A null comment is replaced so every event is given a non-null comment.
        HistoryVersionComment historyVersionComment = versionComment == null ?
                new HistoryVersionComment() : versionComment;

        // Each request is saved on its own. A failure is logged, the remaining requests still
        // run, and the failures are then reported to the caller together.
        List<String> failures = new ArrayList<>();
        for (ContentMappingRequest contentMappingRequest : contentMappingRequests) {
            try {
                saveImpl(contentMappingRequest, userID, historyVersionComment);
            } catch (Exception e) {
                _logger.log(Level.WARNING,
                        "Saving content mapping failed for type: %s".formatted(contentMappingRequest.type()), e);
                failures.add(contentMappingRequest.type() + ": " + e.getMessage());
            }
        }
        if (!failures.isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Saving content mapping failed: " + String.join("; ", failures));
        }
    }

    private void saveImpl(ContentMappingRequest contentMappingRequest, String userID, HistoryVersionComment comment) {
        // The operator is loaded only to fill display data; a failure is logged and saving goes
        // on, and a null operator is passed to the event as is.
        Operator operator = loginContext.getOperator();
        try {
            if (operator != null) {
                operator.loadObjects(ctx);
            }
        } catch (Exception e) {
            _logger.log(Level.WARNING, "Failed to load operator user objects for display name", e);
        }

        Type type = contentMappingRequest.type();

        // The free-text check runs here but is enforced only after the generator is parsed and
        // validated, so a request failing both reports the generator problem first.
        boolean isValidFreeText = isValidFreeText(contentMappingRequest);

        // Gson reads the request data into the generator class for this type; ValueLoader fields
        // inside are built from their sourceType key by the shared provider.
        var generator = (GeneratorDefinition<?>) ContentMappingGsonProvider.gson.fromJson(
                contentMappingRequest.data(),
                TypeUtil.getGeneratorClass(type));

        if (!generator.isValidGeneratorDefinition()) {
            throw new IllegalArgumentException("Generator Definition is not valid");
        }

        if (!isValidFreeText) {
            throw new IllegalArgumentException(
                    "Invalid characters found. Only letters (A–Z, a–z), numbers (0–9), simple spaces, underscores (_) and hyphens (–) are allowed for FIXED_VALUE fields.");
        }

        Optional<ContentMapping> before = Optional.empty();
        boolean isUpdate = false;

        // Only an ID-shaped request id triggers a lookup; an ID-shaped id that is not stored is
        // treated as a create that still keeps that id, while other ids leave the object ID unset.
        if(IdGenerator.isIDFormat(contentMappingRequest.id())) {
            before = contentMappingDB.loadByID(contentMappingRequest.id());
            isUpdate = before.isPresent();

        }
        ContentMapping toInsert = new ContentMapping();
        if (isUpdate) {
            // An update keeps the original creation time; a create stamps the current time.
            toInsert.setCreatedDate(before.get().getCreatedDate());
        } else {
            toInsert.setCreatedDate(new Timestamp(System.currentTimeMillis()));
        }

        toInsert.setDeleted(contentMappingRequest.isDeleted());
        // The generator is stored after a Gson round trip, so the stored JSON is its serialized
        // form rather than the request text, with each loader carrying sourceType again.
        toInsert.setGeneratorDefinition(ContentMappingGsonProvider.gson.toJson(generator).getBytes(StandardCharsets.UTF_8));
        toInsert.setType(type);
        if (IdGenerator.isIDFormat(contentMappingRequest.id())) {
            toInsert.setObjectID(contentMappingRequest.id());
        }


        // An update that changes neither the deleted flag, the type nor the generator JSON is
        // neither stored nor announced.
        if (isUpdate && !hasChanged(before.get(), toInsert)) {
            return;
        }

        contentMappingDB.store(toInsert);

        // The deleted flag wins over update or create, so saving a deleted request raises the
        // deleted event whether the mapping was new or existing.
        if(contentMappingRequest.isDeleted()) {
            eventbus.submitEvent(new ContentMappingDeletedEvent(ctx, operator, comment, toInsert, userID));
        }
        else if (isUpdate) {
            eventbus.submitEvent(new ContentMappingChangedEvent(ctx, operator, comment, before.get(), toInsert, userID));
        } else {
            eventbus.submitEvent(new ContentMappingCreatedEvent(ctx, operator, comment, toInsert, userID));
        }
    }

    private boolean isValidFreeText(ContentMappingRequest request) {
        // Unparseable or non-object JSON makes the check fail; otherwise the type, value and
        // language fields must each pass.
        return parseContentMappingRequest(request.data())
                .map(json -> isValidIfFixedValue(json, TYPE)
                        && isValidIfFixedValue(json, VALUE)
                        && isValidIfFixedValue(json, LANGUAGE))
                .orElse(false);
    }

    private Optional<JsonObject> parseContentMappingRequest(String json) {
        try {
            return Optional.of(
                    JsonParser.parseString(json).getAsJsonObject()
            );
        } catch (JsonParseException | IllegalStateException e) {
            // Gson throws IllegalStateException when the parsed element is not an object, for
            // example a JSON array, and that case is caught the same way.
            _logger.log(Level.WARNING, "Invalid JSON in ContentMappingRequest: " + json, e);
            return Optional.empty();
        }
    }

    // A missing field passes. A present field must be an object holding sourceType, and a fixed
    // value its value (a reference loader holds none); otherwise the Gson accessors throw, and
    // save logs and skips the request.
    private static boolean isValidIfFixedValue(JsonObject root, String field) {
        if (!root.has(field)) return true;
        JsonObject fieldObj = root.getAsJsonObject(field);
        String sourceType = fieldObj.get(SOURCETYPE).getAsString();

        // For example {"sourceType":"fixed_value","value":"Box 12"} passes, while a value of
        // "Box#12" fails the pattern.
        if (FIXED_VALUE.equalsIgnoreCase(sourceType)) {
            String value = fieldObj.get(VALUE).getAsString();
            return value != null && value.matches(VALID_TEXT_REGEX);
        }

        return true;
    }


    @Override
    @WCRAdmin(FlexibleAdminRight.CONTENTMAPPING)
    public void deleteById(List<String> ids) {
        // Ids are handled one by one with no collected errors, so an exception stops the remaining
        // ids.
        for (String id : ids) {
            _logger.log(Level.INFO, "Deleting content mapping for contentmapping id : " + id);
            deleteByIdImpl(id);
        }
    }

    private void deleteByIdImpl(String id) {
        Optional<ContentMapping> optionalContentMapping = contentMappingDB.loadByID(id);
        // An unknown id is skipped silently; no bus event is sent from here.
        optionalContentMapping.ifPresent(contentMapping -> contentMappingDB.markAsDeleted(contentMapping));
    }

    @Override
    public List<ContentMapping> loadByType(Type type) {
        _logger.log(Level.INFO, "Loading content mapping Details from table based on Type");
        return loadByTypeImpl(type);
    }

    private List<ContentMapping> loadByTypeImpl(Type type) {
        return contentMappingDB.loadMappingBytype(type);
    }

    @Override
    public List<IResolvedType<?>> resolve(String docVersionId, String projectId) {
        _logger.log(Level.FINE, "Resolving using resolve method for docVersionId: " + docVersionId + "projectId: " + projectId);

        // The flag is checked here so the call fails with an error; loadAllTypes checks it again
        // and would just return an empty list.
        if (!isContentMappingAllowed()) {
            String msg = "Content mapping resolve method not allowed as per profile defaults.";
            _logger.log(Level.WARNING, msg);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, msg);
        }

        List<ObjectResolver<?>> allTypes = loadAllTypes();

        return contentMappingResolver.resolveAll(docVersionId, projectId, allTypes);
    }

    public List<ObjectResolver<?>> loadAllTypes() {
        List<ObjectResolver<?>> resolved = new ArrayList<>();
        if (!isContentMappingAllowed()) {
            return resolved;
        }

        List<ContentMapping> mappings = loadAll();

        // Stored bytes are decoded as UTF-8, matching how save encodes them; a mapping whose
        // generator is not valid is dropped without a log entry.
        for (ContentMapping mapping : mappings) {
            var generator = (GeneratorDefinition<?>) ContentMappingGsonProvider.gson.fromJson(
                    new String(mapping.getGeneratorDefinition(), StandardCharsets.UTF_8),
                    TypeUtil.getGeneratorClass(mapping.getType()));
            if(generator.isValidGeneratorDefinition())
                resolved.add(generator.getObjectResolver(mapping));
        }

        return resolved;
    }

    @Override
    public boolean isContentMappingAllowed() {
        return ProfileDefaultFeatureFlags.WC_ENABLE_CONTENT_MAPPING.value();
    }

    // Reports a change when either side is null, the deleted flag or type differs, or the
    // generator JSON differs as parsed; creation time and object ID are not compared.
    private static boolean hasChanged(ContentMapping before, ContentMapping after) {
        if (before == null || after == null) {
            return true;
        }

        if (before.isDeleted() != after.isDeleted()) {
            return true;
        }

        if (before.getType() != after.getType()) {
            return true;
        }

        return !jsonEquals(before.getGeneratorDefinition(),
                after.getGeneratorDefinition());
    }

    private static boolean jsonEquals(byte[] generatorDef1, byte[] generatorDef2) {
        if (generatorDef1 == generatorDef2) return true; // handles both null or same reference
        if (generatorDef1 == null || generatorDef2 == null) return false;

        try {
            // Comparing parsed trees means formatting differences such as { "a": 1 } versus
            // {"a":1} do not count as a change.
            JsonElement gf1 = JsonParser.parseString(new String(generatorDef1, StandardCharsets.UTF_8));
            JsonElement gf2 = JsonParser.parseString(new String(generatorDef2, StandardCharsets.UTF_8));

            return gf1.equals(gf2);
        } catch (Exception e) {
            // If either side fails to parse, the raw bytes are compared instead.
            return Arrays.equals(generatorDef1, generatorDef2);
        }
    }

}
