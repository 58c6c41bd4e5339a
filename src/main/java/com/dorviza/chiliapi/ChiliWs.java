/*
 * JAX-RPC service interface giving the endpoint address and ChiliWsApi port getters, one of which
 * takes a caller-chosen URL.
 */
package com.dorviza.chiliapi;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface ChiliWs extends Service {
    String getmainSoapAddress();
    ChiliWsApi getmainSoap() throws ServiceException;
    ChiliWsApi getmainSoap(URL portAddress) throws ServiceException;
}
