/*
 * Adapts workflow token payloads of type "wctask" to WFEngineTokenData for the workflow engine: it
 * unwraps raw token data (a single WFEngineTokenData, or a Vector that is merged), writes it into
 * report XML, splits it into one token per file and rebuilds it from report XML. Copies of token
 * data can also be kept in an external store as human-readable serialized strings keyed by token
 * ID. Report writing for updating nodes prefers that stored copy. Marked tokens of a workflow are
 * gathered through an inner Observer and merged into one result. Providers and task executers all
 * come from the WFEngineBean, which is looked up once and cached.
 */
package com.dorviza.webcenter.wfe.submitter;

import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.wfe.ExtTokenDataPersistencyProvider;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_IPersistencyProvider;
import com.dorviza.wf.eng.WF_ITokenDataHandler;
import com.dorviza.wf.eng.WF_TWFToken;
import com.dorviza.wf.eng.WF_TWFTokenData;
import com.dorviza.wf.eng.WF_TWFTokenWrapper;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles data associated with a workflow token in a workflow execution. Used
 * by Workflow engine to load/save token data.
 */
public class WFEngineTokenDataHandler extends WF_ITokenDataHandler {

  private static Logger sLogger = LogMgr.getLogger(WFEngineTokenDataHandler.class);

  /**
   * Cached engine bean, filled on first use by getWFEngineBean; read it only through that method.
   */
  private WFEngineBean wfEngineBean;

  @Override
  public String getTokenDataType() {
    return "wctask";
  }


  @Override
  public boolean InsertReportEntry(final Element elmnt, final WF_TWFToken wftwft)
  {
      // For a token waiting in an input place whose node's executer updates token data, the
      // persisted copy may be newer than the token's own data, so it is tried first.
      if (wftwft.isInInputPlace()) {
      WFEngineTokenData tokenData = null;
      String nodeType = wftwft.getPCEType();
      if (isUpdatingTokenDataNode(nodeType)) {
        try {
          tokenData = this.readPersistedTokenData(wftwft.getID());
          if (tokenData != null) {
            tokenData.toXML(elmnt);
          }
        } catch (Exception e) {
          sLogger.log(Level.WARNING, "Exception while reading token data from DB:" + e.getMessage());
        }
      }
      // Reached when the node does not update token data, nothing was stored, or the read failed.
      if (tokenData == null) {
        final WF_TWFTokenData data = wftwft.getData();
        if (data != null) {
          tokenData = this.ReadTokenData(wftwft);
          tokenData.toXML(elmnt);
        } else {
          elmnt.setAttribute("ERROR", "TOKENDATA IS NULL");
        }
      }
    } else {
      final WFEngineTokenData tokenData = this.ReadTokenData(wftwft);
      if (tokenData != null) {
        tokenData.toXML(elmnt);
      } else {
        elmnt.setAttribute("ERROR", "TOKENDATA IS NULL");
      }
    }
    // Set for every token, whatever the branch, and the method always reports success.
    elmnt.setAttribute("processed", wftwft.isProcessed() ? "1" : "0");
    return true;
  }

  /**
   * Checks if node decides if token data needs to be updated.
   *
   * @param nodeType
   *            nodeType
   * @return true if node can update token data
   */
  private boolean isUpdatingTokenDataNode(String nodeType) {
    WFEngineBean wfEngineBean = this.getWFEngineBean();
    // A node type with no registered executer counts as not updating, so such tokens are reported
    // from their in-memory data.
    WFEngineAbstractTaskExecuter executer = wfEngineBean.getTaskExecuter(nodeType);
    if (executer != null) {
      return executer.isUpdatingTokenData();
    }
    return false;
  }

  private ExtTokenDataPersistencyProvider getExtTokenDataPersistencyProvider() {
    return this.getWFEngineBean().getExtTokenDataPersistencyProvider();
  }

  private WF_IPersistencyProvider getTokenPersistencyProvider() {
    return this.getWFEngineBean().getTokenPersistencyProvider();
  }

  private WFEngineBean getWFEngineBean() {
    // Looked up at most once per handler instance while the lookup returns non-null; later calls
    // reuse the field.
    if (wfEngineBean == null) {
      wfEngineBean = LocalBeanFinder.find(WFEngineBean.class);
    }
    return wfEngineBean;
  }

  @Override
  public Object ParseReportTokenData(final Element elmnt) {
    // getElementsByTagName searches all descendants in document order, so the first "tokendata"
    // element at any depth is used.
    final NodeList nl = elmnt.getElementsByTagName("tokendata");
    if (nl != null && nl.getLength() > 0) {
      final Element tokenData = (Element) nl.item(0);
      return new WFEngineTokenData(tokenData);
    } else {
      // Without a "tokendata" element an empty token data object is returned rather than null.
      return new WFEngineTokenData();
    }
  }

  @Override
  public Object[] Split(final WF_TWFTokenData w) {
    WFEngineTokenData data = ReadTokenData(w);
    Vector<String> files = data.getFiles();
    WFEngineTokenData[] retval;
    // With no files the result is a one-element array holding the unwrapped data object itself,
    // not a copy.
    if (files.size() == 0) {
      retval = new WFEngineTokenData[1];
      retval[0] = data;
    } else {
      retval = new WFEngineTokenData[files.size()];
      // Example: files [f1, f2] with names [n1, n2] give two tokens, the first holding only (f1,
      // n1) and the second only (f2, n2); file IDs and names are paired by index.
      for (int i = 0; i < files.size(); i++) {
        // copy other attributes than files
        WFEngineTokenData d = new WFEngineTokenData(data, true);
        d.addFile(files.get(i), data.getFileNames().get(i));
        retval[i] = d;
      }
    }
    return retval;
  }

  // gets WFEngineTokenData from token
  public WFEngineTokenData ReadTokenData(final WF_TWFToken token) {
    if (token.getData() == null) {
      return null;
    }
    return ReadTokenData(((token.getData())));
  }

  // gets WFEngineTokenData from token data
  private WFEngineTokenData ReadTokenData(final WF_TWFTokenData tokendata) {
    final Object data = tokendata.getData();
    // A WFEngineTokenData payload is returned as the same instance, so changes to the result
    // change the token's data.
    if (data instanceof WFEngineTokenData) {
      return (WFEngineTokenData) data;
    } else if (data instanceof Vector) {
      // A Vector payload comes from joined tokens and is merged into one result; any other payload
      // type yields null.
      return MergeTokenData((Vector) data);
    } else {
      return null;
    }
  }

  /**
   * Reads persisted token data from the DB
   * 
   * @param tokenID
   *            token ID of token.
   * @return persisted token data.
   * @throws Exception
   */
  public WFEngineTokenData readPersistedTokenData(String tokenID) throws Exception {
    WFEngineTokenData tokenData = null;
    ExtTokenDataPersistencyProvider extTokenPersistencyProvider = getExtTokenDataPersistencyProvider();
    if (extTokenPersistencyProvider == null) {
      sLogger.log(Level.WARNING, "ExtTokenDataPersistencyProvider is not available. Could not read persisted token data.");
      return null;
    }
    // The stored string is looked up by token ID alone and turned back into an object by
    // humanReadableStringAsObject; a stored object of another type makes the cast throw.
    String tokenString = extTokenPersistencyProvider.FetchExtTokenData(tokenID, null);
    if (tokenString != null) {
      tokenData = (WFEngineTokenData) humanReadableStringAsObject(tokenString);
    }
    return tokenData;
  }

  /**
   * Make a persistent copy of the token data for this WF execution token. These
   * data can be used by the WF token data handler and e.g. updated by the
   * worker node task executer.
   * 
   * @param token
   *            token of which data must be made persistent.
   * @param iData
   *            iData
   */
  public void persistTokendata(final WF_TWFToken token, final WFEngineTokenData iData) throws Exception {
    ExtTokenDataPersistencyProvider extTokenDataPersistencyProvider = getExtTokenDataPersistencyProvider();
    if (extTokenDataPersistencyProvider == null) {
      sLogger.log(Level.WARNING, "ExtTokenDataPersistencyProvider is not available. Could not persist token data.");
      return;
    }
    String dataChars = this.objectAsHumanReadableString(iData);
    // Stored under both workflow ID and token ID, while updateTokendata and readPersistedTokenData
    // address the entry by token ID only.
    extTokenDataPersistencyProvider.InsertExtTokenData(token.getWFID(), token.getID(), null, dataChars);

  }

  /**
   * Updates the copy of the token data for this WF execution token.
   * 
   * @param token
   *            token for which data must be updated.
   * @param iData
   *            iData
   */
  public void updateTokendata(final WF_TWFToken token, final WFEngineTokenData iData) throws Exception {
    ExtTokenDataPersistencyProvider extTokenDataPersistencyProvider = getExtTokenDataPersistencyProvider();
    if (extTokenDataPersistencyProvider == null) {
      sLogger.log(Level.WARNING, "ExtTokenDataPersistencyProvider is not available. Could not persist token data.");
      return;
    }
    String dataChars = this.objectAsHumanReadableString(iData);
    // Replaces the string stored for this token ID with a fresh serialization of iData.
    extTokenDataPersistencyProvider.UpdateExtTokenData(token.getID(), dataChars);

  }

  /**
   * Inverse of objectAsHumanReadableString: reads one object back from the text that method
   * produced.
   */
  private Object humanReadableStringAsObject(String s) throws Exception {
    StringReader StrIn;
    BG_THumanReadableInputStream bgIn;
    Object retval = null;
    StrIn = new StringReader(s);
    bgIn = new BG_THumanReadableInputStream(StrIn);
    retval = bgIn.ReadObject();
    return retval;
  }

  private String objectAsHumanReadableString(Object obj) throws Exception {
    String retval = null;
    CharArrayWriter BGBuf = new CharArrayWriter(8192);
    BG_THumanReadableOutputStream BGOut;
    BGOut = new BG_THumanReadableOutputStream(new PrintWriter(BGBuf));
    // Indentation is turned off so the stored string stays compact.
    BGOut.SetIndentEnabled(false);
    synchronized (BGOut) {
      // The buffer is emptied before writing so the result holds exactly the one serialized
      // object.
      BGBuf.reset();
      BGOut.WriteObject(obj);
      retval = BGBuf.toString();
    }
    return retval;
  }

  public WFEngineTokenData MergeTokenData(final Vector tokenList) {
    WFEngineTokenData newdata;
    // A single entry is returned without copying; a WFEngineTokenData entry is the very same
    // instance.
    if (tokenList.size() == 1) {
      if (tokenList.get(0) instanceof WF_TWFTokenData) {
        newdata = ReadTokenData((WF_TWFTokenData) tokenList.get(0));
      } else {
        newdata = (WFEngineTokenData) tokenList.get(0);
      }
    } else {
      // An empty Vector skips the loop and yields a fresh empty token data object.
      newdata = new WFEngineTokenData();
      for (int i = 0; i < tokenList.size(); i++) {
        final Object data = tokenList.get(i);
        WFEngineTokenData tokenD;
        if (data instanceof WF_TWFTokenData) {
          tokenD = this.ReadTokenData((WF_TWFTokenData) tokenList.get(i));
        } else {
          tokenD = (WFEngineTokenData)data;
        }
        // Each entry overwrites the task ID, so the last entry's task ID wins.
        newdata.setTaskID(tokenD.getTaskID());

        final Vector<String> fileIDs = tokenD.getFiles();
        for (int j = 0; j < fileIDs.size(); j++) {
          String fileid = tokenD.getFiles().get(j);
          // Files are joined by ID with the first name seen kept, in order of first appearance.
          // Example: A has f1, f2 and task t1, B has f2, f3 and task t2; the merge holds f1, f2,
          // f3 and task t2.
          if (!newdata.getFiles().contains(fileid)) {
            String filename = tokenD.getFileNames().get(j);
            newdata.addFile(fileid, filename);
          }
        }
      }
    }
    return newdata;
  }


  public Object CloneTokenData(final WF_TWFToken token) {
    // Builds a new object from the unwrapped data with the copy constructor, so changes to the
    // clone leave the token's data alone.
    return new WFEngineTokenData(this.ReadTokenData(token));
  }

  public WFEngineTokenData getMarkedTokens(final String wfId, final String mark) throws Exception {

    TokenWrapperObserver obs = new TokenWrapperObserver();
    WF_IPersistencyProvider persistencyProvider =  getTokenPersistencyProvider();
    if (null != persistencyProvider) {
      // The observer collects the token wrappers passed to it by this iteration; if no provider is
      // available nothing is collected and an empty merge result is returned.
      persistencyProvider.IterateMarkedTokens(obs, wfId, mark);
    }
    return MergeTokenData(obs.getTokenDatas());
  }

  /**
   * Gathers the token data of each wrapper passed to update into tokenDatas, in the order
   * received.
   */
  private class TokenWrapperObserver implements Observer {

    private Vector<WFEngineTokenData> tokenDatas = new Vector<WFEngineTokenData>();

    @Override
    public void update(final Observable src, final Object o) {
      // Notifications that are not token wrappers are ignored.
      if (o != null && o instanceof WF_TWFTokenWrapper) {
        WF_TWFTokenWrapper wrapper = (WF_TWFTokenWrapper) o;
        try {
          // The wrapper's data string deserializes to a WF_TWFTokenData, which is then unwrapped
          // like a live token's data.
          WF_TWFTokenData data =
              (WF_TWFTokenData) WFEngineTokenDataHandler.this.humanReadableStringAsObject(wrapper.getDataChars());
          WFEngineTokenData tokenData = WFEngineTokenDataHandler.this.ReadTokenData(data);
          tokenDatas.add(tokenData);
        } catch (Exception e) {
          // A token that cannot be read is logged and left out, so the merge covers only the
          // readable tokens.
          sLogger.log(Level.WARNING, "Failed to get WF token data for marked token.", e);
        }
      }
    }

    public Vector<WFEngineTokenData> getTokenDatas() {
      return tokenDatas;
    }

  }
}
