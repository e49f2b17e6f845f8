package common.exception;

import common.utils.ConstTable;
import common.utils.GlobalInfo;
import common.utils.Utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 *  Implementation of Error List 
 */
public class ErrorList{

    /**
     * These two Vectors run in parallel: index i in each belongs to the same error. Every add
     * appends to both so they stay aligned.
     */
    protected Vector mErrorCodeList = new Vector();    
    protected Vector mArgList = new Vector();
    
    /**
     * Codes and arguments are copied in the exception's order, so indexes match between the two
     * objects.
     */
    public ErrorList(InspectorException inInspectEx){
        String errCode;
        String errArg;

        int numLoop = inInspectEx.getNumOfError(); 
        for(int i=0; i<numLoop; i++)
        { 
            errCode = inInspectEx.getErrorCode(i);
            errArg = inInspectEx.getArg(i);

            addErrorCode(errCode, errArg);
        }
    }                               
    
    /**
     * The single-code forms store "" as the argument, so messages get no prefix.
     */
    public ErrorList(String inErrorCode){
        addErrorCode(inErrorCode, "");
    }

    public ErrorList(String inErrorCode, String inErrorArg){
        addErrorCode(inErrorCode, inErrorArg);
    }
    
    /**
    *  Save this object in the User Profile. 
    *  @param session HttpSession object of the request.
    */
    public void save(HttpSession session)
    {
        GlobalInfo global = new GlobalInfo();
        // save, clear and getErrorList all use ERRORLIST_KEY. Anything else stored under that key
        // makes the cast in getErrorList throw ClassCastException.
        global.setUserProfile(ConstTable.ERRORLIST_KEY, this, session);
    }
    
    
    /** 
    *  Remove this object from the User Profile.
    *  @param session HttpSession object of the request.
    */
    public static void clear(HttpSession session)
    {
        GlobalInfo global = new GlobalInfo();
        global.removeUserProfile(ConstTable.ERRORLIST_KEY, session);
    }
    
    /**
    *  Return the Error List instance from the User Profile.
    *  @param session HttpSession of the request.
    */
    public static ErrorList getErrorList(HttpSession session)
    {
        GlobalInfo global = new GlobalInfo();
        return (ErrorList) global.getUserProfile(ConstTable.ERRORLIST_KEY, session);
    }    
    
    public void addErrorCode(String inErrorCode){
        mErrorCodeList.addElement(inErrorCode);
        mArgList.addElement("");
    }
    
    public void addErrorCode(String inErrorCode, String inArg){
        mErrorCodeList.addElement(inErrorCode);
        mArgList.addElement(inArg);
    }  
    
    /**
     * This method retrieves the message from the file for one error/message.
     */
    public String getErrorMessageFromFile(int index)
    {
        // The index must lie in 0..getNumOfError()-1, otherwise elementAt throws. A null code
        // returns null instead of a message.
        String strCode = (String) mErrorCodeList.elementAt(index);
        if (strCode == null)
            return null;

        String stErrorMsg = (String) mArgList.elementAt(index);
        if (stErrorMsg == null)
            stErrorMsg = "";
        else if (stErrorMsg != "")
            stErrorMsg = stErrorMsg + "";

        ResourceBundle resource;        
        try {
            // The bundle is read directly here, while getErrorMessage goes through Utils. Both
            // append the bare code when the text is missing.
            resource = ResourceBundle.getBundle(ConstTable.ERROR_MESSAGE_PROPERTIES);
            stErrorMsg = stErrorMsg + resource.getString(strCode);
            
        }catch(MissingResourceException ex)
        {
            stErrorMsg = stErrorMsg + strCode;
        }
         
        return stErrorMsg;        
    }
        
    /**
     * This method retrieves the message for one error/message.
     */
    public String getErrorMessage(int index)
    {
        String strCode = (String) mErrorCodeList.elementAt(index);
        if (strCode == null)
            return null;

        String stErrorMsg = (String) mArgList.elementAt(index);
        if (stErrorMsg == null)
            stErrorMsg = "";
        else if (stErrorMsg != "")
            stErrorMsg = stErrorMsg + "";

        try {
            stErrorMsg = stErrorMsg + Utils.getErrorMessage(strCode);
            
        }catch(MissingResourceException ex)
        {
            stErrorMsg = stErrorMsg + strCode;
        }
         
        return stErrorMsg;        
    }    
    
    /**
     * This method retrieves error code for one error/message.
     */
    public String getErrorCode(int inIndex)
    {
        String strCode = (String) mErrorCodeList.elementAt(inIndex);
        return strCode;
    }     
    
    /**
     * get number of errors contained in the list
     */
    public int getNumOfError(){
        
        return mErrorCodeList.size();
    } 

}
