package com.dorviza.webcenter.ejb.util;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.UncaughtException;
import com.valvonex.wc.ejb.WebCenterBulkException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.ApplicationException;
import jakarta.ejb.Remote;
import jakarta.interceptor.AroundInvoke;
import jakarta.interceptor.Interceptor;
import jakarta.interceptor.InvocationContext;

import org.jooq.exception.DataAccessException;

/**
 * Interceptor that logs exceptions from bean calls and wraps the ones that are not safe to pass on.
 */
@Interceptor
public class ExceptionProtector {

    private static final Logger log = LogMgr.getLogger(ExceptionProtector.class);

    @AroundInvoke
    public Object intercept(InvocationContext ctx) throws Exception {
        try {
            return ctx.proceed();
        } catch (WebCenterRemoteException e) {
            log.log(Level.INFO, "exception from " + ctx.getMethod().toGenericString(), e);
            throw e;
        } catch (WebCenterBulkException e) {
            log.log(Level.INFO, "bulk exception from " + ctx.getMethod().toGenericString(), e);
            throw e;
        } catch (SQLException | DataAccessException e) {
            log.log(Level.INFO, "will wrap sql exception from " + ctx.getMethod().toGenericString(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            // The exception is rethrown as is only when it counts as an application exception and
            // the method is not on a remote interface of the bean.
            if (isApplicationException(e.getClass(), true) && !isRemoteBeanCall(ctx)) {
                // application exceptions are not wrapped on local calls
                log.log(Level.INFO, "exception from " + ctx.getMethod().toGenericString(), e);
                throw e;
            } else {
                // those will be wrapped, examine the code ! there might be some
                // wrong logic
                log.log(Level.INFO, "will wrap unsafe exception from " + ctx.getMethod().toGenericString(), e);
                throw new UncaughtException(e);
            }
        }
    }

    /**
     * Tells whether the class, or a superclass that lets it be inherited, carries {@code @ApplicationException}.
     *
     * @param clazz the exception class
     * @param self true if {@code clazz} is the class of the thrown exception itself
     * @return true if the class counts as an application exception
     * @see ApplicationException
     */
    private static boolean isApplicationException(Class<?> clazz, boolean self) {
        // The walk stops at Exception, which ends it for any class caught here.
        if (Exception.class.equals(clazz)) {
            return false;
        }
        ApplicationException anot = clazz.getAnnotation(ApplicationException.class);
        if (anot != null) {
            // The first annotated class in the chain decides. On the thrown class itself the
            // annotation always counts; on a superclass it counts only when inherited is true.
            return self || anot.inherited();
        }
        return isApplicationException(clazz.getSuperclass(), false);
    }

    /**
     * Tells whether the intercepted method belongs to one of the remote interfaces of the target bean.
     * 
     * @param ctx the invocation context
     * @return true if the call is a remote bean call
     */
    private static boolean isRemoteBeanCall(InvocationContext ctx) {
        Class<?> c = ctx.getTarget().getClass();
        Remote remote = c.getAnnotation(Remote.class);

        if (remote == null) {
            return false;
        }

        Class<?>[] interfaces = remote.value();

        // @Remote without interfaces counts as a local call.
        if (interfaces == null || interfaces.length == 0) {
            return false;
        }

        Method m = ctx.getMethod();

        for (Class<?> i : interfaces) {
            if (methodOverridesFromClass(m, i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is true when m is declared by clazz itself. It is also true when clazz is a supertype
     * of m's declaring class and has a method with the same name, equal parameter types and a
     * return type assignable from m's.
     */
    private static boolean methodOverridesFromClass(Method m, Class<?> clazz) {

        Class<?> declaring = m.getDeclaringClass();
        if (declaring.equals(clazz)) {
            return true;
        }
        if (clazz.isAssignableFrom(declaring)) {
            for (Method other : clazz.getMethods()) {
                if (m.getName().equals(other.getName())
                        && other.getReturnType().isAssignableFrom(m.getReturnType())) {
                    Class<?>[] mParams = m.getParameterTypes();
                    Class<?>[] otherParams = other.getParameterTypes();
                    if (mParams.length == otherParams.length && Arrays.deepEquals(mParams, otherParams)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
