package common.exception;

import common.utils.ConstTable;
import common.utils.Utils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A generic Application Exception class 
 */
public class AppException extends Exception {

    protected String mErrorCode = null;
    protected String mArg = null;
    private String mDestURL = null;
    private String mPageID = null;
    /**
     * This is kept apart from the standard cause. No constructor passes it on, so getCause() stays
     * null.
     */
    protected Exception mOrginalException = null;

    private String mErrorSQL = null;
    private String mErrorTime = null;
    private String mErrorContext = null;

    /**
     * No constructor passes a message to Exception, so super.getMessage() is null whenever no
     * error code is set.
     */
    public AppException() {
    }

    public AppException(String inCode) {
        mErrorCode = inCode;
    }

    public AppException(String inCode, String inArg) {
        mErrorCode = inCode;
        mArg = inArg;
    }
    
    /**
     * set the error sql 
     */
    public void setErrorSQL(String inSql) {
        mErrorSQL = inSql;
    }
    /**
     * set the error time 
     */
    public void setErrorTime(String inTime) {
        mErrorTime = inTime;
    }
    /**
     * set the error context 
     */
    public void setErrorContext(String inContext) {
        mErrorContext = inContext;
    }
    /**
     * get the error sql 
     */
    public String getErrorSQL() {
        return mErrorSQL;
    }
    /**
     * get the error time 
     */
    public String getErrorTime() {
        return mErrorTime;
    }
    /**
     * get the error context 
     */
    public String getErrorContext() {
        return mErrorContext;
    }
    public String getDestURL(){
        return mDestURL;
    }
    public void setDestURL(String inDestURL){
        mDestURL = inDestURL;
    }
    
    public String getPageID(){
        return mPageID;
    }    
    
    public void setPageID(String inPageID){
        mPageID = inPageID;
    }   
    /**
     * Returns the error message for the error code, read from the error message
     * properties file and prefixed with the argument, if any. If the code is not
     * found, the code itself is appended instead. Without an error code the
     * message of the superclass is returned.
     */
    public String getMessageFromFile()
    {
        if (mErrorCode == null){
            return super.getMessage();
        }

        ResourceBundle resource;
        String stErrorMsg = mArg;        
        
        if (stErrorMsg == null){
            stErrorMsg = "";
        }
        else if (stErrorMsg != "")
            stErrorMsg = stErrorMsg + "";

        try {
            // The bundle is looked up on every call. If the bundle itself is missing, getBundle
            // throws MissingResourceException too, and the code is appended. For example, argument
            // "Name: " with code E00002 gives "Name: E00002".
            resource = ResourceBundle.getBundle(ConstTable.ERROR_MESSAGE_PROPERTIES);
            stErrorMsg = stErrorMsg + resource.getString(mErrorCode);
            
        }catch(MissingResourceException ex)
        {
            stErrorMsg = stErrorMsg + mErrorCode;
        }
         
        return stErrorMsg;
    }
    
    
    /**
     * Returns the error message for the error code, looked up through
     * Utils.getErrorMessage and prefixed with the argument, if any. If the code
     * is not found, the code itself is appended instead. Without an error code
     * the message of the superclass is returned.
     */
    public String getMessage()
    {
        if (mErrorCode == null){
            return super.getMessage();
        }

        String stErrorMsg = mArg;        
        
        if (stErrorMsg == null){
            stErrorMsg = "";
        }
        else if (stErrorMsg != "")
            stErrorMsg = stErrorMsg + "";

        try {
            // Only MissingResourceException falls back to the code. Any other exception from
            // Utils.getErrorMessage propagates to the caller.
            stErrorMsg = stErrorMsg + Utils.getErrorMessage(mErrorCode);
            
        }catch(MissingResourceException ex)
        {
            stErrorMsg = stErrorMsg + mErrorCode;
        }
         
        return stErrorMsg;
    }    
    
    /**
     * set original exception, it's for debug purpose to find the original 
     * exception location.
     */
    public void setOriginalException(Exception inException){
        mOrginalException = inException;
    }
    
    /**
     * get original exception, it's for debug purpose to find the original 
     * exception location.
     */
    public Exception getOriginalException(){
        return mOrginalException;
    }
    
    
    public void setErrorCode(String inCode){
        mErrorCode = inCode;
    }
    
    public String getErrorCode(){
        return mErrorCode;
    }
    
    /**
     * Prints the stack trace.
     */
    public void printStackTrace(){
        // When an original exception is set, its trace replaces this one, so this exception's own
        // throw site is not printed. The same rule holds for the writer and stream overloads.
        if (getOriginalException() == null)
            super.printStackTrace();
        else{
            Exception orgEx = getOriginalException();
            orgEx.printStackTrace();    
        }
    }
    /**
     * Prints the stack trace.
     */
    public void printStackTrace(PrintWriter pw)
    {
        if (getOriginalException() == null)
            super.printStackTrace(pw);
        else{
            Exception orgEx = getOriginalException();
            orgEx.printStackTrace(pw);    
        }
    }
    /**
     * Prints the stack trace.
     */
    public void printStackTrace(PrintStream ps)
    {
        if (getOriginalException() == null)
            super.printStackTrace(ps);
        else{
            Exception orgEx = getOriginalException();
            orgEx.printStackTrace(ps);    
        }
    }
    
    

    public static void main(String[] argv)
    {
        try{
            // This prints " " followed by the text found for E00002, or " E00002" when no text is
            // found.
            throw new AppException("E00002", " ");
        }catch(AppException e){
            System.out.println(e.getMessage());
        }
    }
    
    
}
