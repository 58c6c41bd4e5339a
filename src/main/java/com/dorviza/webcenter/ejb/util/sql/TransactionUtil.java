package com.dorviza.webcenter.ejb.util.sql;

import com.dorviza.webcenter.src.util.sql.Connection;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SubTransaction management with built-in logging and exception promotion.
 * @see SubTransaction
 */
public final class TransactionUtil
{

   public static <T> T withTransaction(final Logger log, final Connection connection, final WTCode<T> code) throws SQLException, WebCenterRemoteException
   {
      if ((log == null) || (connection == null) || (code == null))
      {
         throw new IllegalArgumentException("Non of the arugments can be null");
      }

      @SuppressWarnings("resource")
      final SubTransaction subTransaction = SubTransaction.getSubTransaction(connection);
      T out = null;
      boolean throwing = false;
      try
      {
         out = code.exec(subTransaction);
         subTransaction.commit();
      }
      catch (SQLException e)
      {
         throwing = true;
         log.log(Level.SEVERE, "SQLException in transaction", e);
         try
         {
            subTransaction.rollback();
         }
         catch (Exception e1)
         {
            log.log(Level.SEVERE, "Exception when rolling back", e1);
         }
         throw e;
      }
      catch (WebCenterRemoteException e)
      {
         throwing = true;
         log.log(Level.SEVERE, "WebCenterRemoteException in transaction", e);
         try
         {
            subTransaction.rollback();
         }
         catch (Exception e1)
         {
            log.log(Level.SEVERE, "Exception when rolling back", e1);
         }
         throw e;
      }
      catch (RuntimeException e)
      {
         throwing = true;
         log.log(Level.SEVERE, "RuntimeException in transaction", e);
         try
         {
            subTransaction.rollback();
         }
         catch (Exception e1)
         {
            log.log(Level.SEVERE, "Exception when rolling back", e1);
         }
         throw e;
      }
      finally
      {
         try
         {
            subTransaction.close();
         }
         catch (SQLException e1)
         {
            log.log(Level.SEVERE, "Exception when closing transaction", e1);
            if (!throwing)
            {
               throw e1;
            }
         }
         catch (RuntimeException e1)
         {
            log.log(Level.SEVERE, "RuntimeException when closing transaction", e1);
            if (!throwing)
            {
               throw e1;
            }
         }
      }

      return out;
   }

   /**
    * withTransaction for callers that declare no SQLException: it leaves as a
    * WebCenterRemoteException.
    */
   public static <T> T withTransactionWrap(final Logger log, final Connection connection, final WTCode<T> code) throws WebCenterRemoteException
   {
      try
      {
         return withTransaction(log, connection, code);
      }
      catch (SQLException e)
      {
         throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
      }
   }

   /**
    * A transaction around work that keeps its own changes: it groups the events the work raises,
    * which fire once when the work is done. Failures leave as in withTransactionWrap.
    */
   public static <T> T withEventOnlyTransaction(final Logger log, final Connection connection, final WTCode<T> code) throws WebCenterRemoteException
   {
      return withTransactionWrap(log, connection, code);
   }

   /**
    * Work for {@link #with(Logger, Connection)}: it may throw any exception.
    */
   public interface TransactionCode<T>
   {
      T exec(SubTransaction subTransction) throws Exception;
   }

   /**
    * The logger and connection of a transaction, for running work through exec.
    */
   public static final class Transaction
   {
      private final Logger log;
      private final Connection connection;

      private Transaction(final Logger log, final Connection connection)
      {
         this.log = log;
         this.connection = connection;
      }

      /**
       * Runs the work as in withTransactionWrap; a checked exception other than SQLException rolls
       * back and leaves as a WebCenterRemoteException.
       */
      public <T> T exec(final TransactionCode<T> code) throws WebCenterRemoteException
      {
         return withTransactionWrap(log, connection, t -> {
            try
            {
               return code.exec(t);
            }
            catch (SQLException | RuntimeException e)
            {
               throw e;
            }
            catch (Exception e)
            {
               throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
         });
      }
   }

   public static Transaction with(final Logger log, final Connection connection)
   {
      return new Transaction(log, connection);
   }

   private TransactionUtil()
   {
      // not instantiable
   }

}
