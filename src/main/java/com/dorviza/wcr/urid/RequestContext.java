/*
 * Keeps one mutable map per thread in a cache whose Thread keys are weak, so an entry goes away
 * when its thread is collected or when destroyContext runs. initContext or writeFullContext must
 * run first. Without a context, the plain read, write and remove methods throw
 * IllegalStateException, while the safe variants do nothing or return null.
 */
package com.dorviza.wcr.urid;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.HashMap;
import java.util.Map;

public class RequestContext {
	public static String REQUEST_KEY = "request";
	
	/**
	 * Guava's weakKeys compares keys by identity, which suits Thread objects, and lets the entry
	 * of a finished thread be reclaimed.
	 */
	private static final Cache<Thread, Map<Object, Object>> contexts = CacheBuilder.newBuilder()
			.weakKeys()
			.build();
	
	public static void initContext() {		
		contexts.put(Thread.currentThread(), new HashMap<>());
	}
	
	public static void destroyContext() {
		contexts.invalidate(Thread.currentThread());
	}
	
	public static boolean hasContext() {
		return contexts.asMap().containsKey(Thread.currentThread());
	}
	
	public static void writeContext(Object key, Object value) {
		if (hasContext()) {
			contexts.asMap().get(Thread.currentThread()).put(key, value);
		} else {
			throw new IllegalStateException("tried to write to context that is not initialized");
		}
	}
	
	public static void safeWriteContext(Object key, Object value) {
		if (hasContext()) {
			contexts.asMap().get(Thread.currentThread()).put(key, value);
		}
	}
	
	public static Object readContext(Object key) {
		if (hasContext()) {
			return contexts.asMap().get(Thread.currentThread()).get(key);
		} else {
			throw new IllegalStateException("tried to read from context that is not initialized");
		}
	}
	
	public static Object safeReadContext(Object key) {
		if (hasContext()) {
			return contexts.asMap().get(Thread.currentThread()).get(key);
		} else {
			return null;
		}
	}
	
	public static Object removeFromContext(Object key) {
		if (hasContext()) {
			return contexts.asMap().get(Thread.currentThread()).remove(key);
		} else {
			throw new IllegalStateException("tried to remove from context that is not initialized");
		}
	}
	
	public static Object safeRemoveFromContext(Object key) {
		if (hasContext()) {
			return contexts.asMap().get(Thread.currentThread()).remove(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the live map rather than a copy, or null when the thread has no context.
	 */
	static Map<Object, Object> readFullContext() {
		return contexts.asMap().get(Thread.currentThread());
	}
	
	static void writeFullContext(Map<Object, Object> context) {
		// Stores the caller's map itself, replacing any map this thread already had.
		contexts.put(Thread.currentThread(), context);
	}
}
