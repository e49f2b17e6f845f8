/*
 * Groups channel fax settings and progress fields as package-visible members with no methods;
 * every field starts at the Java default of null or zero.
 */
package obnonix;

public class Chinfo {
        //global parameters.
        String pChErrMsg;
        String fnRcvFaxFile;
        String PhoNum;
        String Page;
        String GetID;
        int MaxFaxSpeed;
        int Direction; //发送为0 接收为1
        int Go;
        int  OffLine;
        int  Step;
        int  Mode;
        int Fax_Answered;
        String szRecPathFile;
        String szSendPathFile;
        char  bHaveStartPage;
        char  nStartPage;
        char  nEndPage;
        char  ucCheckEnd;
        int nTrunkch;
    }
