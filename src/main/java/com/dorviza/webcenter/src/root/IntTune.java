/*
 * Loads two native wrapper libraries from the class path once, when the class is initialised, then
 * creates a single shared instance whose constructor starts the native layer through initIntTune.
 * The licence checks are native methods taking bit positions, flags or counts and returning
 * integer codes. If the libraries fail to load, class initialisation fails; if native
 * initialisation fails, the error text from getSecKeyErr is logged and the instance is still
 * created.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.inttune.LicenseCache;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.productinfo.WCRNativeUtils;
import com.dorviza.webcenter.util.NativeLibUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntTune {
    private static final Logger logger = LogMgr.getLogger(IntTune.class);

    static {
        try {
            File lib = WCRNativeUtils.RUNTIME_NATIVE_DIR;
            NativeLibUtil.loadFromClassPath(LicenseCache.class, "com/dorviza/webcenter/inttune/", "inttunewrapper.dll", lib, true);
            NativeLibUtil.loadFromClassPath(LicenseCache.class, "com/dorviza/webcenter/inttune/", "inttunewrapper_libFNP.dll", lib, true);
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, null, "<static_init>", "IntTune failed to load", ex);
            // Checked exceptions are wrapped because a static initialiser cannot throw them;
            // errors such as a failed library link are rethrown as they are in the next branch.
            throw new RuntimeException("failed to load native code", ex);
        } catch (Throwable t) {
            logger.logp(Level.SEVERE, null, "<static_init>", "IntTune failed to load", t);
            throw t;
        }
    }

    /**
     * Declared after the static block, so the libraries are loaded before this constructor calls
     * native code.
     */
    public static final IntTune instance = new IntTune();

    private native int initIntTune();
    private native String getSecKeyErr(int err);
    public native int userCheck(int bit_pos_in);
    public native int powerBaseCheck(int bit_pos_in);
    public native int editorCheck(int licfile_flag);
    public native int pkgContentMgmtCheck(int bit_pos_in);
    public native int countedAdminPMCheck(int count);
    public native int countedRegularCheck(int count);
    public native int countedSDKCheck(int count);
    public native int countedCreatorCheck(int count);
    public native int countedSCMEditorCheck(int licfile_flag);
    public native int countedSCMReviewerCheck(int licfile_flag);
    public native int countedConcurrentSCMEditorCheck(int licfile_flag);
    public native int countedConcurrentSCMReviewerCheck(int licfile_flag);
    public native int checkOptBit(int bit_pos_in, int licfile_flag);
    public native int shutdownIntTune();

    private IntTune() {
        int errCode = initIntTune();
        // A non-zero code is only logged; callers get the instance either way and learn of
        // problems from the results of later checks.
        if(errCode != 0) {
            logger.log(Level.SEVERE, "FlexLib intialization error: " + getSecKeyErr(errCode));
        }
    }
}
