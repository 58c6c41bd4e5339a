package com.dorviza.webcenter.gson;

import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorAdapter;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.graph.data.ResolvedPCMConfiguration;
import com.dorviza.webcenter.graph.json.CategoryAdapter;
import com.dorviza.webcenter.graph.json.DocumentTypesSettingAdapter;
import com.dorviza.webcenter.graph.json.GroupAdapter;
import com.dorviza.webcenter.graph.json.PCMConfigAdapter;
import com.dorviza.webcenter.graph.json.ResolvedSecuritySettingsAdapter;
import com.dorviza.webcenter.graph.json.StructuredContentConfigAdapter;
import com.dorviza.webcenter.graph.versionhandler.ResolvedEntityGraphVersionAdapter;
import com.dorviza.webcenter.gson.adapter.TimestampAdapter;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.SecuritySettings;
import com.dorviza.webcenter.structuredcontent.ResolvedStructuredContentConfig;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.function.Consumer;

/**
 * This is a provider, a factory actually which returns different GSON instances used throughout the code to achieve
 * different goals. There are three variants offered<br>
 * <ol>
 * <li><em>gson:</em> This is the standard instance.</li>
 * <li><em>compareJson:</em> This instance uses dedicated adapters for settings, configurations, groups, categories
 * and accessors.</li>
 * <li><em>graphJson:</em> This instance is used for Resolved Entity Graph serialization. Fields are excluded if
 * annotated with {@link GraphJson} having exclude set.</li>
 * </ol>
 *
 */
public class GSONProvider {
	
	private static final ExclusionStrategy GSON_READ_ONLY_STRATEGY =  new ExclusionStrategy() {
		             
                public boolean shouldSkipField(FieldAttributes f)
                {
                        GSONReadOnly annot = f.getAnnotation(GSONReadOnly.class);
                        return annot != null;
                }

                public boolean shouldSkipClass(Class<?> clazz)
                {
                        return false;
                }
        };
	
	private static final ExclusionStrategy GRAPH_STRATEGY =  new ExclusionStrategy() {
        
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
            GraphJson annot = f.getAnnotation(GraphJson.class);
            return annot != null && annot.exclude();
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
    };

	/**
	 * Factory that produces a TypeAdapter that executes a callback on the resulting object after reading it from JSON.
	 */
	private static class PostReadingTypeAdapterFactory implements TypeAdapterFactory {

		private final Consumer<Object> postReadingCallback;

		public PostReadingTypeAdapterFactory(Consumer<Object> postReadingCallback) {
			this.postReadingCallback = postReadingCallback;
		}

		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			// The delegate is the next adapter in the chain after this factory, which stops the
			// wrapper from recursing into itself. The factory wraps every type, so each callback
			// must filter by instanceof.
			TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
			return new TypeAdapter<T>() {

				@Override
				public void write(JsonWriter out, T value) throws IOException {
					delegate.write(out, value);
				}

				@Override
				public T read(JsonReader in) throws IOException {
					// The callback runs only after the delegate has filled every field. Nested
					// objects go through the same factory, so inner objects are post-processed
					// before the object that contains them.
					T obj = delegate.read(in);
					postReadingCallback.accept(obj);
					return obj;
				}
			};
		}

	}

	/** Type adapter for BaseObject family, making sure modified is true & loaded/deleted is false after it's read from JSON */
	private static final TypeAdapterFactory BASEOBJECT_POST_READING = new PostReadingTypeAdapterFactory(obj -> {
		// A JSON null reaches the callback as null, and instanceof is false for it, so nulls pass
		// through untouched.
		if (obj instanceof BaseObject base) {
			// These run after the fields were read, so they override whatever values the JSON
			// carried for these flags.
			base.setModified(true);
			base.setLoaded(false);
			base.setDeleted(false);
		}
	});
	
	/** Type adapter for ResolvedEntityGraph family, normalizing it to the current version after it's read from JSON */
	private static final TypeAdapterFactory RESOLVED_ENTITY_GRAPH_POST_READING = new PostReadingTypeAdapterFactory(obj -> {
		if (obj instanceof ResolvedEntityGraph resolvedGraph) {
			ResolvedEntityGraphVersionAdapter.normalizeToCurrentVersion(resolvedGraph);
		}
	});
	
	/**
	 * Static initializers run in textual order. This field must stay below the strategies and
	 * factories it uses, or createInstance would see them as null.
	 */
	public static final Gson gson = createInstance();
	
	/**
	 * Creates a new standard GSON instance, configured the same way as {@link #gson}.
	 */
	public static final Gson createInstance() {
		
		// Gson consults later-registered factories first. The BaseObject wrapper is therefore
		// outermost, and for the same object the ResolvedEntityGraph normalization runs before the
		// BaseObject flags are set.
		return new GsonBuilder()
				.registerTypeAdapter(Timestamp.class, new TimestampAdapter())  
				.registerTypeAdapterFactory(RESOLVED_ENTITY_GRAPH_POST_READING)
				.registerTypeAdapterFactory(BASEOBJECT_POST_READING)				
				.addSerializationExclusionStrategy(GSON_READ_ONLY_STRATEGY)
				.setPrettyPrinting()
				.create();
	}
	
	/**
	 * Has no ResolvedEntityGraph post-reading factory, so graphs read through this instance are
	 * not normalized to the current version.
	 */
	public static final Gson graphJson =  new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampAdapter())
			.registerTypeAdapterFactory(BASEOBJECT_POST_READING)
			.setExclusionStrategies(GRAPH_STRATEGY)
			.addSerializationExclusionStrategy(GSON_READ_ONLY_STRATEGY)
			.setPrettyPrinting()
			.create();
	
	/**
	 * SecuritySettings and Accessor use hierarchy adapters, so their subclasses are covered too.
	 * The other adapters match only their exact class, and subclasses fall back to reflection.
	 * Graphs read here are also not normalized.
	 */
	public static final Gson compareJson = new GsonBuilder()
			.registerTypeAdapter(Timestamp.class, new TimestampAdapter())
			.registerTypeAdapterFactory(BASEOBJECT_POST_READING)
            .registerTypeAdapter(DocumentTypeSettings.class, new DocumentTypesSettingAdapter())
            .registerTypeAdapter(ResolvedPCMConfiguration.class, new PCMConfigAdapter())
            .registerTypeHierarchyAdapter(SecuritySettings.class, new ResolvedSecuritySettingsAdapter())
            .registerTypeAdapter(Group.class, new GroupAdapter())
            .registerTypeAdapter(Category.class, new CategoryAdapter())
            .registerTypeHierarchyAdapter(Accessor.class, new AccessorAdapter())
            .registerTypeAdapter(ResolvedStructuredContentConfig.class, new StructuredContentConfigAdapter())
			.addSerializationExclusionStrategy(GSON_READ_ONLY_STRATEGY)
            .setPrettyPrinting()
            .create();

}
