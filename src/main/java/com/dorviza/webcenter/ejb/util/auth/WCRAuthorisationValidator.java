/*
 * Decides, for each intercepted bean call, whether and how to check the caller and runs those
 * checks before letting the call through. The auth level and task-license level come from
 * annotations, with the method's annotations taking precedence over the class's. A per-thread
 * SessionCallTracker counts nested intercepted calls, so only the outermost call sets the request
 * URID, log level and session key. The entry and exit log lines come once per request. intercept
 * must uptick before it registers and must downtick in finally. The static helpers read the
 * tracker of the current thread.
 */
package com.dorviza.webcenter.ejb.util.auth;

import com.dorviza.wcr.urid.URID;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.interceptor.AroundInvoke;
import jakarta.interceptor.Interceptor;
import jakarta.interceptor.InvocationContext;

/**
 * Keeps no instance state: all per-call data lives in the static tracker, keyed by the calling
 * thread.
 */
@Interceptor
public class WCRAuthorisationValidator
{
   
   /**
    * One instance exists per thread while at least one intercepted call is running on it; the
    * cache's weak keys let the entry go when the Thread object is collected.
    */
   private static final class SessionCallTracker
   {
      /**
       * The cached tracker used to identify a request across substacks
       */
      static final Cache<Thread, SessionCallTracker> trackMap = CacheBuilder.newBuilder().weakKeys().build();
      
      /**
       * Creates the tracker on the first entry of a thread and raises its nesting count; the
       * loader only calls a constructor, so the ExecutionException branch is not expected.
       */
      static void uptick()
      {
         try
         {
            trackMap.get(Thread.currentThread(), new Callable<SessionCallTracker>()
            {
               @Override
               public SessionCallTracker call() throws Exception
               {
                  return new SessionCallTracker();
               }
            }).ticker.incrementAndGet();
         }
         catch (ExecutionException e)
         {
            log.log(Level.SEVERE, "shouldn't occur", e);
            throw new RuntimeException(e);
         }
      }
      
      /**
       * Lowers the count; at zero the outermost call has finished, so it logs the exit at the
       * registered level and drops the entry so that the next request starts fresh. For example,
       * an outer call and one nested call go 1, 2, 1, 0, and only the last step logs and
       * invalidates.
       */
      static void downtick()
      {
         final SessionCallTracker tracker = trackMap.getIfPresent(Thread.currentThread());
         if (tracker != null)
         {
            if (tracker.ticker.decrementAndGet() == 0)
            {
               if (tracker.urid != null)
               {
                  log.log(tracker.trackLogLevel, "Exit URI: {0}", new Object[] {tracker.urid.getUri()});
               }
               trackMap.invalidate(Thread.currentThread());
            }
         }
         else
         {
            // Reached only when downtick has no matching uptick on this thread.
            log.severe("tried to untick when no tracker registered");
         }
      }
      
      /**
       * Falls back from the tracker's URID to the current URID from UridUtil, and then to "?".
       */
      static String getFragment()
      {
         final SessionCallTracker tracker = trackMap.getIfPresent(Thread.currentThread());
         if (tracker != null && tracker.urid != null)
         {
            return tracker.urid.getFragment();
         }
         else
         {
            final URID urid = UridUtil.getUrid();
            if (urid != null)
            {
               return urid.getFragment();
            }
            else
            {
               return Q_MARK;
            }
         }
      }
      
      /**
       * Only the first registration per tracker takes effect, so nested calls keep the outer
       * call's URID and log level. If uptick has not run first, nothing is stored.
       */
      static void register(final URID urid, final Level level)
      {
         final SessionCallTracker tracker = trackMap.getIfPresent(Thread.currentThread());
         if (tracker != null)
         {
            if (tracker.urid == null)
            {
               tracker.urid = urid;
               tracker.trackLogLevel = level;
               log.log(tracker.trackLogLevel, "Request URI: {0}", new Object[] {urid.getUri()});
            }
         }
         else
         {
            log.severe("failed to set fragment, no tracker available: " + urid);
         }
      }
      
      /**
       * The fragment identifier
       */
      URID urid = null;

      /**
       * The session key the outermost checked call was made with
       */
      String identity = null;
      
      /**
       * The ticker used to count nested calls on the same thread
       */
      final AtomicLong ticker = new AtomicLong();
      
      /**
       * The enter/exit log level
       */
      Level trackLogLevel = Level.INFO;
   }
   private static final Logger log = LogMgr.getLogger(WCRAuthorisationValidator.class);
   
   private static final String Q_MARK = "?";
   
   public static String getRegisteredAuthFragment()
   {
      return SessionCallTracker.getFragment();
   }
   
   /**
    * True for the session that the current call was made with.
    */
   public static final Predicate<AccessControlObject> IS_CURRENT_SESSION = aco -> {
      // False outside an intercepted call, and also while no checked call has set an identity.
      final SessionCallTracker tracker = SessionCallTracker.trackMap.getIfPresent(Thread.currentThread());
      return tracker != null && tracker.identity != null && tracker.identity.equals(aco.getEncryptedValue());
   };

   public static void registerUrid(final URID urid, final Level level)
   {
      SessionCallTracker.register(urid, level);
   }

   private static enum AuthLevel
   {
      ADMIN,
      USER,
      ANON;
   }
   
   private static enum TaskLicenseLevel
   {
      BASIC_TASK,
      ADVANCED_TASK,
      NO_TASK_LICENSE_CHECK;
   }
   
   /**
    * An unannotated method on an unannotated class runs anonymously, without a license check.
    */
   private final static AuthLevel AUTH_DEFAULT = AuthLevel.ANON;
   private final static TaskLicenseLevel TASK_LIC_DEFAULT = TaskLicenseLevel.NO_TASK_LICENSE_CHECK;

   @AroundInvoke
   public Object intercept(InvocationContext context) throws Exception
   {
      final Method method = context.getMethod();
      final Class<?> targetClass = context.getTarget().getClass();
      
      final AuthLevel authLevel;
      // The checks run in this order, and the first hit wins: anonymous, user, admin on the
      // method, then the same three on the class. A method marked WCRAdmin on a WCRUser class is
      // ADMIN, and a method carrying both WCRAnonymous and WCRAdmin is ANON. Class lookups also
      // see superclass annotations through @Inherited; method lookups do not look at overridden
      // methods.
      if (method.getAnnotation(WCRAnonymous.class) != null)
      {
         authLevel = AuthLevel.ANON;
      }
      else if (method.getAnnotation(WCRUser.class) != null)
      {
         authLevel = AuthLevel.USER;
      }
      else if (method.getAnnotation(WCRAdmin.class) != null)
      {
         authLevel = AuthLevel.ADMIN;
      }
      else if (targetClass.getAnnotation(WCRAnonymous.class) != null)
      {
         authLevel = AuthLevel.ANON;
      }
      else if (targetClass.getAnnotation(WCRUser.class) != null)
      {
         authLevel = AuthLevel.USER;
      }
      else if (targetClass.getAnnotation(WCRAdmin.class) != null)
      {
         authLevel = AuthLevel.ADMIN;
      }
      else
      {
         authLevel = AUTH_DEFAULT;
      }
      
      // Uses the same precedence as the auth level: advanced, basic, then no-check, method before
      // class.
      final TaskLicenseLevel taskLicenseLevel;
      if (method.getAnnotation(WCRAdvTaskLic.class) != null)
      {
         taskLicenseLevel = TaskLicenseLevel.ADVANCED_TASK;
      }
      else if (method.getAnnotation(WCRBasicTaskLic.class) != null)
      {
         taskLicenseLevel = TaskLicenseLevel.BASIC_TASK;
      }
      else if (method.getAnnotation(WCRNoTaskLicCheck.class) != null)
      {
         taskLicenseLevel = TaskLicenseLevel.NO_TASK_LICENSE_CHECK;
      }
      else if (targetClass.getAnnotation(WCRAdvTaskLic.class) != null)
      {
         taskLicenseLevel = TaskLicenseLevel.ADVANCED_TASK;
      }
      else if (targetClass.getAnnotation(WCRBasicTaskLic.class) != null)
      {
         taskLicenseLevel = TaskLicenseLevel.BASIC_TASK;
      }
      else if (targetClass.getAnnotation(WCRNoTaskLicCheck.class) != null)
      {
         taskLicenseLevel = TaskLicenseLevel.NO_TASK_LICENSE_CHECK;
      }
      else
      {
         taskLicenseLevel = TASK_LIC_DEFAULT;
      }
      
      // Must come before register so that register finds a tracker. The finally below keeps the
      // count balanced even when a check or the call throws.
      SessionCallTracker.uptick();
      try
      {
         // An unparsable TrackLog value is logged and leaves INFO in place; Level.parse accepts
         // level names such as "FINE" or integer strings.
         Level trackLoglevel = Level.INFO;
         
         TrackLog trackLog = method.getAnnotation(TrackLog.class);
         if (trackLog == null)
         {
            trackLog = targetClass.getAnnotation(TrackLog.class);
         }
         
         if (trackLog != null)
         {
            try
            {
               trackLoglevel = Level.parse(trackLog.value());
            }
            catch (IllegalArgumentException e)
            {
               log.log(Level.SEVERE, "Illegal track log level defined", e);
            }
         }
         
         // Without a request URID, a synthetic one such as "bean:com.x.Foo.bar" names the call; it
         // only sticks if this is the outermost call.
         final URID urid = UridUtil.getUrid();
         if (urid != null)
         {
            SessionCallTracker.register(urid, trackLoglevel);
         }
         else
         {
            SessionCallTracker.register(new URID(null, "bean:" + targetClass.getName() + "." + method.getName()), trackLoglevel);
         }
         
         // The session key comes from the first argument when there is no URID; that argument must
         // then be a String, or the call fails with INVALIDPARAMETER. With a URID, the key is the
         // URID's encrypted UUID as text, or null.
         if (authLevel != AuthLevel.ANON)
         {
            String encryptedID;
            if (urid == null)
            {
               Object[] params = context.getParameters();
               
               if ((params.length < 1) || (!(params[0] instanceof String)))
               {
                  throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "First parameter is required to be identity.");
               }
               encryptedID = (String)params[0];
            }
            else
            {
               final UUID uuid = urid.getEncryptedID();
               if (uuid == null)
               {
                  encryptedID = null;
               }
               else
               {
                  encryptedID = uuid.toString();
               }
            }
            
            // Only the first checked call stores its key. An anonymous outer call therefore leaves
            // the identity to the first nested call that checks one.
            final SessionCallTracker tracker = SessionCallTracker.trackMap.getIfPresent(Thread.currentThread());
            if (tracker != null && tracker.identity == null)
            {
               tracker.identity = encryptedID;
            }
            // The key is recorded before validation runs, so IS_CURRENT_SESSION sees it even
            // inside the validation.
            if (authLevel == AuthLevel.ADMIN)
            {
               EjbSetup.validateAdministrator(encryptedID);
            }
            else
            {
               EjbSetup.validateUser(encryptedID);
            }
         }
      
      
         // Runs independently of the auth level, so anonymous calls can still require a license;
         // the flag is true only for BASIC_TASK.
         if (taskLicenseLevel != TaskLicenseLevel.NO_TASK_LICENSE_CHECK)
         {
            boolean basicLicense = taskLicenseLevel == TaskLicenseLevel.BASIC_TASK;
            EjbSetup.validateTaskLicense(basicLicense);
         }
      
         // The bean method runs only after every check above has returned normally.
         return context.proceed();
      }
      finally
      {
         SessionCallTracker.downtick();
      }
   }   
}
