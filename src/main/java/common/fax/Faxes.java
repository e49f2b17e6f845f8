/*
 * Drives a telephony board through the entSsmdll wrapper so that analog trunk channels can place
 * or answer calls and be bridged to fax channels that send or receive a fax file. FaxInition must
 * run first: it starts the board, records the channel count and resets per-channel state in the
 * two parallel 50-slot arrays, trunkinfo and faxchinfo. After that, myScanATrunkCh and myScanFaxCh
 * must be called repeatedly, and each call moves every relevant channel's Step state machine by at
 * most one step. The two machines share state through the arrays: a trunk sets Go, Direction, Mode
 * and nTrunkch on the fax channel it links to, then watches that channel's Step and sets OffLine
 * on it when the line drops. mySendFax, the setters and the Timer hooks prepare and drive this
 * polling.
 */
package common.fax;

import java.util.Timer;
import java.util.TimerTask;

public class Faxes {
	
	static {System.loadLibrary("entSsmdll.dll");}
	
	/**
	 * Indexed by hardware channel number. FaxInition fills all 50 slots with CTrunkStruct and
	 * Chinfo objects, so the casts elsewhere depend on it having run, and channel numbers from the
	 * board must stay below 50.
	 */
	Object [] trunkinfo = new Object [50] ;
	Object [] faxchinfo = new Object[50];
	
	entSsmdll m_entSsmdll = new entSsmdll();  //调用dll库的申明，在主函数初始化可以生成类
	/**
	 * Set to true when a trunk unlinks from its fax channel in trunk step 9 and when a fax ends by
	 * completion or far-end hangup; no method of this class sets it back to false.
	 */
	public boolean isEnd=false;
	
	int m_nTotalCh; //通道总数
	int m_nTabShow=0; //是否为分机同线  0:在线  1:离线
	int m_AutoFaxMode=0; //接收模式  0:手动接收 1:自动接收
	
	/**
	 * Starts at 999 and is overwritten with the result of each entSsmAutoDial call in trunk step
	 * 0; it is only printed.
	 */
	int k=999; //TRK_IDLE中自动拨号的返回值
	
	/******传真接口实现需用到的东西*******/
	int m_speed=4800; //传真机接收波特率 缺省为4800 
	/**
	 * Defaults read by fax step 1, which copies the current value into the channel's Chinfo, so a
	 * setter change only affects tasks that start afterwards.
	 */
	String m_szSendPathFile="D:\\test4404\\aaaa.fax";
	String m_szRecPathFile="D:\\test4404\\aaaa.fax";
	/**
	 * A single status text shared by all fax channels, so it shows whatever the last channel to
	 * run a fax step wrote.
	 */
	String taskMessage="没有传真任务!";
	
	/**
	 * Shared by FaxTimerStart, FaxTimerStop and main; once cancelled, a java.util.Timer throws
	 * IllegalStateException on any further schedule, so FaxTimerStart cannot be used after
	 * FaxTimerStop.
	 */
	public Timer m_timer=new Timer();
	/**
	 * Cleared at the start of every myScanFaxCh pass and returned by FaxGetchecksuc.
	 */
	boolean m_checksuc = false;
	
	
	//传真测试 初始化
	public boolean FaxInition(String fnIni, String fnPrompt){
		// All 50 slots are filled before the board is touched. A nonzero result from
		// entSsmStartCti returns false before m_nTotalCh is set, so the scans would then loop over
		// zero channels.
		int i=0,q=0,nDirection=0;
		String szErrMsgBuf;
		for(int k=0;k<50;k++) {
			trunkinfo[k] = new CTrunkStruct();  //硬件通道信息
			faxchinfo[k] = new Chinfo();
		}
		/***获取电话交换机信息***/
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>a");
		szErrMsgBuf = "";
		q = m_entSsmdll.entSsmStartCti(fnIni, fnPrompt);
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>b");
		if(q!=0) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>c");
			m_entSsmdll.entSsmGetLastErrMsg(szErrMsgBuf);
			System.out.println(szErrMsgBuf);
			return false;
		}
		// Every later loop runs from 0 up to this count.
		m_nTotalCh = m_entSsmdll.entSsmGetMaxCh(); //返回的int型的通道总数
		
		System.out.println(m_nTotalCh);
		for(i=0;i<m_nTotalCh;i++){	
			//判断是否是传真板
			if(m_entSsmdll.entSsmGetChType(i)==5||m_entSsmdll.entSsmGetChType(i)==9 ){
				System.out.println("传真通道:  "+String.valueOf(i));
				//初始化数据
				((Chinfo) faxchinfo[i]).PhoNum = "";
				((Chinfo) faxchinfo[i]).pChErrMsg = "";
				((Chinfo) faxchinfo[i]).szRecPathFile = "";
				((Chinfo) faxchinfo[i]).szSendPathFile = "";
				((Chinfo) faxchinfo[i]).ucCheckEnd = '\0';
				((Chinfo) faxchinfo[i]).Go = 0;
				((Chinfo) faxchinfo[i]).Step = 0;
				((Chinfo) faxchinfo[i]).Mode = 0;
				m_entSsmdll.entSsmEnableCh(i);
			}
			//其他通道按模拟中继处理
			else{
				System.out.println("模拟通道:  "+String.valueOf(i));	
				// Other channels get trunk defaults only when the auto-call direction query
				// returns 1 and the direction is 0 or 2; otherwise their CTrunkStruct keeps its
				// constructor values.
				if(m_entSsmdll.entSsmGetAutoCallDirection(i, nDirection)==1){
					if(nDirection==0||nDirection==2){
					((CTrunkStruct) trunkinfo[i]).nShow=0; //缺省接口方式在线
					((CTrunkStruct) trunkinfo[i]).Step=0;
					((CTrunkStruct) trunkinfo[i]).pChErrMsg ="\0";
					}
				continue;
				}
			continue;
			}
			
		}

		return true;
	}
		
	//扫描线路主体函数   主叫外线扫描
	public void myScanATrunkCh(){
		// Only type-0 channels are scanned. For each one the line state is read, then one
		// transition of its trunk state machine runs; every failure path goes to step 11, which
		// hangs up and returns to step 0.
		int i=0,nTabShow;

		// Any value other than 0 or 1 is forced back to 0; the local copy keeps the mode fixed for
		// the rest of this pass.
		if(m_nTabShow!=0&&m_nTabShow!=1){
			m_nTabShow=0; //初始化默认值
		}
		nTabShow=m_nTabShow;
		System.out.println(nTabShow);
		/*****************硬通道扫描主流程***********************/
		for(i=0;i<m_nTotalCh;i++){
			System.out.println(i);
			//判断是否是数字模拟板
				if(m_entSsmdll.entSsmGetChType(i)==0){	
					((CTrunkStruct) trunkinfo[i]).lineState=m_entSsmdll.entSsmGetChState(i); //判断线路状态
					System.out.println(((CTrunkStruct) trunkinfo[i]).lineState);
			switch(((CTrunkStruct) trunkinfo[i]).Step ){
			case 0 :  //空闲
				System.out.println("TRK_IDLE!");
				// With mode 0 a ringing line is picked up and waits in step 1; with mode 1 it is
				// left alone and stays in step 0.
				if(((CTrunkStruct) trunkinfo[i]).lineState==2) { //空闲的硬通道,线路处于振铃状态
					System.out.println("S_CALL_RINGING");
					System.out.println(i);	 
					if(nTabShow==0) { //只在接口方式为非分机离线的方式下进行摘机操作					
						((CTrunkStruct) trunkinfo[i]).Step=1;	//进入摘机等待状态			
						m_entSsmdll.entSsmPickup(i); //摘机
						((CTrunkStruct) trunkinfo[i]).dwTimeOut=0;
					}
				}else if(((CTrunkStruct) trunkinfo[i]).lineState==1){ //线路稳定空闲,准备自动拨号
					System.out.println(((CTrunkStruct) trunkinfo[i]).pPhoNum);
					System.out.println("TRK_IDLE");
					System.out.println(k);
					// Dials the pPhoNum stored by mySendFax and hands over to step 5, which polls
					// the dial outcome.
					k=m_entSsmdll.entSsmAutoDial(i, ((CTrunkStruct) trunkinfo[i]).pPhoNum);	
					System.out.println(k);
					((CTrunkStruct) trunkinfo[i]).dwTimeOut=0;
					((CTrunkStruct) trunkinfo[i]).Step=5;
				}else{ //否则清空错误信息和主叫号码
					((CTrunkStruct) trunkinfo[i]).pChErrMsg = "";
					((CTrunkStruct) trunkinfo[i]).pCallerId = "";
				}
				break;
				
			case 1:  //摘机等待
				System.out.println("TRK_WAIT_CONNECT");
				// In mode 0 a connected call is linked to the first idle fax channel as a receiver
				// (Direction 1, Mode 0) and the trunk parks in step 9. With no idle fax channel it
				// hangs up through step 11, and in mode 1 it stays in step 1.
				if(((CTrunkStruct) trunkinfo[i]).lineState==3){ //如果线路连接成功
					System.out.println("S_CALL_TALKING");
					m_entSsmdll.entSsmGetCallerId(i,((CTrunkStruct) trunkinfo[i]).pCallerId);				
					
					System.out.println(nTabShow);
					if(nTabShow==0){ //在线模式
						int ch;
						if((ch = myFindAnIdleCh())==-1){ //myFindAnIdleCh函数用于返回空闲硬件hch
							((CTrunkStruct) trunkinfo[i]).Step = 11;
							break;
						}
						((CTrunkStruct) trunkinfo[i]).toFaxCh = ch;
						
						((Chinfo) faxchinfo[ch]).Direction = 1; //默认是接收
						((Chinfo) faxchinfo[ch]).nTrunkch = i; //保存模拟硬件通道号		
						((Chinfo) faxchinfo[ch]).Mode = 0;
						((CTrunkStruct) trunkinfo[i]).Step=9;
						((Chinfo) faxchinfo[ch]).Go = 1;
						((Chinfo) faxchinfo[ch]).OffLine = 0;
						m_entSsmdll.entSsmTalkWith(i, ch);
									System.out.println("第一次连接！");
					}
				}// end if
				break;
					
			case 2: //选号,清空DTMF缓冲区
				System.out.println("TRK_PLAY_SELECT");
				m_entSsmdll.entSsmClearRxDtmfBuf(i);
				((CTrunkStruct) trunkinfo[i]).Step = 3;
				break;

			case 3: //检测是否收号,提取收到的dtmf放在dtmf里
				// The post-increment compares the old value, so starting from 0 the 202nd check
				// moves to step 11, as does line state 7 at any time.
				if(((CTrunkStruct) trunkinfo[i]).lineState==7||((CTrunkStruct) trunkinfo[i]).dwTimeOut++>200){  
					((CTrunkStruct) trunkinfo[i]).Step = 11;
					break;
				}
				if(m_entSsmdll.entSsmGet1stDtmfClr(i,String.valueOf(((CTrunkStruct) trunkinfo[i]).dtmf))==1) { //当提取到收号dtmf信号时，清除缓存
					//当收到1和2时,进入接收或发送状态
					if(((CTrunkStruct) trunkinfo[i]).dtmf=='1'||((CTrunkStruct) trunkinfo[i]).dtmf=='2') {

						// Only DTMF 1 or 2 reserve a fax channel; step 4 reads the same dtmf field
						// to choose the direction.
						int ch = 0;
						if((ch=myFindAnIdleCh())==-1){
							((CTrunkStruct) trunkinfo[i]).Step = 11;
							break;
						}
						((CTrunkStruct) trunkinfo[i]).toFaxCh =ch;
						((Chinfo) faxchinfo[ch]).nTrunkch =i;
						((CTrunkStruct) trunkinfo[i]).Step = 4;
					}
				}
				break;
				
			case 4:   //打开传真硬件信道
				if(((CTrunkStruct) trunkinfo[i]).lineState==7){  //线路已空闲，则清除通话
					((CTrunkStruct) trunkinfo[i]).Step = 11;
					break;
				}
				// The link and Go flag are set only once entSsmCheckPlay returns nonzero; until
				// then the trunk stays in step 4.
				if(m_entSsmdll.entSsmCheckPlay(i)!=0) {
					int ch=((CTrunkStruct) trunkinfo[i]).toFaxCh;
					m_entSsmdll.entSsmTalkWith(i, ch); //连接到传真通道
					System.out.println("第二次连接！");
					if(((CTrunkStruct) trunkinfo[i]).dtmf=='1') {
						((Chinfo) faxchinfo[ch]).Direction = 0; //如果收到的是传真dtmf1,则表示对方要接收,自己是发送
					}else {
						((Chinfo) faxchinfo[ch]).Direction = 1; //如果收到的是传真dtmf2,则表示对方要发送,自己是接收
					}
					((Chinfo) faxchinfo[ch]).OffLine = 0;
					((Chinfo) faxchinfo[ch]).Go = 1; //设Go=1,让传真通道俩端开始接收或发送
					((Chinfo) faxchinfo[ch]).Mode=0;  
					((CTrunkStruct) trunkinfo[i]).Step = 9;					
				}
				break;
			
			case 5:  //自动拨号中,请等待
				System.out.println("TRK_CHECK_AUTODIAL");		
				// Results 7 and 9 set Fax_Answered and go to step 8 to link a fax channel. Results
				// 3, 4, 5, 6, 8 and 10 store a message and hang up via step 11. Any other result
				// leaves Step at 5, so the next pass polls again.
				switch(m_entSsmdll.entSsmChkAutoDial(i)){
				case 3://系统提供DIAL_NO_DIALTONE时，返回 无拨号声
					((CTrunkStruct) trunkinfo[i]).pChErrMsg="无拨号音";
					System.out.println("DIAL_NO_DIALTONE: 无拨号音");
					((CTrunkStruct) trunkinfo[i]).Step = 11;
					break;
			
				case 4://系统提供DIAL_BUSYTONE时,提取对端忙音，返回 忙音	
					System.out.println("DIAL_BUSYTONE: 忙音");
					((CTrunkStruct) trunkinfo[i]).pChErrMsg="忙音";
					((CTrunkStruct) trunkinfo[i]).Step = 11;
					break;
				case 5://系统提供DIAL_ECHO_NOVOICE时，返回 回铃后无声
					System.out.println("DIAL_ECHO_NOVOICE: 回铃后无声");
					((CTrunkStruct) trunkinfo[i]).pChErrMsg="回铃后无声";
					((CTrunkStruct) trunkinfo[i]).Step = 11;
					break;
				
				case 6://系统提供DIAL_NOVOICE时,拨号后无声
					System.out.println("DIAL_NOVOICE: 拨号后无声");
					((CTrunkStruct) trunkinfo[i]).pChErrMsg="拨号后无声";
					((CTrunkStruct) trunkinfo[i]).Step = 11;
					break;
				case 7://系统提供DIAL_VOICE：有话音
					System.out.println("DIAL_VOICE :");	
	
					((CTrunkStruct) trunkinfo[i]).Fax_Answered=1; //如果对方摘机，说明对方是传真机器自动摘机
					((CTrunkStruct) trunkinfo[i]).Step = 8;
					break;
	
				case 8://系统提供DIAL_VOICEF1时，对端传真机处于发送状态
					System.out.println("DIAL_VOICEF1 :对端传真机摘机，但处于发送状态");				
					((CTrunkStruct) trunkinfo[i]).pChErrMsg="对端传真机摘机，但处于发送状态";
					((CTrunkStruct) trunkinfo[i]).Step = 11;
					break;
	
				case 9:
					System.out.println("DIAL_VOICEF2 :");
	
					((CTrunkStruct) trunkinfo[i]).Fax_Answered=1; //同上
					((CTrunkStruct) trunkinfo[i]).Step = 8;
					break;
	
				case 10:
					System.out.println("DIAL_NOANSWER :没人接听");				
					((CTrunkStruct) trunkinfo[i]).pChErrMsg="没人接听";
					((CTrunkStruct) trunkinfo[i]).Step = 11;
					break;
			
				}
				break;
			case 6:  //停止放音
				((CTrunkStruct) trunkinfo[i]).Step=7;
				break;	
			case 7:
				// Nonzero from entSsmCheckPlay goes straight to step 8. Otherwise tone result 2
				// stops playback and hangs up, 8 marks the answer and goes to step 8, and any
				// other result keeps step 7 for the next pass.
				if (m_entSsmdll.entSsmCheckPlay(i)!=0){ 
					((CTrunkStruct) trunkinfo[i]).Step=8;
					break;
				}
				switch(m_entSsmdll.entSsmGetToneAnalyzeResult(i)){
					case 2: //忙音
						m_entSsmdll.entSsmStopPlayIndex(i);
						((CTrunkStruct) trunkinfo[i]).pChErrMsg="忙音";
						((CTrunkStruct) trunkinfo[i]).Step = 11;
						break;
					case 8: 
						m_entSsmdll.entSsmStopPlayIndex(i);
						((CTrunkStruct) trunkinfo[i]).Fax_Answered=1;    //应答标志
						((CTrunkStruct) trunkinfo[i]).Step = 8;
						break;
				}
				break;				
	
			case 8: 
				int ch;
				// On the outgoing path, this step links a newly found idle fax channel as a sender
				// (Direction 0, Mode 1) and copies Fax_Answered, which fax step 2 reads to choose
				// its failure message.
				if ((ch=myFindAnIdleCh())==-1){ //myFindAnIdleCh函数用于返回空闲硬件hch
					((CTrunkStruct) trunkinfo[i]).Step = 11;
					break;
				}
				m_entSsmdll.entSsmTalkWith(i, ch); //连接到传真通道
				System.out.println("第三次连接！");
				((CTrunkStruct) trunkinfo[i]).toFaxCh = ch;
				
				((Chinfo) faxchinfo[ch]).Direction = 0; //发送
				((Chinfo) faxchinfo[ch]).OffLine = 0;
				((Chinfo) faxchinfo[ch]).nTrunkch = i;
				((Chinfo) faxchinfo[ch]).Go = 1; //设Go=1,让传真通道俩端开始接收或发送。
				((Chinfo) faxchinfo[ch]).Mode = 1; //表示外部发送。
				((Chinfo) faxchinfo[ch]).Fax_Answered=((CTrunkStruct) trunkinfo[i]).Fax_Answered;
				((CTrunkStruct) trunkinfo[i]).Step = 9;
				break;
	
			case 9: //断开模拟和传真通道的物理连接
				int toFax;				
				toFax = ((CTrunkStruct) trunkinfo[i]).toFaxCh;
				// The trunk waits here until its line reaches state 7 or the linked fax channel is
				// back in step 0, then unlinks and hangs up through step 11. Setting OffLine after
				// a dropped line makes fax step 2 stop the fax on its next pass.
				if (((CTrunkStruct) trunkinfo[i]).lineState == 7
						|| ((Chinfo) faxchinfo[toFax]).Step == 0) {
					m_entSsmdll.entSsmStopTalkWith(i,toFax); //解除传真通道和模拟硬件的物理连接
					isEnd=true;				
					if (((CTrunkStruct) trunkinfo[i]).lineState == 7) { //线路中断
						((Chinfo) faxchinfo[toFax]).OffLine = 1;
					}
					((CTrunkStruct) trunkinfo[i]).Step = 11;
				}
				break;

			case 11:  //挂机
				// Every path back to step 0 hangs up here first.
				m_entSsmdll.entSsmHangup(i);
				((CTrunkStruct) trunkinfo[i]).Step = 0;
				break;
			} //end case
			}// endif
		}
	}
	
	//传真扫描线路处理  传真外线循环
	public void myScanFaxCh(){
		// Each call moves every fax-type channel one step. Step 0 waits for Go, 1 starts sending
		// or receiving, 2 polls progress and 3 returns to 0, where myFindAnIdleCh can hand the
		// channel out again.
		int i=0;
		m_checksuc=false;
		for(i=0;i<m_nTotalCh;i++){
			//判断是否是传真板
			if(m_entSsmdll.entSsmGetChType(i)==5||m_entSsmdll.entSsmGetChType(i)==9 ){
			switch(((Chinfo) faxchinfo[i]).Step ){
			
				case 0:  //空闲
					((Chinfo) faxchinfo[i]).Page = ""; //初始化页数
					((Chinfo) faxchinfo[i]).GetID = ""; //初始化ID
	
					// Go is cleared as it is consumed, so one Go of 1 starts exactly one task.
					if(((Chinfo) faxchinfo[i]).Go ==1) { //硬件处于接收或者准备状态
						System.out.println("deteched G0=1 ！！！！");
						((Chinfo) faxchinfo[i]).Go = 0; //go初始化来判断是否有传真任务。如果有，go=1
						((Chinfo) faxchinfo[i]).Step =1;
						break;
					}
					((Chinfo) faxchinfo[i]).pChErrMsg = String.valueOf('\0');
					break;
					
				case 1:
					System.out.println("FAX_START!");
					taskMessage="传真任务开始!";
					// Direction 0 sends m_szSendPathFile using m_AutoFaxMode; any other direction
					// receives into m_szRecPathFile. A start result of -1 puts the channel
					// straight back to step 0, which also lets the linked trunk in step 9 hang up.
					if(((Chinfo) faxchinfo[i]).Direction==0){ //跳转到发送
						m_entSsmdll.entSsmFaxSetSendMode(i,m_AutoFaxMode); //设置发送模式
						((Chinfo) faxchinfo[i]).szSendPathFile = m_szSendPathFile;
											
						if(m_entSsmdll.entSsmFaxStartSend(i,((Chinfo) faxchinfo[i]).szSendPathFile)==-1){
							m_entSsmdll.entSsmGetLastErrMsg(((Chinfo) faxchinfo[i]).pChErrMsg);
							((Chinfo) faxchinfo[i]).Step = 0;
							break;
						}
						((Chinfo) faxchinfo[i]).Step = 2;//进入发送过程
						break;
					}//end if
	
					else{ //跳转到接收			
						((Chinfo) faxchinfo[i]).szRecPathFile = m_szRecPathFile;
						if(m_entSsmdll.entSsmFaxStartReceive(i,((Chinfo) faxchinfo[i]).szRecPathFile)==-1){
							m_entSsmdll.entSsmGetLastErrMsg(((Chinfo) faxchinfo[i]).pChErrMsg);
							((Chinfo) faxchinfo[i]).Step = 0; //接收失败返回空闲
							break;
						}
						((Chinfo) faxchinfo[i]).Step = 2;  //进入接收过程
						break;
					}
					
				case 2:
					System.out.println("FAX_CHECK_END!");
					taskMessage="检查传真任务!";
					((Chinfo) faxchinfo[i]).Page = String.valueOf(m_entSsmdll.entSsmFaxGetPages(i));
					m_entSsmdll.entSsmGetCallerId(i,((Chinfo) faxchinfo[i]).GetID);
					System.out.println("ID:    " + (String.valueOf(((Chinfo) faxchinfo[i]).GetID)));
					System.out.println("OffLine Flag : " + (String.valueOf(((Chinfo) faxchinfo[i]).OffLine)));
					// OffLine is set by the trunk in step 9 when the line drops, and this check
					// runs before the status check below.
					if(((Chinfo) faxchinfo[i]).OffLine==1) { //OffLine=1表示对方挂机 
						m_entSsmdll.entSsmFaxStop(i);
						((Chinfo) faxchinfo[i]).Step = 3;
						taskMessage="对方挂机!";
						isEnd=true;
						break;
					}
					//检测传真端通讯过程状态0为发送或接收中,1为完成,2为失败
					((Chinfo) faxchinfo[i]).ucCheckEnd = (char) m_entSsmdll.entSsmFaxCheckEnd(i);
	
					
					int unCheckEnd=  m_entSsmdll.entSsmFaxCheckEnd(i);
					// Status 0 keeps step 2 while watching the trunk's tone result, 1 finishes
					// through step 3, 2 is a failure, and -1 stores the error and returns to step
					// 0 at once.
					switch (unCheckEnd) {
					case -1:
						m_entSsmdll.entSsmGetLastErrMsg(((Chinfo) faxchinfo[i]).pChErrMsg);
						((Chinfo) faxchinfo[i]).Step = 0;
						break;
									
					case 0:
						int  toModemCh=((Chinfo) faxchinfo[i]).nTrunkch; //模拟硬件通道号,能取得与模拟硬件的连接
						// The tone result comes from the linked trunk channel: 2 stops the fax and
						// ends the task, and 8 only records that the far side answered.
						int nTrunkch =m_entSsmdll.entSsmGetToneAnalyzeResult(toModemCh); 
						switch(nTrunkch){
						case 2: //忙音
							((Chinfo) faxchinfo[i]).pChErrMsg="忙音";
							m_entSsmdll.entSsmFaxStop(i);
							((Chinfo) faxchinfo[i]).Step = 3;
							break;
							
						case 8:
							((Chinfo) faxchinfo[i]).Fax_Answered = 1;
						}
						break;
										
					case 1:
						((Chinfo) faxchinfo[i]).Step = 3;
						isEnd=true;
						taskMessage="传真任务完成！";
						break;
							
					case 2: 
						// With no pages and no bytes sent, the failure is reported as a handshake
						// failure or a start-key timeout, chosen by Fax_Answered, and Step stays
						// 2. Otherwise it is a page-stage failure and the channel goes to step 3.
						if(m_entSsmdll.entSsmFaxGetPages(i)<=0&&m_entSsmdll.entSsmFaxGetSendBytes(i)<=0 ) { //得到页数
							if(((Chinfo) faxchinfo[i]).Fax_Answered==1){
								taskMessage="传真在握手阶段失败";
							}else if(((Chinfo) faxchinfo[i]).Fax_Answered==0){
							taskMessage="对方未按开始键,发送超时";
							}
						}else{ //传真在页面阶段失败
							taskMessage="传真任务失败 : 传真在页面阶段失败";
							((Chinfo) faxchinfo[i]).Step = 3;//转到结束
						}
						break;
						
					case 3:
						int nChann;
						nChann = ((Chinfo) faxchinfo[i]).nTrunkch;
						// Status 3 ends the fax only when the trunk's tone result is 2; any other
						// result keeps polling in step 2.
						int nt =m_entSsmdll.entSsmGetToneAnalyzeResult(nChann);
						
						switch(nt)  {
						case 2:
							((Chinfo) faxchinfo[i]).pChErrMsg="OK";
							m_entSsmdll.entSsmFaxStop(i);
							((Chinfo) faxchinfo[i]).Step = 3;
							break;
						}
						break;
					}
					break;

					
				// The channel reaches step 0 only on the next pass, so a trunk waiting in step 9
				// sees it idle one pass later.
				case 3: //检测到对方挂机后,进入End,切换到IDLE
					((Chinfo) faxchinfo[i]).Step = 0;
					break;	
					}		
				}//end if
			}//end for
		}
		
	//寻找空闲传真通道  
	public int myFindAnIdleCh() {
	// Returns the lowest-numbered fax-type channel whose Step is 0, or -1 if there is none. It
	// reserves nothing: the channel stays eligible until myScanFaxCh sees Go and moves it out of
	// step 0.
	int i = 0;
	for (i = 0; i < m_nTotalCh; i++) {
		//判断该通道是否是传真板
		System.out.println();
		if (m_entSsmdll.entSsmGetChType(i)==5||m_entSsmdll.entSsmGetChType(i)==9){
			if(((Chinfo) faxchinfo[i]).Step==0){//如果是传真空闲通道返回值给hch
				return i;
			}		
		}	
	}
	return -1;
}
	
	/**
	 * Returns false without touching any trunk unless an idle fax channel exists. It then tries
	 * entSsmPickup on channels in order and hangs up each one that does not return 0. On the first
	 * that returns 0 it stores the number and fax channel in that CTrunkStruct and returns true;
	 * myScanATrunkCh dials pPhoNum later, in step 0.
	 */
	public boolean mySendFax(String pPhoNum) {
		int hch=-1,ch=-1,i=0;
		boolean picsuc=false;
		System.out.println("开始发送传真!");
		System.out.println(m_nTotalCh);
		System.out.println("结束发送传真!");
		for(i=0;i<m_nTotalCh;i++){
			hch= myFindAnIdleCh();  //通过找传真空闲通道的函数myFindAnIdleCh, 先找到一个空闲的传真硬通道hch
			System.out.println(hch);
			if(hch!=-1){ //传真空闲通道有一个空闲
				break;
			}
		}
		if(hch==-1){  //空闲通道没找到,则跳出
			return picsuc;
		}
		for(i=0;i<m_nTotalCh;i++){ //在模拟扫描过程中提取出空闲的模拟通道暂时存起来
			if((ch=m_entSsmdll.entSsmPickup(i))==0) {
				System.out.println(i);
				((CTrunkStruct) trunkinfo[i]).pPhoNum=pPhoNum;
				((CTrunkStruct) trunkinfo[i]).toFaxCh=hch;
				((CTrunkStruct) trunkinfo[i]).lineState=1;
				picsuc=true;
				break;
			}else 	m_entSsmdll.entSsmHangup(i);
		}
		return picsuc;
	}
				
//接口状态============	
	//启动接口输出
	public void FaxTimerStart() {
		// Runs one FaxesClosure task once, 100 ms after the call; it does not repeat.
		m_timer.schedule(new FaxesClosure(this), 100); //100:延时100ms
	}
	
	//停止接口输出
	public void FaxTimerStop() {
		// Cancels the shared timer for good, including the repeating task that main schedules.
		m_timer.cancel();
	}
	
	//set FAX MAX SPEED
	public boolean FaxSetMaxSpeed(int speed){
		// Only 4800, 9600 and 14400 are stored and passed to the board; any other value returns
		// false and leaves m_speed unchanged.
		switch(speed){
		case 4800:
		case 9600:
		case 14400:
			m_speed=speed;
			m_entSsmdll.entSsmFaxSetMaxSpeed(m_speed);
			return true;
		default:
			return false;
		}
	}
	//get FAX MAX SPEED
	public int FaxGetMaxSpeed(){
		return m_speed;
	}
	
	//set FaxSetRecPathFile
	public String FaxSetRecPathFile(String szRecPathFile){
		// An empty argument leaves the stored path unchanged, and in either case the argument is
		// returned. A null argument throws NullPointerException from compareTo.
		if("".compareTo(szRecPathFile)==0){
		}else{
			m_szRecPathFile=szRecPathFile;
			return m_szRecPathFile;
		}	
		return szRecPathFile;
	}
	//get FaxGetRecPathFile
	public String FaxGetRecPathFile(){
		return m_szRecPathFile;		
	}
	
	//set FaxSetSendPathFile
	public String FaxSetSendPathFile(String szSendPathFile){
		// Same rule as FaxSetRecPathFile: an empty argument keeps the old send path.
		if("".compareTo(szSendPathFile)==0){
		}else{
			m_szSendPathFile=szSendPathFile;
			return m_szSendPathFile;
		}
		return szSendPathFile;
	}
	//get FaxGetSendPathFile
	public String FaxGetSendPathFile(){
		return m_szSendPathFile;
	}
	
	//set FAX TAB SHOW
	public boolean FaxSetTabShow(int nTabShow){
		// Only 0 or 1 are stored; myScanATrunkCh reads the value at the start of each pass to
		// decide whether ringing lines are picked up.
		switch(nTabShow){
		case 0:
		case 1:
			m_nTabShow=nTabShow;
			return true;
		default:
			return false;
		}
	}
	//get FAX TAB SHOW
	public int FaxGetTabShow(){
		return  m_nTabShow;
	}
	
	//set FaxSetAutoFaxMode  设置接收模式
	public boolean FaxSetAutoFaxMode(int AutoFaxMode){
		// Only 0 or 1 are stored; fax step 1 passes the value to entSsmFaxSetSendMode before each
		// send.
		switch(AutoFaxMode){
		case 0:
		case 1:
			m_AutoFaxMode=AutoFaxMode;
			return true;
		default:
			return false;
		}
	}
	//get FaxGetAutoFaxMode
	public int FaxGetAutoFaxMode(){
		return m_AutoFaxMode;
	}
	
	//get checksuc
	public boolean FaxGetchecksuc(){
		return m_checksuc;
	}
	
	//get chinfo
	public Object[] FaxGetChinfo(){
		// Returns the field itself, so callers see the live scan state and can change it.
		return faxchinfo;
	}
	//get trunkinfo
	public Object[] FaxGettrunkinfo(){
		return trunkinfo;
	}
	
	//传真测试 退出
	public void FaxExit() {
		// Cancels the timer first, then closes the board; main also calls this when initialization
		// fails.
		this.FaxTimerStop();
		m_entSsmdll.entSsmCloseCti();
		return;
	}
	
	//传真测试 判断所有通道是否空闲
	public boolean FaxIsAllChIdle(){
		int i=0,ch=-1;
		boolean boo_result=false;

		for(i=0;i<m_nTotalCh;i++){
			ch=myFindAnIdleCh();
		if(ch==-1){
			break;
		}
		}
		if(i==m_nTotalCh&&ch==-1){
			boo_result=true;
		}
		return boo_result;
	}
			
public static void main(String[] args){
    boolean inisuc=false;
    String lpSsmCfgFileName  =new String("D:\\test4404\\ShConfig.ini");
    String lpIndexCfgFileName=new String("D:\\test4404\\ShIndex.ini");
        
    Faxes faxes=new Faxes();
        
    // On failure the board is closed and main returns before any task is scheduled.
    inisuc=faxes.FaxInition(lpSsmCfgFileName, lpIndexCfgFileName);//初始化系统系统参数

    System.out.println(inisuc);
    if(!inisuc){
    	System.out.println("信息: 系统初始化失败!");
        faxes.FaxExit();    //清理相关内容并退出
        return;
	}
        
    System.out.println(faxes.m_nTabShow);
    System.out.println("信息: 系统初始化成功!");
        
	faxes.FaxSetMaxSpeed(9600);  
	System.out.println(faxes.m_nTabShow);
	// Mode 1 means ringing lines are not picked up, so only the outgoing call proceeds.
	faxes.FaxSetTabShow(1);
	    
	// Reserves a trunk and stores the number; dialing happens when myScanATrunkCh next handles
	// that trunk in step 0.
	inisuc=faxes.mySendFax("2016");
	System.out.println(inisuc);
        
	System.out.println(faxes.m_nTabShow);		

	TimerTask task = new FaxesClosure2(faxes);	
	// Repeats the task every 200 ms starting now. new Timer() runs on a non-daemon thread, so the
	// JVM keeps running after main returns until the timer is cancelled.
	faxes.m_timer.schedule(task, 0, 200);	
			
	System.out.println("退出系统以后!");
			
}
}
