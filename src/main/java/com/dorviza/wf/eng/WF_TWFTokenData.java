package com.dorviza.wf.eng;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IHumanReadable;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

/**
 * The data a token carries: the type of its handler and the data itself (the handler's object,
 * or a Vector of them where a join merged tokens).
 */
public class WF_TWFTokenData implements BG_IHumanReadable {
    private String iType;
    private Object iData;

    public WF_TWFTokenData() {
    }

    public WF_TWFTokenData(String type, Object data) {
        iType = type;
        iData = data;
    }

    public String getType() {
        return iType;
    }

    public Object getData() {
        return iData;
    }

    @Override
    public void BG_WriteTo(PrintWriter s) throws IOException {
        BG_THumanReadableOutputStream out = new BG_THumanReadableOutputStream(s);
        out.WriteObject(iType);
        s.print(' ');
        out.WriteObject(iData);
    }

    @Override
    public void BG_ReadFrom(StreamTokenizer s) throws IOException, BG_EHRSyntaxError {
        BG_THumanReadableInputStream in = new BG_THumanReadableInputStream(s);
        iType = (String) in.ReadObject();
        iData = in.ReadObject();
    }
}
