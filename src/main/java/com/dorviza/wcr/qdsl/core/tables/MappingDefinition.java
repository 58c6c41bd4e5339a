/*
 * Maps query rows to and from objects of type T through an ordered list of binding links, each
 * pairing a path with a way to read and set a value. The link paths serve as the factory
 * expression's arguments, so newInstance receives values in that same order and hands the value at
 * position i to link i. createMap reads an object back into a path-to-value map. Builder collects
 * links, and extend copies them for a subtype.
 */
package com.dorviza.wcr.qdsl.core.tables;

import com.dorviza.wcr.qdsl.core.data.BindingLink;
import com.google.common.annotations.VisibleForTesting;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.FactoryExpressionBase;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Visitor;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.Mapper;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MappingDefinition<T> extends FactoryExpressionBase<T> implements Mapper<T>{
	
	private static final long serialVersionUID=1L;
	
	private final List<Expression<?>> paths;
	/**
	 * Marked transient, so it is not serialized, unlike paths.
	 */
	private final transient List<BindingLink<T,?>> bindingLinks;
	
	MappingDefinition(Class<T> type, List<BindingLink<T,?>> bindingLinks){
		super(type);;
		this.paths=bindingLinks.stream().map(BindingLink::path).collect(Collectors.toList());
		this.bindingLinks=Collections.unmodifiableList(bindingLinks);
	}

	@Override
	public List<Expression<?>> getArgs() {
		return paths;
	}

	public List<BindingLink<T,?>> getBindings() {
		return bindingLinks;
	}
	

	@Override
	@Nullable
	public T newInstance(Object... values) {
		T instance;
		try {
			// getConstructor finds only a public no-argument constructor. Any failure, including
			// an exception thrown by the constructor itself, is reported as the same
			// IllegalStateException.
			instance = getType().getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Programmer mistake the class "+this.getType()+" does not have empty constructor");
		}
		
		// The loop runs to values.length: more values than links throws IndexOutOfBoundsException,
		// and fewer values leave the remaining properties as the constructor set them.
		for (int i = 0;i<values.length;i++) {
			BindingLink<T,?> link=bindingLinks.get(i);
			
			link.setValue(instance, values[i]);
		}
		
		return instance;
	}
	
    @VisibleForTesting
    public T forTesting(Map<Path<?>, Object> test){
    	// A path missing from the map becomes a null argument at that link's position.
    	return newInstance(bindingLinks.stream().map(k-> test.get(k.path())).toArray());
    }


	@Override
	public <R, C> R accept(Visitor<R, C> v, @Nullable C context) {
		return v.visit(this, context);
	}
	
	/**
	 * Creates the column to value map for the given object, mapping blank strings to null.
	 */
	public Map<Path<?>, Object> createMap(RelationalPath<?> relationalPath, T object) {
        Map<Path<?>, Object> map = new HashMap<Path<?>, Object>();
        for (BindingLink<T,?> link : bindingLinks) {
        	Object value=link.getValue(object);
        	// A value such as "  " is stored as null, while a non-blank string is kept unchanged.
        	if(value instanceof String sVal && sVal.isBlank()) value=null;
        	if(map.containsKey(link.path())) throw new IllegalStateException("Duplicate key "+link.path());
            map.put(link.path(), value);
        }
        return map;
	}
	
	public static <T> Builder<T> customBuilder(Class<T> type){
		return new Builder<T>(type);
	}
	
	@SuppressWarnings("unchecked")
	public <V extends T> Builder<V> extend(Class<V> type){
		Builder<V> builder=new Builder<>(type);
		for(BindingLink<T,?> binding:bindingLinks) {
			builder.add(binding);
		}
		return builder;
	}
	
	
	public static class Builder<T> {
		private final Class<T> type;
		private final List<BindingLink<T, ?>> bindingLinks=new ArrayList<>();
		
		Builder(Class<T> type){
			this.type=type;
		}
		
		public Builder<T> add(BindingLink<? super T,?> link){
			this.bindingLinks.add((BindingLink<T,?>)link);
			return this;
		}
		
		public MappingDefinition<T> build(){
			return new MappingDefinition<T>(type,bindingLinks);
		}
		
	}

}
