/*
 * Base for request-handling models: execute stores the request, the response and any existing
 * session, creates a database helper on first use, then runs the subclass's performTask. The query
 * and update helpers delegate to that helper. On failure they log, pass the exception to
 * processException and return null or false instead of throwing. getPageCount and getPageResult
 * split a query's rows into pages of maxPageCount and share the cached totalPages between calls.
 */
package common.business;

import common.db.DBManipulation;
import common.exception.AppException;
import common.log.Logger;
import common.utils.ConstTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public abstract class BaseBusinessModel  {

    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected PageContext pageContext; 

    protected HttpSession session;
    private DBManipulation dbManipulation = null;

    protected Logger logger = null;

    private AppException appException = null;

    private int maxPageCount =50;
    /**
     * -1 means not yet counted and 0 means no rows; any other value is taken as already known, so
     * the count is taken at most once per instance.
     */
    private int totalPages =-1;


    public BaseBusinessModel() {
		logger = new Logger();

    }

    /**
     * Relies on the response set by execute; a failure is logged and passed to processException
     * instead of propagating.
     */
    protected void setRedirectUrl(String nextUrl) {
	try
	{
		response.sendRedirect(nextUrl);
	}
	catch(Exception e)
	{
		logger.writeLog(Logger.ERROR, "", "", "common.data.BaseBusinessModel", "requestForward",e.getMessage());
		processException(e);
	}
    }

    protected void requestForward(String nextUrl) {
	try
	{
		request.getRequestDispatcher(nextUrl).forward(request, response);
		
	}
	catch(Exception e)
	{
		logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "requestForward",e.getMessage());
		processException(e);
	}

    }

  /**
   * getSession(false) returns null when no session exists, so session-based helpers need a session
   * created elsewhere. The database helper is built once per model instance; if construction fails
   * the field stays null, so the next init or initialize tries again.
   */
  private void init(HttpServletRequest request, HttpServletResponse response){

   	this.request = request;
    	this.response = response;
  	    this.session = request.getSession(false);
       //對於每一個HTTP請求,都開一個連接數據庫
      if(dbManipulation ==null)
      {
    	  try
    	  {
    		  dbManipulation = new DBManipulation(ConstTable.DB_POOLNAME);
    	  }
    	  catch(Exception e)
    	  {
    		  logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "init",e.getMessage());
    		  dbManipulation =null;
    		  processException(e);
    	  }
      }
   }

 protected void initialize(){

      //對於每一個HTTP請求,都開一個連接數據庫
      if(dbManipulation == null)
      {
    	  try
    	  {
    		  dbManipulation = new DBManipulation(ConstTable.DB_POOLNAME);
    	  }
    	  catch(Exception e)
    	  {
    		  logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "initialize",e.getMessage());
    		  dbManipulation =null;
    		  processException(e);
    	  }
      }
   }

    /**
     * Does nothing once the response is committed. Only an AppException wrapping an SQLException
     * is stored in the session under DB_ERROR; other AppExceptions are not recorded, and any other
     * exception is only printed. A failure here, such as a null session, is logged rather than
     * thrown.
     */
    protected void processException(Exception e) {

        try {

            if (!response.isCommitted()) {
                if (e instanceof AppException) {
                    //只需要記錄DB exception
                    if (((AppException) e).getOriginalException() instanceof
                            SQLException) {
                        session.setAttribute(ConstTable.DB_ERROR, e);
                        e.printStackTrace();
                    }
                }
                else {
                    e.printStackTrace();
                }
           }
        }
        catch (Exception IOe) {
        	logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "processException",IOe.getMessage());
        }
    }

    /**
     * Returns null after any failure, including a null helper when init could not create one; the
     * failure also goes through processException.
     */
    public String[][] executeQuery(String strSql,int colVal,
    								int startRow,int rowCount,
    								long timeout)
    {
    	String[][] result = null;
		try
		{
			result = dbManipulation.execSQL(strSql, colVal, startRow, rowCount, timeout);
		}
		catch(Exception e)
		{
			logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "executeQuery",e.getMessage());
			result = null;
			processException(e);
		}
		return result;
    }
    public ArrayList executeQuery(String strSql,int colVal)
    {
    	ArrayList list =null;
		try
		{
			list = dbManipulation.execSQL(strSql, colVal);
			
		}
		catch(Exception e)
		{
			logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "executeQuery",e.getMessage());
			list = null;
			processException(e);
		}
		return list;
    }
    public boolean executeUpdate(String strSql)
    {
    	boolean isUpdate = false;
    	try
    	{
    		isUpdate = dbManipulation.execUpdate(strSql);
    	}
    	catch(Exception e)
    	{
    		logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "executeUpdate",e.getMessage());
    		processException(e);
    	}
    	return isUpdate;
    }



    /**
     * Order matters: init must run before performTask so that request, response, session and the
     * database helper are in place; exceptions from performTask are logged and handled here, not
     * rethrown.
     */
    public void execute(HttpServletRequest request, HttpServletResponse response){
	init(request, response);
	try {
	    performTask();
	}
	catch(Exception e) {
		logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "execute",e.getMessage());
		processException(e);
	}
    }

    public void execute(HttpServletRequest request, HttpServletResponse response,PageContext pageContext){
	// Set before init so that performTask can already use the page context.
	this.pageContext = pageContext;
	init(request, response);
	try {
	    performTask();
	}
	catch(Exception e) {
		logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "getParameters",e.getMessage());
		processException(e);
	}
    }


    /**
     * Keeps only the first value of a repeated parameter, since getParameter returns the first
     * one; returns null if reading fails.
     */
    public Hashtable getParameters() {


      try {
        Enumeration parameterNames = request.getParameterNames();

        Hashtable params = new Hashtable();
        String key = new String();
        String value = new String();
        while (parameterNames.hasMoreElements()) {
          key = (String)parameterNames.nextElement();

          value = request.getParameter(key);
          params.put(key, value);

        }

        return params;
      }
      catch (Exception ex) {
    	  logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "getParameters",ex.getMessage());
          return null;
      }

    }

    public void setAppException(AppException appException) {
        this.appException = appException;
        session.setAttribute("appException", appException);
    }

    /**
     * Read-once: the field is cleared, so a second call returns null, while the copy that
     * setAppException put in the session remains.
     */
    public AppException getAppException() {
        AppException ae = appException;
        appException = null;
        return ae;
    }
    public int getPageCount(String sql,int colVal)
    {
    	try
    	{
    		 String result[][] = executeQuery(sql,colVal,0,0,1);
    		 // An empty or failed query returns 0 without touching totalPages.
    		 if(result==null || result.length==0)
    			 return 0;
    		 // Rounds up: 120 rows at 50 per page gives 120 % 50 = 20, so 120 / 50 + 1 = 3 pages;
    		 // 100 rows gives exactly 2.
    		 int totalRecord = result.length;
    		 if(totalRecord % maxPageCount ==0)
    		 {
    			 this.totalPages = totalRecord/maxPageCount;
    		 }
    		 else
    		 {
    			 this.totalPages = (totalRecord/maxPageCount)+1;
    		 }
    		 return this.totalPages;
    	}
    	 catch(Exception ex)
         {
             logger.writeLog(Logger.ERROR, "" , "","common.data.BaseBusinessModel", "getPageCount",ex.getMessage());
             return 0;
         }
    }
    
    public String[][] getPageResult(String sql,int colVal,int pageId)
    {
        try
        {
        	// A count is taken only while totalPages is -1; after that the cached value is reused
        	// even if sql differs, so one instance should page only one query.
        	if(totalPages ==0)
        		return null;
        	if(totalPages ==-1)
        		this.totalPages=this.getPageCount(sql, colVal);
        	
        	// pageId is clamped into 1..totalPages: with 3 pages, 0 becomes 1 and 7 becomes 3.
        	if(pageId <=0)
        		pageId =1;
        	
        	if(pageId > totalPages)
        		pageId = totalPages;
        	
        	// Zero-based offset: page 3 at 50 rows per page starts at row 100.
        	int startRow = (pageId - 1)*this.maxPageCount;
        	String[][] result = this.executeQuery(sql, colVal, startRow, maxPageCount,ConstTable.QUERY_TIMEOUT);
        	if(result==null || result.length==0)
        		return null;
        	return result;
        	
        }
        catch(Exception ex)
        {
            logger.writeLog(Logger.ERROR, "" , "","common.data.BaseBusinessModel", "getPageResult",ex.getMessage());
            return null;
        }
    }
    /**
     * Affects only counts and offsets computed afterwards; a totalPages value already cached is
     * not recomputed.
     */
    public void setMaxPageCount(int maxPageCount) {
		this.maxPageCount = maxPageCount;
	}

	public abstract void performTask()throws Exception;
    
	public boolean executeUpdate(String[] strSql)
    {
    	boolean isUpdate = false;
    	try
    	{
    		isUpdate = dbManipulation.execUpdate(strSql);
    	}
    	catch(Exception e)
    	{
    		logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "executeUpdate",e.getMessage());
    		processException(e);
    	}
    	return isUpdate;
    }
	  /**
	   * Returns null after a failure, once it is logged and passed to processException.
	   */
	  public ArrayList executeUpdateSelect(String[] strSql,int colVal)
	    {
	    	ArrayList list =null;
			try
			{
				list = dbManipulation.execUpdateSelect(strSql, colVal);
				
			} 
			catch (Exception e) {

				logger.writeLog(Logger.ERROR, "" ,"","common.data.BaseBusinessModel", "executeUpdateSelect",e.getMessage());
				processException(e);

			}	
			return list;
	    }
	  public Connection getConnection() throws Exception
	    {
		  return null;
	    }

	/**
	 * 將SessionObject set 進 session 里
	 */
	protected void setSessionObject(String objKey, Object object) {
		session.setAttribute(objKey, object);
	}
	
	/**
	 * Requires a session to exist, because init does not create one.
	 */
	protected Object getSessionObject(String objKey) {
		return session.getAttribute(objKey);
	}

}
