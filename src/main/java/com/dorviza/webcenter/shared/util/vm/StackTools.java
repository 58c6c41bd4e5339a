/*
 * Reads, filters, prints and trims the stack trace of a Throwable. getIterable wraps getIterator,
 * so each for-each pass gets a new cursor over the frames. The findFirstStackTraceElement
 * overloads funnel into the ElementFilter version, which walks that iterable. trimStack uses the
 * same iterator to keep only the leading frames.
 */
package com.dorviza.webcenter.shared.util.vm;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;

final public class StackTools
{
   /**
    * Read once when the class loads; a missing or unparsable "esko.wcr.stacktrim" system property
    * gives 5 frames.
    */
   private static final int STACK_TRIM_SIZE = Integer.getInteger("esko.wcr.stacktrim", 5);

   /**
    * Reads the frames of the throwable's stack trace. The depth is fixed when the iterator is
    * created.
    */
   public static Iterator<StackTraceElement> getIterator(final Throwable stackHelper)
   {
      return new Iterator<StackTraceElement>()
      {
         // Field initialisers run when the iterator is built, so the frames are fetched once then,
         // and later changes to the throwable's trace are not seen.
         final StackTraceElement[] trace = stackHelper.getStackTrace();
         final int depth = trace.length;
         private int i = 0;

         @Override
         public void remove()
         {
            throw new UnsupportedOperationException("cannot remove stacktrace elements!!!");
         }

         @Override
         public StackTraceElement next()
         {
            return trace[i++];
         }

         @Override
         public boolean hasNext()
         {
            return i < depth;
         }
      };
   }

   public static Iterable<StackTraceElement> getIterable(final Throwable stackHelper)
   {
      return new Iterable<StackTraceElement>()
      {
         @Override
         public Iterator<StackTraceElement> iterator()
         {
            return getIterator(stackHelper);
         }
      };
   }

   public static StackTraceElement findFirstStackTraceElement(final Throwable stackHelper)
   {
      return findFirstStackTraceElement(stackHelper, (ElementFilter) null);
   }

   /**
    * Only frames whose class name equals notInClass's name exactly are skipped, so frames of its
    * nested or anonymous classes (names with "$") still qualify.
    */
   public static StackTraceElement findFirstStackTraceElement(final Throwable stackHelper, final Class<?> notInClass)
   {
      return findFirstStackTraceElement(stackHelper, new ElementFilter()
      {
         final String className = notInClass.getName();

         @Override
         public boolean qualifies(final StackTraceElement element)
         {
            return !element.getClassName().equals(className);
         }
      });
   }

   /**
    * A null filter accepts the first frame; an empty trace or no qualifying frame returns null.
    */
   public static StackTraceElement findFirstStackTraceElement(final Throwable stackHelper, final ElementFilter filter)
   {
      for (StackTraceElement elem : getIterable(stackHelper)) {
         if (filter != null && !filter.qualifies(elem)) {
            continue;
         }
         return elem;
      }
      return null;
   }

   public static String throwableStackToString(final Throwable t)
   {
      final StringWriter sw = new StringWriter();
      final PrintWriter pw = new PrintWriter(sw);
      t.printStackTrace(pw);

      return sw.toString();
   }

   public interface ElementFilter
   {
      boolean qualifies(StackTraceElement element);
   }

   /**
    * Keeps the top STACK_TRIM_SIZE frames in place and returns the same throwable so it can be
    * thrown inline.
    */
   public static final <T extends Throwable> T trimStack(final T t)
   {
      Iterator<StackTraceElement> iter = StackTools.getIterator(t);
      StackTraceElement[] trace = new StackTraceElement[STACK_TRIM_SIZE];
      int i;
      for (i = 0; i < trace.length && iter.hasNext(); ++i)
      {
         trace[i] = iter.next();
      }
      // With the limit at 5, a 3-frame trace stops at i=3 and is cut to 3 elements, while a
      // 12-frame trace fills the array and uses it as is.
      t.setStackTrace(i == trace.length ? trace : Arrays.copyOf(trace, Math.min(i, trace.length)));
      return t;
   }

}
