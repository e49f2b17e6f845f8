/*
 * Base for request handlers that the servlet layer fills through setters before use. It keeps
 * config, context, session, request, response and parsed input as protected fields for subclasses.
 * Helpers read parameters by key with an optional suffix, and resolve relative page names against
 * the current page. They also build "Bad Parameter." messages, re-decode all parameters into a
 * map, and redirect or forward to the next page. finish is an empty hook that subclasses may
 * override.
 */
package common.servlet;

import common.log.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The subclass host all of the Pattern for Servlet Request.
 */
public abstract class AbstractRequestPattern {
	protected final static String lineSeparator = System.getProperty("line.separator") ;
	protected ServletConfig servletConfig ;
	protected ServletContext servletContext ;
	protected HttpSession httpSession ;
	protected HttpServletRequest httpServletRequest ;
	protected HttpServletResponse httpServletResponse ;
	protected Logger logger = new Logger() ;
	protected java.util.List inputDataList ; 
	protected Map inputDataMap ;
	
	public void setServletConfig(ServletConfig argServletConfig){
		servletConfig = argServletConfig ;
	}
	public void setServletContext(ServletContext argServletContext){
		servletContext = argServletContext ;
	}
	public void setHttpSession(HttpSession argHttpSession){
		httpSession = argHttpSession ;
	}
	public void setHttpRequest(HttpServletRequest argHttpServletRequest){
		httpServletRequest = argHttpServletRequest ;
	}
	public void setHttpResponse(HttpServletResponse argHttpServletResponse){
		httpServletResponse = argHttpServletResponse ;
	}
	public void setInputDataList(java.util.List argInputDataList){
		inputDataList = argInputDataList ;
	}
	public void setInputDataMap(Map argInputDataMap){
		inputDataMap = argInputDataMap ;
	}
	/**
	 * Does nothing here; the status is ignored unless a subclass overrides it.
	 */
	protected void finish(boolean argStatus){
		
	}
	/**
	 * A name without a leading slash is prefixed with the directory of the page held in the
	 * suffix-named parameter. For suffix "_p", with "_p" = "/app/list.jsp" and "next_p" =
	 * "edit.jsp", the result is "/app/edit.jsp".
	 */
	protected String getPageName(HttpServletRequest argHttpServletRequest, String argKey, String argSuffix){
		String pageName = getParameter(argHttpServletRequest, argKey, argSuffix) ;
		if(pageName == null)
			return null ;
		
		if (!pageName.startsWith("/")){
			String thisPageName = getParameter(argHttpServletRequest, "", argSuffix) ;
			if(thisPageName != null){
				int index = thisPageName.lastIndexOf("/") ;
				// index must be above 0, so a current page like "/list.jsp" leaves the name
				// unchanged.
				if(index > 0)
					pageName = thisPageName.substring(0, index + 1) + pageName ;
			}
		}
		return pageName ;		
	}
	protected String getParameter(HttpServletRequest argHttpServletRequest, String argKey, String argSuffix){
		// Tries key plus suffix first, then key alone. For key "page" and suffix "_1" it checks
		// "page_1", then "page". String.valueOf turns a null suffix into "null".
		String value = argHttpServletRequest.getParameter(String.valueOf(String.valueOf(argKey)) + String.valueOf(String.valueOf(argSuffix))) ;
		if(value == null)
			value = argHttpServletRequest.getParameter(argKey);
		return value ;
	}
	protected String[] getParameterValues(HttpServletRequest argHttpServletRequest, String argKey, String argSuffix){
		// Same two-step lookup as getParameter, returning all values of the parameter.
		String value[] = argHttpServletRequest.getParameterValues(String.valueOf(String.valueOf(argKey)) + String.valueOf(String.valueOf(argSuffix))) ;
		if(value == null)
			value = argHttpServletRequest.getParameterValues(argKey);
		return value ;
	}
	protected String getParameterErrorMessage(String argKeyString, String argValueString){
		String parameterErrorMessage = String.valueOf(String.valueOf((new StringBuffer("Bad Parameter.")).append("[key=").append(argKeyString).append(", ").append("value=").append(argValueString).append("] "))) ;
		return parameterErrorMessage ;
	}
	protected String getParameterErrorMessage(String argKeyString, String argSuffix, String argValueString){
		String parameterErrorMessage = String.valueOf(String.valueOf((new StringBuffer("Bad Parameter.")).append("[key=").append(argKeyString).append(", ").append("suffix=").append(argSuffix).append(", ").append("value=").append(argValueString).append("] "))) ;
		return parameterErrorMessage ;
	}
    /**
     * Takes each value as ISO-8859-1 bytes and decodes them as GBK, recovering Chinese text that
     * arrived as Latin-1. Only the first value of a multi-valued parameter is kept.
     */
    protected Map changeParameterToMap(HttpServletRequest argHttpServletRequest) throws Throwable{
    	Hashtable hash=new Hashtable();
    	Enumeration enumParam=argHttpServletRequest.getParameterNames();
	 	while (enumParam.hasMoreElements()){
	 	       String key=(String)enumParam.nextElement();
	 	       hash.put(key,new String(argHttpServletRequest.getParameter(key).getBytes("8859_1"),"GBK"));
    	}
    	return hash;
    }
    
	protected void displayRedirectPage(String argNextPageName, HttpServletRequest argHttpServletRequest, HttpServletResponse argHttpServletResponse, ServletContext argServletContext) throws IOException, ServletException {
		// Static pages, those ending in "/", ".htm", ".html" or ".shtml", go to the client as a
		// redirect; anything else is forwarded on the server.
		if((argNextPageName.endsWith("/")) || (argNextPageName.endsWith(".htm")) || (argNextPageName.endsWith(".html")) || (argNextPageName.endsWith(".shtml"))) {
			// GET requests and HTTP/1.0 clients get sendRedirect. Other methods on HTTP/1.1 get
			// 303 See Other with a Location header, so the client follows with a GET.
			if((argHttpServletRequest.getMethod().equals("GET")) || (argHttpServletRequest.getProtocol().equals("HTTP/1.0"))) {
				argHttpServletResponse.sendRedirect(argNextPageName);
			} else {
				argHttpServletResponse.setStatus(HttpServletResponse.SC_SEE_OTHER);
				argHttpServletResponse.setHeader("Location", argNextPageName);
			} // if-else
		} else {
			RequestDispatcher dispatcher = null ;
			dispatcher = argServletContext.getRequestDispatcher(argNextPageName);
			// ServletContext dispatchers need a context-relative path starting with "/"; the
			// request's dispatcher also accepts paths relative to the current request.
			if(dispatcher==null)
				dispatcher=argHttpServletRequest.getRequestDispatcher(argNextPageName);
			dispatcher.forward(argHttpServletRequest, argHttpServletResponse);
		}
	}

}
