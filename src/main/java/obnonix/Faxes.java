/*
 * Drives a telephony card's trunk and fax channels through the entSsmdll native bindings as two
 * polled state machines whose state lives in the parallel arrays faxchinfo and trunkinfo, both
 * indexed by channel number. FaxInition starts the card and prepares those records; both scans
 * cover only channels below m_nTotalCh, which stays 0 until FaxInition succeeds. myScanATrunkCh
 * answers or dials on callable trunks, then hands a call to a fax channel by setting that
 * channel's Direction, Mode, nTrunkch and Go fields. myScanFaxCh sees Go, starts the send or
 * receive, polls until it ends and returns to Step 0. The setters store paths, speed and modes
 * that the scans read on later passes.
 */
package obnonix;

import java.util.Timer;
import java.util.TimerTask;

public class Faxes {

    static {
        System.loadLibrary("entSsmdll");
    }

    // 定义了两个结构体，用于存储各通道状态信息
    Chinfo faxchinfo[] = new Chinfo[50];
    CTrunkStruct trunkinfo[] = new CTrunkStruct[50];
    // 定义网关状态检测、发送接收控制的对象
    entSsmdll m_entSsmdll = new entSsmdll();

    int m_nTotalCh;// 通道总数
    /**
     * Display mode, 0 or 1; in myScanATrunkCh an incoming ring is answered and routed to a fax
     * channel only while this is 0.
     */
    int m_nTabShow = 0;
    /**
     * Passed to entSsmFaxSetSendMode just before each send starts; FaxSetAutoFaxMode limits it to
     * 0 or 1.
     */
    int m_AutoFaxMode = 0;
    /**
     * Only FaxSetMaxSpeed passes this to the card; the initial 4800 is just the value
     * FaxGetMaxSpeed reports until then.
     */
    int m_speed = 4800;
    /**
     * Both paths are copied into a fax channel's record when its transfer starts in myScanFaxCh
     * Step 1, so a change affects only transfers started afterwards.
     */
    String m_szSendPathFile = "C:\\Windows\\test.fax";
    String m_szRecPathFile = "C:\\Windows\\rece.fax";
    Timer m_timer = new Timer();
    /**
     * Cleared at the start of every myScanFaxCh pass and set only when a channel reports end code
     * 1 in that pass.
     */
    boolean m_checksuc = false;

    /*初始化以及enable ch*/
    public boolean FaxInition(String fnIni, String fnPrompt) {
		int nDirection = 0;
        String szErrMsgBuf = "";

        System.out.println("====================1");
        int q = m_entSsmdll.entSsmStartCti(fnIni, fnPrompt);
        System.out.println("====================2");
        //是否完成初始化，失败打印错误信息
        if (q != 0) {
        	System.out.println("====================3");
            m_entSsmdll.entSsmGetLastErrMsg(szErrMsgBuf);
        	System.out.println("====================4");
            System.out.println(szErrMsgBuf);
            return false;
        }

        m_nTotalCh = m_entSsmdll.entSsmGetMaxCh(); // 获得总路数
        /*  EnableCtiCh */
        for (int i = 0; i < m_nTotalCh; i++) {
            // Every channel begins non-callable and only the trunk branch below can set EnCalled,
            // so fax channels are always skipped by myScanATrunkCh.
            trunkinfo[i].EnCalled = false;
            if (m_entSsmdll.entSsmGetChType(i) ==5 || m_entSsmdll.entSsmGetChType(i) ==9) { // 传真通道
                faxchinfo[i].PhoNum = "";
                faxchinfo[i].pChErrMsg = "";
                faxchinfo[i].szRecPathFile = "";
                faxchinfo[i].szSendPathFile = "";
                faxchinfo[i].ucCheckEnd = 0;
                faxchinfo[i].Go = 0;        //defaut值0
                // Step 0 with Go 0 leaves the channel idling in myScanFaxCh until a trunk sets Go
                // to 1.
                faxchinfo[i].Step = 0;
                faxchinfo[i].Mode = 0;
		        // Only fax channels are enabled here; trunks are only marked in trunkinfo.
		        m_entSsmdll.entSsmEnableCh(i);
            } else { // 中继通道

                if ( m_entSsmdll.entSsmGetAutoCallDirection(i, nDirection) == 1 && ( nDirection == 0 || nDirection == 1 ) ){
                    trunkinfo[i].nShow = 0;
                    trunkinfo[i].Step = 0;
                    trunkinfo[i].pChErrMsg = "\0";
                    trunkinfo[i].EnCalled = true;
                }
            }
        }
        return true;
    }

//中继线状态监控
    public void myScanATrunkCh() {

        int ch;

        // Any other value is forced back to 0, the mode in which incoming calls are answered.
        if (m_nTabShow != 0 && m_nTabShow != 1) {
            m_nTabShow = 0; // 避免有错误
        }

        for (int i = 0; i < m_nTotalCh; i++) {
            // 只处理可呼叫的中继通道
            if (!trunkinfo[i].EnCalled)
                continue;
            // 读取线路状态
            trunkinfo[i].lineState = m_entSsmdll.entSsmGetChState(i);

            switch (trunkinfo[i].Step) {
                case 0: //空闲，检测振铃或发起拨号
                    // In mode 0 a trunk in state 2 is picked up and moves to Step 1; in mode 1 it
                    // is left as it is.
                    if (trunkinfo[i].lineState == 2) {
                        if (m_nTabShow == 0) {
                        trunkinfo[i].Step = 1;
                        m_entSsmdll.entSsmPickup(i);
                        trunkinfo[i].dwTimeOut = 0;
                        }
                    } else if (trunkinfo[i].lineState == 1) { // 发号码
                        // Dials the number that mySendFax stored, and resets the timeout counter
                        // before Step 5 polls the dial result.
                        m_entSsmdll.entSsmAutoDial(i, trunkinfo[i].pPhoNum);
                        trunkinfo[i].dwTimeOut = 0;
                        trunkinfo[i].Step = 5;
                    } else {
                        // Any other state clears the error and caller text left from an earlier
                        // call.
                        trunkinfo[i].pChErrMsg = "";
                        trunkinfo[i].pCallerId = "";
                    }
                    break;

                case 1: //摘机后获取电话信息
                    // Until the line reports state 3 the trunk stays in Step 1 and is checked
                    // again on the next scan.
                    if (trunkinfo[i].lineState == 3) {
                        // 摘机
                    	m_entSsmdll.entSsmGetCallerId(i, trunkinfo[i].pCallerId);
                        if (m_nTabShow == 0) {
                            // With no fax channel available, the call is dropped through Step 11.
                            if ((ch = myFindAnIdleCh()) == -1) {
                                trunkinfo[i].Step = 11;
                                break;
                            }
                            trunkinfo[i].toFaxCh = ch;
                            faxchinfo[ch].Direction = 1;//接收传真
                            faxchinfo[ch].nTrunkch = i;
                            faxchinfo[ch].Mode = 0;
                            faxchinfo[ch].Step = 9;
                            faxchinfo[ch].Go = 1;
                            faxchinfo[ch].OffLine = 0;
                            m_entSsmdll.entSsmTalkWith(i, ch);
                        }
                    }
                    break;

                case 2:
                    // Clears buffered DTMF digits before Step 3 reads the first key, so digits
                    // received earlier are not taken as the caller's choice.
                    m_entSsmdll.entSsmClearRxDtmfBuf(i);
                    trunkinfo[i].Step = 3;
                    break;

                case 3:
                    // 用户摘机等待选择1发送 2接收
                    if (trunkinfo[i].lineState == 7) {
                        // State 7 is handled as the caller hanging up, which ends the wait.
                        trunkinfo[i].Step = 11;
                        break;
                    }
                    // dwTimeOut counts scans, not time, and the old value is compared: if it was 0
                    // on entry, the 202nd scan in this step finds 201 > 200 and gives up.
                    if (trunkinfo[i].dwTimeOut++ > 200) { // 超时
                        trunkinfo[i].Step = 11;
                        break;
                    }
                    // Only keys '1' and '2' are accepted; any other digit is ignored and the trunk
                    // keeps waiting for the next scan.
                    if (m_entSsmdll.entSsmGet1stDtmfClr(i, String.valueOf(trunkinfo[i].dtmf)) == 1
                            && (trunkinfo[i].dtmf == '1' || trunkinfo[i].dtmf == '2')) {

                        if ( (ch = myFindAnIdleCh()) == -1) {
                            trunkinfo[i].Step = 11;
                            break;
                        }
                        trunkinfo[i].toFaxCh = ch;
                        faxchinfo[ch].nTrunkch = i;
                        trunkinfo[i].Step = 4;
                    }
                    break;

                case 4:
                    // 等待放音完成后连通传真通道，线路挂机则重置中继
                    if (trunkinfo[i].lineState == 7) {
                        trunkinfo[i].Step = 11;
                        break;
                    }
                    // A nonzero play check is taken as playback finished; the key chosen in Step 3
                    // then sets the direction, '1' giving Direction 0 (send) and '2' giving
                    // Direction 1 (receive).
                    if (m_entSsmdll.entSsmCheckPlay(i) != 0) {
                        ch = trunkinfo[i].toFaxCh;
                        m_entSsmdll.entSsmTalkWith(i, ch);
                        if(trunkinfo[i].dtmf == '1'){
                            faxchinfo[ch].Direction = 0;
                        } else {
                            faxchinfo[ch].Direction = 1;
                        }
                        faxchinfo[ch].OffLine = 0;
                        faxchinfo[ch].Go = 1;
                        faxchinfo[ch].Mode = 0;
                        trunkinfo[i].Step = 9;
                    }
                    break;

                case 5: //发送，自动拨号检测
                    // Results not listed below leave the trunk in Step 5 to poll again. Result 7
                    // leads through Step 6 to tone checking in Step 7 with Fax_Answered 0, while
                    // result 9 skips straight to connecting with Fax_Answered 1.
                    switch (m_entSsmdll.entSsmChkAutoDial(i)) {
                        case 3: // 无拨号音
                            trunkinfo[i].pChErrMsg = "无拨号音";
                            trunkinfo[i].Step = 11;
                            break;
                        case 4:
                            trunkinfo[i].pChErrMsg = "忙音";
                            trunkinfo[i].Step = 11;
                            break;
                        case 5:
                            trunkinfo[i].pChErrMsg = "回铃后无声";
                            trunkinfo[i].Step = 11;
                            break;
                        case 6:
                            trunkinfo[i].pChErrMsg = "拨号后无声";
                            trunkinfo[i].Step = 11;
                            break;
                        case 7:
                            trunkinfo[i].Fax_Answered = 0;
                            trunkinfo[i].Step = 6;
                            break;
                        case 8:
                            trunkinfo[i].pChErrMsg = "对端传真机摘机，但处于发送状态";
                            trunkinfo[i].Step = 11;
                            break;
                        case 9:
                            trunkinfo[i].Fax_Answered = 1;
                            trunkinfo[i].Step = 8;
                            break;
                        case 10:
                            trunkinfo[i].pChErrMsg = "没人接听";
                            trunkinfo[i].Step = 11;
                            break;
                    }
                    break;

                case 6:
                    // Spends one extra scan before tone checking starts in Step 7.
                    trunkinfo[i].Step = 7;
                    break;
                case 7: //检测对方应答音
                    // A nonzero play check moves on to connecting even without a detected tone,
                    // keeping Fax_Answered at 0.
                    if (m_entSsmdll.entSsmCheckPlay(i) != 0) {
                        trunkinfo[i].Step = 8;
                        break;
                    }
                    // Tone 2 is handled as busy and tone 8 as a fax answer; any other result keeps
                    // the trunk in Step 7.
                    switch (m_entSsmdll.entSsmGetToneAnalyzeResult(i)) {
                        case 2:
                            m_entSsmdll.entSsmStopPlayIndex(i);
                            trunkinfo[i].pChErrMsg = "忙音";
                            trunkinfo[i].Step = 11;
                            break;
                        case 8: {
                            m_entSsmdll.entSsmStopPlayIndex(i);
                            trunkinfo[i].Fax_Answered = 1;
                            trunkinfo[i].Step = 8;
                            break;
                        }
                        default:
                            break;
                    }

                    break;
                case 8: //找一个空闲的传真通道并连通
                {
                    if ( (ch = myFindAnIdleCh()) == -1) {
                        trunkinfo[i].Step = 11;
                        break;
                    }
                    m_entSsmdll.entSsmTalkWith(i, ch);
                    trunkinfo[i].toFaxCh = ch;
                    // Direction 0 with Mode 1 marks an outgoing send; Fax_Answered is copied from
                    // the trunk into the fax channel's record.
                    faxchinfo[ch].Direction = 0;
                    faxchinfo[ch].OffLine = 0;
                    faxchinfo[ch].nTrunkch = i;
                    faxchinfo[ch].Go = 1;
                    faxchinfo[ch].Mode = 1;
                    faxchinfo[ch].Fax_Answered = trunkinfo[i].Fax_Answered;
                    trunkinfo[i].Step = 9;
                }
                break;

                case 9: // 等待中继挂机或传真通道结束后拆除连接
                {
                    ch = trunkinfo[i].toFaxCh;
                    // The connection stays up while the line is not in state 7 and the fax channel
                    // has not returned to Step 0; either event tears it down.
                    if (trunkinfo[i].lineState != 7 &&
                            faxchinfo[ch].Step != 0)
                        break;
                    m_entSsmdll.entSsmStopTalkWith(i, ch);
                    if (trunkinfo[i].lineState == 7)
                        faxchinfo[ch].OffLine = 1;
                    trunkinfo[i].Step = 11;
                }
                break;
                case 11: // 挂机并复位
                    m_entSsmdll.entSsmHangup(i);
                    trunkinfo[i].Step = 0;
                    break;
            } // END SWITCH
        } // END FOR
    }

//传真通道状态监控
    public void myScanFaxCh() {
        int unCheckEnd;
        int nTrunkch;
        m_checksuc = false;
        for (int i = 0; i < m_nTotalCh; i++) {
            if (m_entSsmdll.entSsmGetChType(i) ==5 || m_entSsmdll.entSsmGetChType(i) ==9) { // 传真通道
                switch (faxchinfo[i].Step) {
                    case 0: // 收发初始化
                        // 清空显示值
                        faxchinfo[i].Page = "";
                        faxchinfo[i].GetID = "";
                        if (faxchinfo[i].Go == 1) { // 开始
                            // Go is cleared as it is read, so one request starts one transfer.
                            faxchinfo[i].Go = 0;
                            faxchinfo[i].Step = 1;
                        } else
                            faxchinfo[i].pChErrMsg = String.valueOf('\0');
                        break;

                    case 1: // start 初始化
                        // Direction 0 sends and any other value receives; the current path fields
                        // are copied into the channel record at this moment.
                        if (faxchinfo[i].Direction == 0) {
                            m_entSsmdll.entSsmFaxSetSendMode(i, m_AutoFaxMode);
                            faxchinfo[i].szSendPathFile = m_szSendPathFile;
                            // A -1 from the start call sends the channel back to Step 0, dropping
                            // this request.
                            if (m_entSsmdll.entSsmFaxStartSend(i, faxchinfo[i].szSendPathFile) == -1) {
                                m_entSsmdll.entSsmGetLastErrMsg(faxchinfo[i].pChErrMsg);
                                faxchinfo[i].Step = 0;
                                break;
                            }
                            faxchinfo[i].Step = 2;
                        } else {
                            faxchinfo[i].szRecPathFile = m_szRecPathFile;
                            if (m_entSsmdll.entSsmFaxStartReceive(i, faxchinfo[i].szRecPathFile) == -1) {
                                m_entSsmdll.entSsmGetLastErrMsg(faxchinfo[i].pChErrMsg);
                                faxchinfo[i].Step = 0;
                                break;
                            }
                            faxchinfo[i].Step = 2;
                        }
                        break;

                    case 2: // RUN
                        faxchinfo[i].Page = String.valueOf(m_entSsmdll.entSsmFaxGetPages(i)); // 获得页数
                        m_entSsmdll.entSsmGetCallerId(i, faxchinfo[i].GetID);

                        // A hang-up flagged by the trunk stops the transfer before the end code is
                        // read.
                        if (faxchinfo[i].OffLine == 1) {
                            m_entSsmdll.entSsmFaxStop(i);
                            faxchinfo[i].Step = 3;
                            break;
                        }
                        // The stored ucCheckEnd and the value the switch uses come from two
                        // separate calls.
                        faxchinfo[i].ucCheckEnd = (char) m_entSsmdll.entSsmFaxCheckEnd(i);
                        unCheckEnd = m_entSsmdll.entSsmFaxCheckEnd(i);
                        switch (unCheckEnd) {
                            case -1:
                                m_entSsmdll.entSsmGetLastErrMsg(faxchinfo[i].pChErrMsg);
                                faxchinfo[i].Step = 0;
                                break;

                            case 0: // 传送中，检测中继线上的信号音
                                // Reads the tone result of the trunk bridged to this channel, not
                                // of the fax channel itself; here nTrunkch holds that tone code.
                                nTrunkch = m_entSsmdll.entSsmGetToneAnalyzeResult(faxchinfo[i].nTrunkch);

                                switch (nTrunkch) {
                                    case 2:
                                        faxchinfo[i].pChErrMsg = "忙音";
                                        m_entSsmdll.entSsmFaxStop(i);
                                        faxchinfo[i].Step = 3;
                                        break;

                                    case 8: // 检测到传真音
                                        faxchinfo[i].Fax_Answered = 1;
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 1:
                                // End code 1 counts as success: the channel moves to Step 3 and
                                // m_checksuc is set for this pass.
                                faxchinfo[i].Step = 3;
                                m_checksuc = true;
                                break;

                            case 2:
                                // End code 2 ends the transfer only if at least one page or byte
                                // has moved; otherwise the channel stays in Step 2 and polls
                                // again.
                                if (m_entSsmdll.entSsmFaxGetPages(i) > 0 ||
                                        m_entSsmdll.entSsmFaxGetSendBytes(i) > 0) { // 已有传送内容则结束
                                    faxchinfo[i].Step = 3;
                                }

                                if (faxchinfo[i].Fax_Answered==1){
                                } else if (faxchinfo[i].Fax_Answered == 0) {
                                }
                                break;

                            case 3:
                                // With end code 3, the transfer stops when the trunk reports tone
                                // 2, and "OK" is recorded as the message.
                                nTrunkch = m_entSsmdll.entSsmGetToneAnalyzeResult(faxchinfo[i].nTrunkch);
                                switch (nTrunkch) {
                                    case 2:
                                        faxchinfo[i].pChErrMsg = "OK";
                                        m_entSsmdll.entSsmFaxStop(i);
                                        faxchinfo[i].Step = 3;
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    case 3: // 已停止，复位
                        // Back in Step 0, Page and GetID are cleared on the next scan.
                        faxchinfo[i].Step = 0;
                        break;
                }
            }
        }
    }

//查找传真通道
    public int myFindAnIdleCh() {
        int i;
        for (i = 0; i < m_nTotalCh; i++) {
            if (m_entSsmdll.entSsmGetChType(i) ==5 ||
                    m_entSsmdll.entSsmGetChType(i) ==9)
            {
                return i;
            }
        }
        return -1;
    }

//发送传真
    public boolean mySendFax(String pPhoNum) {
        int faxch;
        int ch;
        faxch = -1;
        boolean picsuc = false;
        for (int i = 0; i < m_nTotalCh; i++) {
            faxch = myFindAnIdleCh();
            if (faxch != -1)
                break;
        }
        if (faxch == -1) // 没有IDLE FAX CH
            return picsuc;

        for (int i = 0; i < m_nTotalCh; i++) {
            ch = m_entSsmdll.entSsmPickup(i);
            if (ch == 0) {
                trunkinfo[i].pPhoNum = pPhoNum;
                trunkinfo[i].toFaxCh = faxch;
                picsuc = true;
                break;
            }
            m_entSsmdll.entSsmHangup(i);
        }
        return picsuc;
    }

//启动定时器，延时后扫描中继和传真通道
    public void FaxTimerStart(){
        m_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                myScanATrunkCh();
                myScanFaxCh();
            }
        }, 180000L);
    }

//关闭定时器
    public void FaxTimerStop(){
        // Discards any scan still pending; a cancelled java.util.Timer rejects further schedule
        // calls with IllegalStateException.
        m_timer.cancel();
    }

//自定义最大传输速度
    public boolean FaxSetMaxSpeed(int speed) {
        if (speed!= 9600 && speed != 14400 && speed !=4800){
            return false;
        }
        m_speed = speed;
        m_entSsmdll.entSsmFaxSetMaxSpeed(m_speed);
        return true;
    }

//获取当前最大传真速度
    public int FaxGetMaxSpeed() {
        return m_speed;
    }

//设置传真接收文件的路径
    public String FaxSetRecPathFile(String szRecPathFile) {
        if ("".compareTo(szRecPathFile) != 0) {
            m_szRecPathFile = szRecPathFile;
            return m_szRecPathFile;
        }
        return szRecPathFile;
    }

//获取当前传真接收文件的路径
    public String FaxGetRecPathFile() {
        return m_szRecPathFile;
    }

//设置传真发送文件的路径
    public String FaxSetSendPathFile(String szSendPathFile) {
        if ("".compareTo(szSendPathFile) != 0) {
            m_szSendPathFile = szSendPathFile;
            return m_szSendPathFile;
        }
        return szSendPathFile;
    }

//获取当前发送文件的路径
    public String FaxGetSendPathFile() {
        return m_szSendPathFile;
    }

//设置显示模式
    public boolean FaxSetTabShow(int nTabShow) {
        if (nTabShow != 0 && nTabShow != 1) {
            return false;
        }
        m_nTabShow = nTabShow;
        return true;
    }

    public int FaxGetTabShow() {
        return m_nTabShow;
    }

//传输协议设置
    public boolean FaxSetAutoFaxMode(int AutoFaxMode) {
        if (AutoFaxMode != 0 && AutoFaxMode !=1){
            return false;
        }
        m_AutoFaxMode = AutoFaxMode;
        return true;
    }

//获取传输协议
    public int FaxGetAutoFaxMode() {
        return m_AutoFaxMode;
    }

//获取传真成功标志
    public boolean FaxGetchecksuc() {
        return m_checksuc;
    }

//获取fax结构变量
    public Chinfo[] FaxGetChinfo() {
        // Returns the array the scans use, not a copy, so changes a caller makes to its records
        // are seen by the next scan.
        return faxchinfo;
    }

//获取中继结构变量
    public CTrunkStruct[] FaxGettrunkinfo(){
        // As with FaxGetChinfo, the live array is returned.
        return trunkinfo;
    }

//结束
    public void FaxExit(){
        // The timer is cancelled first, so no scan scheduled later reaches the card after
        // entSsmCloseCti.
        FaxTimerStop();
        m_entSsmdll.entSsmCloseCti();
    }
}
