/*
 * Declares JNI entry points into the native library entSsmdll, which is loaded when the class is
 * initialized. Each method is native: its behavior lives in that library, and the Java class adds
 * no logic or state. Most calls take an int channel index first and return an int status or count
 * from the native side. A few act on two channels at once (entSsmTalkWith, entSsmStopTalkWith) or
 * take no channel at all (entSsmGetMaxCh, entSsmCloseCti, entSsmFaxSetMaxSpeed).
 */
package common.fax;

public class entSsmdll {
    public native int entSsmStartCti(String LocalIP, String FirmwarePath);

    public native void entSsmGetLastErrMsg(String strError);

    public native int entSsmGetMaxCh();

    public native int entSsmGetChType(int channel);

    public native int entSsmEnableCh(int enable);

    public native int entSsmCheckPlay(int channel);

    public native int entSsmGetAutoCallDirection(int Direction, int Flag);

    public native int entSsmLoadIndexData(int channel, String filename,
                                          int startindex, String indexinfo, int startpos, int endpos);

    public native int entSsmCloseCti();

    public native int entSsmGetChState(int channel);

    public native int entSsmPickup(int channel);

    public native int entSsmRecToFile(int channel, String filename,
                                      int nRecMaxTime, int nMinPlayInterval, int nEndinDtmf,
                                      int nDelMinInterval, int startflag);

    public native int entSsmAutoDial(int channel, String num);

    public native int entSsmGetCallerId(int channel, String CallerId);

    public native int entSsmTalkWith(int chTemp, int chfax);

    public native int entSsmSetDtmfStopPlay(int ch, boolean enable);

    public native int entSsmPlayIndexString(int channel, String pMsg);

    public native int entSsmClearRxDtmfBuf(int channel);

    public native int entSsmGet1stDtmfClr(int channel, String dtmf);

    public native int entSsmStopPlayIndex(int channel);

    public native int entSsmChkAutoDial(int channel);

    public native int entSsmGetToneAnalyzeResult(int channel);

    public native int entSsmStopTalkWith(int chTemp, int chfax);

    public native int entSsmHangup(int channel);

    public native int entSsmStopRecToFile(int channel);

    public native int entSsmFaxSetSendMode(int channel, int mode);

    public native int entSsmFaxStartSendEx(int channel, String filename,
                                           int startpage, int endpage);

    public native int entSsmFaxStartSend(int channel, String filename);

    public native int entSsmFaxStartReceive(int channel, String filename);

    public native int entSsmFaxGetPages(int channel);

    public native int entSsmFaxGetID(int channel, String szFaxID);

    public native int entSsmFaxStop(int channel);

    public native int entSsmFaxCheckEnd(int channel);

    public native int entSsmFaxGetSendBytes(int channel);

    public native int entSsmGetDtmfStr(int channel, String strDtmf);

    public native int entSsmFaxAppendSend(int channel, String filename);

    /**
     * Takes no channel argument, unlike most fax calls here.
     */
    public native void entSsmFaxSetMaxSpeed(int speed);

    public native int entSsmFaxGetChStateMsg(int channel, String pMsg);

    public native int entSsmFreeIndexData(int channel);

    public native int entSsmFaxSetHangup(int channel, boolean hup);

    public native int entSsmSetRecMixer(int channel, boolean val, int nVal);

    static {
        // Runs once, on first use of the class. If the library is not on java.library.path, this
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("entSsmdll");
    }

    /**
     * Holds no fields; an instance exists only so the instance-level native methods can be called.
     */
    public entSsmdll() {
    }
}
