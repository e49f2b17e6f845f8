/*
 * Package-private data holder for one fax channel's state: send and receive file paths, page
 * range, speed, direction, mode, step and nTrunkch.
 */
package common.fax;

public class Chinfo {
    String pChErrMsg;
    String fnRcvFaxFile;
    String PhoNum;

    String Page;
    String GetID;

    int MaxFaxSpeed;
    int Direction;
    int Go;
    int OffLine;

    int Step;
    int Mode;

    int Fax_Answered;

    String szRecPathFile;
    String szSendPathFile;
    char bHaveStartPage;
    char nStartPage;
    char nEndPage;

    char ucCheckEnd;

    int nTrunkch;

}
