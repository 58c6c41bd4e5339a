package com.dorviza.webcenter.ejb.util.sql;

import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

/**
 * Functional interface to allow SubTransaction management.
 * @see SubTransaction
 */
public interface WTCode<T>
{
   T exec(SubTransaction subTransction) throws SQLException, WebCenterRemoteException;
}
