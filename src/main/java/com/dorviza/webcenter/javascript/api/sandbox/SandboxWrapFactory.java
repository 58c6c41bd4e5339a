package com.dorviza.webcenter.javascript.api.sandbox;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * Wraps the Java objects a sandboxed script sees. The class shutter only checks class names, so a
 * wrapped object hides getClass, through which a script could reach reflection.
 */
class SandboxWrapFactory extends WrapFactory {

    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class<?> staticType) {
        return new SandboxNativeJavaObject(scope, javaObject, staticType);
    }

    private static class SandboxNativeJavaObject extends NativeJavaObject {
        private static final long serialVersionUID = 1L;

        SandboxNativeJavaObject(Scriptable scope, Object javaObject, Class<?> staticType) {
            super(scope, javaObject, staticType);
        }

        @Override
        public Object get(String name, Scriptable start) {
            if ("getClass".equals(name)) {
                return NOT_FOUND;
            }
            return super.get(name, start);
        }
    }
}
