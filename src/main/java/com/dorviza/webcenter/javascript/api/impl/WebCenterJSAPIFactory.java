/*
 * Creates the script API object and describes, by reflection, which methods scripts may use. A
 * static block maps each whitelisted implementation class to the interface it implements from the
 * api package and records that interface's method names. isMethodAllowedForClass checks calls
 * against those names. getAPIMethods renders the same interfaces as a quoted object-literal string
 * of method names and script-side return types, filtered by Scope and cached per APIContext. The
 * lookup tables are built once at class load and are unmodifiable afterwards.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.APIContext;
import com.dorviza.webcenter.javascript.Scope;
import com.dorviza.webcenter.javascript.api.API;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory for {@link WebCenterJSAPI}.
 *
 */
public class WebCenterJSAPIFactory {
    /**
     * Classes whose instances scripts may reach; String and Object implement no interface from the
     * api package, so they get no entry in the maps built from this list.
     */
    private static final List<Class<?>> whiteList;
    private static final Logger logger = LogMgr.getLogger(WebCenterJSAPIFactory.class);
 
    /**
     * Cache of rendered method descriptions per APIContext; the synchronized wrapper lets
     * concurrent callers read and fill it.
     */
    private static final Map<APIContext, String> APIMAP = Collections.synchronizedMap(new HashMap<APIContext,String>());
    /**
     * Maps each implementation class to its api-package interface; each collection holds one
     * interface because the loop stops at the first match.
     */
    private static final Map<Class<?>, Collection<Class<?>>> implToInterfaceMap;
    private static final Map<Class<?>, Collection<String>> allowedMethods;
    
    static {
        whiteList = Collections.unmodifiableList(Arrays.asList(new Class<?>[]{String.class, Object.class, WebCenterJSAPI.class
                                                                            , WebCenterJSAttribute.class, WebCenterJSProject.class, WebCenterJSTask.class, WebCenterJSSpecification.class}));
        Map<Class<?>, Collection<Class<?>>> classToInterfaces = new HashMap<Class<?>, Collection<Class<?>>>();
        Map<Class<?>, Collection<String>> interfaceToMethods = new HashMap<Class<?>, Collection<String>>();
        // For example, WebCenterJSAttribute implements Attribute and JSAttributeValue, but only
        // Attribute lives in the api package, so it maps to Attribute with the names getName,
        // getValue and setValue.
        for (Class<?> clazz : whiteList) {
            Class<?>[] interfaces = clazz.getInterfaces();
            for(Class<?> interf : interfaces){
                String packageName = interf.getPackage().getName();
                if (packageName.equals("com.dorviza.webcenter.javascript.api")) {
                    Collection<Class<?>> allInterfaces = classToInterfaces.get(clazz);
                    if (classToInterfaces.get(interf) == null) {
                        allInterfaces = new ArrayList<Class<?>>();
                        classToInterfaces.put(clazz, allInterfaces);
                    }
                    allInterfaces.add(interf);
                    
                    // Only methods declared on the interface itself count, and the set keeps an
                    // overloaded name once.
                    Method[] interfaceMethods = interf.getDeclaredMethods();
                    Set<String> methodNames = new HashSet<String>();
                    for(Method m : interfaceMethods){
                        methodNames.add(m.getName());
                    }
                    interfaceToMethods.put(interf, methodNames);
                    
                    break;
                } 
            }
        }
        implToInterfaceMap=Collections.unmodifiableMap(classToInterfaces);
        allowedMethods=Collections.unmodifiableMap(interfaceToMethods);    
    }

   public API createWebCenterJSAPI(WebCenterJSAPIContext context) {
        return new WebCenterJSAPI(context);
    }
   
   public static List<Class<?>> getAPIWhiteList() {
     return whiteList;
   }
   
   /**
    * Allows a call only if its name is declared on the class's api interface, so extra public
    * methods on the implementation, such as getType on WebCenterJSAttribute, are refused. The
    * first interface with a recorded method set decides the answer; a class missing from the map
    * is logged and refused.
    */
   public static boolean isMethodAllowedForClass(Class<?> implClass, String methodName) {
       final Collection<Class<?>> interfaces = implToInterfaceMap.get(implClass);
       if (interfaces != null) {
           for (Class<?> interf : interfaces) {
               final Collection<String> methods = allowedMethods.get(interf);
               if (methods != null) {
                   return methods.contains(methodName);
               } else {
                   logger.log(Level.WARNING, "Could not find allowed methods for class " + implClass.getName());
               }               
           }
       } else {
           logger.log(Level.WARNING, "Interface not found for class " + implClass.getName());
       }
       return false;
   }
   
   public static String getAPIMethods(APIContext apiContext){
       // The string is built on the first request for each context; later calls return the cached
       // string.
       String apiMethods = APIMAP.get(apiContext);
       if(apiMethods==null){
           StringBuilder sb = new StringBuilder("{");
           try {
               Set<String> arrayTypes = new HashSet<String>();
               int classIndex = 0;               
               // Class order follows the hash iteration of the map, while methods inside each
               // interface are sorted by name, ignoring case.
               for(Collection<Class<?>> interfaces : implToInterfaceMap.values()){
                   for (Class<?> clazz : interfaces) {
                       Method[] methods = clazz.getDeclaredMethods();
                       Arrays.sort(methods, new Comparator<Method>() {
                           @Override
                           public int compare(Method o1, Method o2) {                               
                               return (o1.getName().compareToIgnoreCase(o2.getName()));
                           }                       
                       });
                       
                       if(classIndex > 0){
                           sb.append(",");
                       }
                       sb.append(" '"+clazz.getSimpleName()+"' : [ ");
                       for (Method method : methods) {  
                           Scope scope = method.getAnnotation(Scope.class);
                           APIContext methodScope = null;
                           // A method without Scope is listed for every context; a scoped method
                           // is listed only when its scope equals the requested one, so getTask
                           // appears only for WORKFLOW.
                           if(scope == null || (methodScope = scope.value()) == apiContext){  
                             String methodObj = "{ 'name': '"+method.getName()+"', 'returns': '"+getReturnType(method.getReturnType())+"'}";
                             sb.append(methodObj).append(",");
                             // Each array return type is collected once, so its pseudo-class entry
                             // is appended a single time after all interfaces.
                             if(method.getReturnType().isArray()){
                                 String arrayType = getArrayReturnType(method.getReturnType());
                                 arrayTypes.add(arrayType);
                             }
                           }
                       }
                       // Drops the trailing comma after the last method, or the space after the
                       // opening bracket when no method qualified, before closing the list.
                       sb.setLength(sb.length()-1);
                       sb.append("]");
                       classIndex++;
                   }
               }
               
               int arrayIndex = 0;
               for (String arrayType : arrayTypes) {
                 // A separator goes before each array entry except when nothing has been written
                 // before it.
                 if (arrayIndex > 0 || classIndex > 0) {
                   sb.append(",");
                 }  
                 sb.append(getArrayMethods(arrayType));
                 arrayIndex++;                   
               }
           } catch (Exception e) {
              // A reflection failure aborts the build, so nothing is cached for that context.
              throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load API", e);
           }
           sb.append("}");
           apiMethods=sb.toString();
           APIMAP.put(apiContext, apiMethods);
       }
       return apiMethods;
   }
   
   private static String getArrayMethods(String className) {
     // Fixed list of JavaScript Array members presented as methods of the named array type;
     // methods that yield elements or arrays report the array type name itself.
     final StringBuilder result = new StringBuilder(" '" + className + "' : [ ");
     result.append("{ 'name': 'length', 'returns':'number' },");  
     result.append("{ 'name': 'concat', 'returns':'" + className + "' },");         
     result.append("{ 'name': 'copyWithin', 'returns':'" + className + "' },");
     result.append("{ 'name': 'every', 'returns':'boolean' },");           
     result.append("{ 'name': 'fill', 'returns':'" + className + "' },");
     result.append("{ 'name': 'filter', 'returns':'" + className + "' },");
     result.append("{ 'name': 'find', 'returns':'" + className + "' },");
     result.append("{ 'name': 'findIndex', 'returns':'number' },");
     result.append("{ 'name': 'forEach', 'returns':'void' },");
     result.append("{ 'name': 'indexOf', 'returns':'number' },");
     result.append("{ 'name': 'isArray', 'returns':'boolean' },");
     result.append("{ 'name': 'join', 'returns':'string' },");
     result.append("{ 'name': 'lastIndexOf', 'returns':'number' },");
     result.append("{ 'name': 'map', 'returns':'" + className + "' },");
     result.append("{ 'name': 'pop', 'returns':'"+ className + "' },");
     result.append("{ 'name': 'push', 'returns':'number' },");
     result.append("{ 'name': 'find', 'returns':'" + className + "' },");
     result.append("{ 'name': 'reduce', 'returns':'void' },");
     result.append("{ 'name': 'reduceRight', 'returns':'void' },");
     result.append("{ 'name': 'reverse', 'returns':'void' },");
     result.append("{ 'name': 'shift', 'returns':'" + className + "' },");
     result.append("{ 'name': 'slice', 'returns':'" + className + "' },");
     result.append("{ 'name': 'some', 'returns':'boolean' },");
     result.append("{ 'name': 'sort', 'returns':'" + className + "' },");
     result.append("{ 'name': 'splice', 'returns':'" + className + "' },");
     result.append("{ 'name': 'toString', 'returns':'string' },");
     result.append("{ 'name': 'unshift', 'returns':'number' },");
     result.append("{ 'name': 'valueOf', 'returns':'string' }]");
     return result.toString();
   }   
     
   private static String getArrayReturnType(Class<?> returnTypeArray) {
     // Strips the two-character [] suffix, so Task[] becomes TaskArray.
     String className = returnTypeArray.getSimpleName();
     String arrayType = className.substring(0, className.length()-2)+"Array";
     return arrayType;
   }
      
    /**
     * Maps Java return types to the names used in the listing: String to string, int and long to
     * number, boolean to boolean, arrays to their Array name, and anything else to its simple
     * class name, such as Project.
     */
    private static String getReturnType(Class<?> returnType) {
      if (String.class.equals(returnType)) {
        return "string";
      } else if (int.class.equals(returnType) || long.class.equals(returnType)) {
        return "number";
      } else if (Void.class.equals(returnType)) {
        return "void";  
      } else if (boolean.class.equals(returnType)) {
        return "boolean";
      } else if (returnType.isArray()) {
        return getArrayReturnType(returnType);          
      } else {
        return returnType.getSimpleName();
      }
    }
}
