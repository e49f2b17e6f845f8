/*
 * Package-private data holder for one line's call state: number, caller ID, DTMF digit, timeout
 * and step.
 */
package common.fax;

public class CTrunkStruct {
    int nShow;
    boolean EnCalled;
    int lineState;
    String pChErrMsg;

    String pPhoNum;
    String pCallerId;

    char dtmf;
    int toFaxCh;
    int dwTimeOut;
    int Step;

    int Fax_Answered;

}
