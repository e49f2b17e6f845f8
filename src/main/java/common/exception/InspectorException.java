/*
 * Collects several errors in one exception: addErrorCode appends a code and its argument to two
 * parallel vectors, storing the empty string when no argument is given. Each entry becomes text
 * through getMessage, via Utils.getErrorMessage, or getMessageFromFile, via the ResourceBundle
 * named by ConstTable.ERROR_MESSAGE_PROPERTIES. Both put the argument before the looked-up text
 * and fall back to the raw code when the lookup throws MissingResourceException. main shows the
 * add, throw and read sequence.
 */
package common.exception;

import common.utils.ConstTable;
import common.utils.Utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 *  Exception carrying a list of error codes together with their arguments.
 */
public class InspectorException extends Exception{

    /**
     * Index i of both vectors describes the same error; each addErrorCode here appends to both,
     * which keeps the indexes aligned.
     */
    protected Vector mErrorCodeList = new Vector();    
    protected Vector mArgList = new Vector();
    
    public void addErrorCode(String inErrorCode){
        mErrorCodeList.addElement(inErrorCode);
        mArgList.addElement("");
    }
    
    public void addErrorCode(String inErrorCode, String inArg){
        mErrorCodeList.addElement(inErrorCode);
        mArgList.addElement(inArg);
    }    
    
    public String getErrorCode(int index){
        return (String)mErrorCodeList.elementAt(index);
    }
    
    public String getArg(int index){
        return (String)mArgList.elementAt(index);
    }
    
	/**
	 * This method retrieves the message for one error/message.
	 */
	public String getMessage(int index)
	{
		// An index outside 0 to getNumOfError()-1 makes elementAt throw
		// ArrayIndexOutOfBoundsException; a null code returns null before any lookup.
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
			// For example, code "E00009" with argument "Row 3: " and no message found gives "Row
			// 3: E00009".
			stErrorMsg = stErrorMsg + strCode;
		}
         
		return stErrorMsg;        
	}

    /**
     * This method retrieves the message from the file for one error/message.
     */
    public String getMessageFromFile(int index)
    {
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
            // The bundle is loaded on each call; a missing bundle or unknown code throws
            // MissingResourceException, which is caught below.
            resource = ResourceBundle.getBundle(ConstTable.ERROR_MESSAGE_PROPERTIES);
            stErrorMsg = stErrorMsg + resource.getString(strCode);
            
        }catch(MissingResourceException ex)
        {
            stErrorMsg = stErrorMsg + strCode;
        }
         
        return stErrorMsg;        
    }    
    
    /**
      * get number of errors contained in the exception
      */
    public int getNumOfError(){
        
        return mErrorCodeList.size();
    }

    
    
    public static void main(String[] argv)
    {
        try{
            InspectorException ex = new InspectorException();
            ex.addErrorCode("E00001");
            ex.addErrorCode("E00003");
            throw ex;
        }catch(InspectorException e){
            for(int i=0; i<e.getNumOfError(); i++){
                System.out.println(e.getErrorCode(i));
                System.out.println(e.getMessage(i));
            }
        }
    }
    
    
}
