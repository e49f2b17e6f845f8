/*
 * Declares the JNI bindings to the native entSsmdll library, which the static block loads when the
 * class is first initialised. Every call except entSsmGetLastErrMsg and entSsmFaxSetMaxSpeed
 * returns an int. Most calls take a channel number, and the bridging calls take two; Faxes uses a
 * subset of them.
 */
package obnonix;

public class entSsmdll {
  static {
        System.loadLibrary("entSsmdll");
   }

   public native int entSsmStartCti(String iniFile, String promptFile);
   public native void entSsmGetLastErrMsg(String errMsg);
   public native int entSsmGetMaxCh();
   public native int entSsmGetChType(int ch);
   public native int  entSsmEnableCh(int ch);
   public native int entSsmGetAutoCallDirection(int ch, int direction);
   public native int entSsmLoadIndexData(int index,String alias,int codec, String fileName,int offset,int length);
   public native int entSsmCloseCti();
   public native int entSsmGetChState(int ch);
   public native int entSsmPickup(int ch);
   public native int entSsmRecToFile(int ch,String fileName, int format, int offset, int bytes,int time, int mask);
   public native int entSsmAutoDial(int ch,String phoneNum);
   public native int entSsmGetCallerId(int ch,String callerId);
   /**
    * Faxes undoes this with entSsmStopTalkWith on the same trunk and fax channel pair.
    */
   public native int entSsmTalkWith( int ch1, int ch2 );
   public native int entSsmSetDtmfStopPlay(int ch, boolean stop);
   public native int entSsmPlayIndexString(int ch, String indexString);
   public native int entSsmClearRxDtmfBuf(int ch);
   public native int entSsmGet1stDtmfClr(int ch, String dtmf);
   public native int entSsmStopPlayIndex(int ch);
   public native int entSsmCheckPlay(int ch);
   /**
    * Faxes maps results 3 to 10 to outcomes and keeps polling on any other result.
    */
   public native int entSsmChkAutoDial(int ch);
   public native int entSsmGetToneAnalyzeResult(int ch);
   public native int entSsmStopTalkWith(int ch1, int ch2 );
   public native int entSsmHangup(int ch);
   public native int entSsmStopRecToFile(int ch);
   public native int entSsmFaxSetSendMode(int ch,int mode);
   public native int entSsmFaxStartSendEx(int ch,String fileName,int startPage, int endPage);
   public native int entSsmFaxStartSend(int ch,String fileName);
   public native int entSsmFaxStartReceive(int ch,String fileName);
   public native int entSsmFaxGetPages(int ch);
   public native int entSsmFaxGetID(int ch,String faxId);
   public native int entSsmFaxStop(int ch);
   /**
    * Faxes reads -1 as an error, 0 as still transferring and 1 as success, and examines 2 and 3
    * further.
    */
   public native int entSsmFaxCheckEnd(int ch);
   public native int entSsmFaxGetSendBytes(int ch);
   public native int entSsmGetDtmfStr(int ch,String dtmf);
   public native int entSsmFaxAppendSend(int ch,String fileName);
   /**
    * This takes no channel argument, unlike the other fax calls declared here.
    */
   public native void entSsmFaxSetMaxSpeed(int speed);
   public native int entSsmFaxGetChStateMsg(int ch,String stateMsg);
   public native int entSsmFreeIndexData(int index);
   public native int entSsmFaxSetHangup(int ch, boolean hangup);
   public native int entSsmSetRecMixer(int ch,boolean enable,int level);
}
