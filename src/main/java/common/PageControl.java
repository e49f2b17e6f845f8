/*
 * Renders the pager bar for list pages as an HTML table with a page-size dropdown, a current-page
 * and record-count line, and first, previous-group, page-number, next-group and last links. The
 * constructor gets a session bean from JNDI, and its getOptUsrSet supplies per-user settings such
 * as allowed page sizes (ROWPERPAG), the default size and the language flag. showing writes the
 * bar straight to a JspWriter, while setPageControlTable builds it into the public
 * pageControlTable field for the caller to read. Pages are shown in groups of six, and every link
 * sends root, myPageIndex and myPageCount back to strUrl.
 */
package common;

import common.log.Logger;

import doclib.ExceptionHandle;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class PageControl
{
	/**
	 * Home and remote references for the settings bean, set by a constructor and used by showing,
	 * the dbURL-taking setPageControlTable and getDefaultPageNum(dbURL, usr_id).
	 */
	OptSesEJBHome optSesEJBHome = null;
	OptSesEJB optSesEJB = null;
	
	/**
	 * Output of setPageControlTable; each successful call replaces it, and a call that throws
	 * leaves the previous markup, initially empty, in place.
	 */
	public String pageControlTable = "";
	Logger log = new Logger();
	
	/**
	 * Read by the seven-argument setPageControlTable and by getDefaultPageNum(); while it is empty
	 * they fall back to the 10/50/100 list and to 10 rows. The methods that query the bean declare
	 * local variables of the same name, which shadow this field and leave it unchanged.
	 */
	private String optValue = "";	
	
	/**
	 * Looks up the bean home under the JNDI name OptSesEJB, narrows it for RMI-IIOP and creates a
	 * session instance. Any failure is logged and rethrown as an unchecked EJBException with a
	 * message from ExceptionHandle, so construction does not return an object without a bean.
	 */
	public PageControl()
	{
		try{
			Context initial = new InitialContext();
			Object obj = initial.lookup("OptSesEJB");
			optSesEJBHome = (OptSesEJBHome) PortableRemoteObject.narrow(obj,OptSesEJBHome.class);
			optSesEJB = optSesEJBHome.create();			
		}catch(Exception ex){									 
			log.writeLog("ERROR","","","common.paageControl","PageControl",ex.getMessage());	
			String error = ExceptionHandle.exceptionHandle(3,ex.getMessage());
			throw new EJBException(error);
		}
	}
	
	/**
	 * Same lookup as the no-argument constructor, then setService on the new bean with dbURL and
	 * the module name common; a failure in any step is logged and rethrown as EJBException.
	 */
	public PageControl(String dbURL)
	{
		try{
			Context initial = new InitialContext();
			Object obj = initial.lookup("OptSesEJB");
			
			optSesEJBHome = (OptSesEJBHome) PortableRemoteObject.narrow(obj,OptSesEJBHome.class);
			optSesEJB = optSesEJBHome.create();
			
			optSesEJB.setService(dbURL,"","common");
			
		}catch(Exception ex){									
			log.writeLog("ERROR","","","common.paageControl","PageControl",ex.getMessage());	
			String error = ExceptionHandle.exceptionHandle(3,ex.getMessage());			
			throw new EJBException(error);
		}
	}
	/**
		显示分页控制行
	 */
	public void showing(String dbURL,HttpServletRequest request,JspWriter out, String strUrl, int pageCount, int pageIndex, int pageTotal, int recordTotal, String root, Vector vctNum)
	{
		// Writes the bar directly to out. The session attribute usr_id selects that user's
		// ROWPERPAG setting; a null or empty setting raises an exception that the catch below only
		// logs, so nothing is printed.
		try{			
			HttpSession session = request.getSession();              
			String usr_id = (String)session.getAttribute("usr_id");
			
			// Local variable shadowing the field; it holds the user's allowed page sizes separated
			// by semicolons, e.g. 10;20;50.
			String optValue = optSesEJB.getOptUsrSet(dbURL,usr_id,"ROWPERPAG");	
    
			if(optValue!=null && !optValue.equals(""))
			{
				out.println("<table width='100%' border='0' cellspacing='0' class='enttbldatlst'>");
				out.println("<tr>");
				out.println("<td nowrap>每页显示"); 
                out.println("<select name='myPageCount'>");
                // A non-empty vctNum overrides the user setting as the source of dropdown options.
                if(vctNum==null || vctNum.size()==0)
				{
					if(optValue.equals(""))
					{					
						if(pageCount==10)
						out.println("<option value='10' selected>10</option>");
					    else
					    out.println("<option value='10'>10</option>");
					    if(pageCount==50)
					    out.println("<option value='50' selected>50</option>");
					    else
					    out.println("<option value='50'>50</option>");
					    if(pageCount==100)
					    out.println("<option value='100' selected>100</option>");
					    else
					    out.println("<option value='100'>100</option>");
					}else{
						// Each semicolon-separated token becomes an option, and the one equal to
						// pageCount is marked selected; setting 10;20;50 with pageCount 20 selects
						// the second. A token parseInt rejects throws, ending output midway with
						// the exception only logged.
						if(optValue.indexOf(";")!=-1)
						{
							StringTokenizer stToken = new StringTokenizer(optValue,";");
							while(stToken.hasMoreTokens())
							{
								String strNow = stToken.nextToken().trim();
								if(pageCount==Integer.parseInt(strNow.trim()))
								out.println("<option value='"+strNow+"' selected>"+strNow+"</option>");
								else
								out.println("<option value='"+strNow+"'>"+strNow+"</option>");
							}	
						}else{
							// A single size gives one option without a selected mark; being the
							// only option, the browser shows it as chosen.
							out.println("<option value='"+optValue+"'>"+optValue+"</option>");
						} 	
					
					}
				}
				else
				{
					// Each element must be a String holding an integer; the cast or parseInt
					// throws otherwise, and the option matching pageCount is selected.
					for(int hIndex=0;hIndex<vctNum.size();hIndex++)					
					{					
						if(Integer.parseInt((String)vctNum.get(hIndex)) == pageCount)	
							out.println("<option value='"+(String)vctNum.get(hIndex)+"' selected>"+(String)vctNum.get(hIndex)+"</option>");
						else				    	
							out.println("<option value='"+(String)vctNum.get(hIndex)+"'>"+(String)vctNum.get(hIndex)+"</option>");						
					}				
				}
                out.println("</select>条");
                // A total of -1 is displayed, and compared below, as one page.
                if (pageTotal==-1)pageTotal=1;
                // The button reloads strUrl with the size picked in the dropdown and no
                // myPageIndex, so the target page decides which page to show.
                out.println("<input type='button' value='再显示' class='entbtn' onclick=\"window.location='"+strUrl+"?root="+root+"&myPageCount='+myPageCount.value;\">");
                out.println("当前第<span id='myPageIndex'><b><font color=red>"+pageIndex+"</font></b></span><b><font color=red>/"+pageTotal+"</font></b>页　共<b><font color=red>"+recordTotal+"</font></b>条       <b>");
			
				// The first-page image is inert on page 1 and otherwise links to myPageIndex=1.
				if(pageIndex == 1) 				
					out.println("<img src='/entsoft/image/page_first_disable.gif' border='0'>");	
				else out.println("<a href='"+strUrl+"?root="+root+"&myPageIndex=1&myPageCount="+pageCount+"'>"
				+"<img src='/entsoft/image/page_first.gif' border='0'></a>");
			
				// (pageIndex-1)/6 is the zero-based group of six pages. Group 0 has no previous
				// group, so the image is inert; otherwise the link goes to the first page of the
				// previous group: pageIndex 14 is group 2 and links to (2-1)*6+1 = 7.
				if((pageIndex - 1)/6 < 1) 
					out.println("<img src='/entsoft/image/page_prev_disable.gif' border='0'>");	
				else out.println("<a href='"+strUrl+"?root="+root+"&myPageIndex="+(((pageIndex - 1)/6 - 1)*6+1)+"&myPageCount="+pageCount+"'>"
				+"<img src='/entsoft/image/page_prev.gif' border='0'></a>");			
				// Numbers run from the group's first page for six pages, cut at pageTotal. For
				// pageIndex 8 and pageTotal 10: begin 7, begin+6 = 13 > 10, so end is 11 and links
				// 7 to 10 are shown.
				int begin = (pageIndex - 1)/6 * 6 + 1;
				int end = begin + 6;
				if(begin + 6 > pageTotal)
				end = pageTotal + 1;								
				for(int pIndex=begin;pIndex<end;pIndex++)	
				{	  							
					// Every number, the current one included, is a link; the current page only
					// differs by its red colour.
					if(pageIndex == pIndex)
						out.println("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pIndex+"&myPageCount="+pageCount+"'><font color=red>"+pIndex+"</font></a>");
					else
						out.println("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pIndex+"&myPageCount="+pageCount+"'>"+pIndex+"</a>");
				}				
				// Next-group is inert when the current group is the last; pageIndex 8 and
				// pageTotal 10 both give group 1. Otherwise it links to the next group's first
				// page, e.g. pageIndex 3 links to (0+1)*6+1 = 7.
				if((pageIndex - 1)/6 == (pageTotal - 1)/6) 
					out.println("<img src='/entsoft/image/page_next_disable.gif' border='0'>");	
				else out.println("<a href='"+strUrl+"?root="+root+"&myPageIndex="+((((pageIndex - 1)/6 + 1)*6)+1)+"&myPageCount="+pageCount+"'>"
				+"<img src='/entsoft/image/page_next.gif' border='0'></a>");			

				// Compared against pageTotal after the -1 adjustment above, so a single page shows
				// the last image inert.
				if(pageIndex == pageTotal) 
					out.println("<img src='/entsoft/image/page_last_disable.gif' border='0'>");	
				else out.println("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pageTotal+"&myPageCount="+pageCount+"'>"
				+"<img src='/entsoft/image/page_last.gif' border='0'></a>");
               	out.println("</b>");
				out.println("</td>");
				out.println("</tr>");
				out.println("</table>");			
			}else{
				// Caught right below; the message asks for paging settings to be configured.
				throw new Exception("请设置分页信息！");
			}
		}
		catch(Exception e){
			// Errors are logged and printed but not rethrown, so the JSP continues rendering
			// whatever follows.
			log.writeLog("ERROR","","","common.paageControl","showing",e.getMessage());	
			e.printStackTrace();
		}
	}
	/*
		翻页外壳
	 */
	public void setPageControlTable(String strUrl, int pageCount, int pageIndex, int pageTotal, int recordTotal, String root, Vector vctNum)
	{
		// Builds the same bar as showing into a buffer and stores it in pageControlTable without
		// querying the bean; options come from vctNum or else from the field optValue.
		try{			
			StringBuffer strBuffer = new StringBuffer();	
			strBuffer.append("<table width='100%' border='0' cellspacing='0' class='enttbldatlst'>\n");
			strBuffer.append("<tr>\n");
			strBuffer.append("<td nowrap>每页显示\n"); 
            strBuffer.append("<select name='myPageCount' \"window.location='"+strUrl+"?root="+root+"&myPageCount='+myPageCount.value;\">\n");
            if(vctNum==null || vctNum.size()==0)
			{
				// Reads the field, not a user setting; while it is empty the fixed sizes 10, 50
				// and 100 are offered, with pageCount preselected when it is one of them.
				if(optValue.equals(""))
				{					
					if(pageCount==10)
					strBuffer.append("<option value='10' selected>10</option>\n");
				    else
				    strBuffer.append("<option value='10'>10</option>\n");
				    if(pageCount==50)
				    strBuffer.append("<option value='50' selected>50</option>\n");
				    else
				    strBuffer.append("<option value='50'>50</option>\n");
				    if(pageCount==100)
				    strBuffer.append("<option value='100' selected>100</option>\n");
				    else
				    strBuffer.append("<option value='100'>100</option>\n");
				}else{
					if(optValue.indexOf(";")!=-1)
					{
						// Newline is also a delimiter here, so a setting spread over lines still
						// yields one token per size.
						StringTokenizer stToken = new StringTokenizer(optValue,";\n");
						while(stToken.hasMoreTokens())
						{
							String strNow = stToken.nextToken().trim();
							if(pageCount==Integer.parseInt(strNow.trim()))
							strBuffer.append("<option value='"+strNow+"' selected>"+strNow+"</option>\n");
							else
							strBuffer.append("<option value='"+strNow+"'>"+strNow+"</option>\n");
						}	
					}else{
						strBuffer.append("<option value='"+optValue+"'>"+optValue+"</option>\n");
					} 					
				}
			}
			else
			{
				for(int hIndex=0;hIndex<vctNum.size();hIndex++)					
				{					
					if(Integer.parseInt((String)vctNum.get(hIndex)) == pageCount)	
						strBuffer.append("<option value='"+(String)vctNum.get(hIndex)+"' selected>"+(String)vctNum.get(hIndex)+"</option>\n");
					else				    	
						strBuffer.append("<option value='"+(String)vctNum.get(hIndex)+"'>"+(String)vctNum.get(hIndex)+"</option>\n");						
				}				
			}
            strBuffer.append("</select>条\n");
            if (pageTotal==-1)pageTotal=1;
            strBuffer.append("当前第<span id='myPageIndex'><b><font color=red>"+pageIndex+"</font></b></span><b><font color=red>/"+pageTotal+"</font></b>页　共<b><font color=red>"+recordTotal+"</font></b>条 ");
		    strBuffer.append("      <b>\n");
		
			if(pageIndex == 1) 				
				strBuffer.append("<img src='/entsoft/image/page_first_disable.gif' border='0'>\n");	
			else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex=1&myPageCount="+pageCount+"'>"
			+"<img src='/entsoft/image/page_first.gif' border='0'></a>\n");
		
			if((pageIndex - 1)/6 < 1) 
				strBuffer.append("<img src='/entsoft/image/page_prev_disable.gif' border='0'>\n");	
			else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+(((pageIndex - 1)/6 - 1)*6+1)+"&myPageCount="+pageCount+"'>"
			+"<img src='/entsoft/image/page_prev.gif' border='0'></a>\n");			
			// Same six-page grouping as in showing; pageIndex 8 with pageTotal 10 lists pages 7 to
			// 10.
			int begin = (pageIndex - 1)/6 * 6 + 1;
			int end = begin + 6;
			if(begin + 6 > pageTotal)
			end = pageTotal + 1;								
			for(int pIndex=begin;pIndex<end;pIndex++)	
			{	  							
				if(pageIndex == pIndex)
					strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pIndex+"&myPageCount="+pageCount+"'><font color=red>"+pIndex+"</font></a>\n");
				else
					strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pIndex+"&myPageCount="+pageCount+"'>"+pIndex+"</a>\n");
			}				
			if((pageIndex - 1)/6 == (pageTotal - 1)/6) 
				strBuffer.append("<img src='/entsoft/image/page_next_disable.gif' border='0'>\n");	
			else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+((((pageIndex - 1)/6 + 1)*6)+1)+"&myPageCount="+pageCount+"'>"
			+"<img src='/entsoft/image/page_next.gif' border='0'></a>\n");			

			if(pageIndex == pageTotal) 
				strBuffer.append("<img src='/entsoft/image/page_last_disable.gif' border='0'>\n");	
			else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pageTotal+"&myPageCount="+pageCount+"'>"
			+"<img src='/entsoft/image/page_last.gif' border='0'></a>\n");
           	strBuffer.append("</b>\n");
			strBuffer.append("</td>\n");
			strBuffer.append("</tr>\n");
			strBuffer.append("</table>\n");
			
			// Assigned only after the whole bar is built, so an exception midway keeps the
			// previous value.
			pageControlTable = strBuffer.toString();
		}
		catch(Exception e){
			log.writeLog("ERROR","","","common.paageControl","setPageControlTable",e.getMessage());	
			e.printStackTrace();
		}
	}	
	
	/**
		中文多语客户端分页外壳
	 */
	public void setPageControlTable(String dbURL, String usr_id,String strUrl, int pageCount, int pageIndex, int pageTotal, int recordTotal, String root, Vector vctNum)
	{
		// Queries the user's ROWPERPAG and LANGUAGEFLG settings and builds the bar with English or
		// Chinese labels into pageControlTable. The dropdown reloads strUrl on change, and a
		// hidden myPageIndex field carries the current page for any enclosing form.
		try{	
			// A null root becomes empty and any other value is trimmed before encoding.
			if(root==null)
			root="";
			else
			root=root.trim();
			
			// 只编码第一个 & 之前的部分，其后的参数原样保留
			if(root.indexOf("&")>=0)
			{
				// Example: root "a b&x=1" splits into "a b" and "&x=1"; the first part encodes to
				// "a+b", giving "a+b&x=1".
				String strroot=root.substring(0,root.indexOf("&"));
				root=root.substring(root.indexOf("&"));

				strroot=URLEncoder.encode(strroot, "UTF-8");
				
				root=strroot+root;
			}else{				
				// Without an ampersand the whole value is encoded as UTF-8.
				root=URLEncoder.encode(root,"UTF-8");
			}
			
			// Local variable shadowing the field. If it is null while vctNum is empty, the equals
			// call below throws and the catch leaves pageControlTable unchanged.
			String optValue = optSesEJB.getOptUsrSet(dbURL,usr_id,"ROWPERPAG");					
			StringBuffer strBuffer = new StringBuffer();	
            // A null language flag is treated as empty, which selects the Chinese labels.
            String LANGUAGEFLGValue= optSesEJB.getOptUsrSet(dbURL,usr_id,"LANGUAGEFLG");
            if(LANGUAGEFLGValue==null)
            LANGUAGEFLGValue="";
			        	   
            // Only the exact, case-sensitive value en-us selects English labels such as "20
            // Records/Page" and an English status line; every other value falls to the Chinese
            // branch.
            if(LANGUAGEFLGValue.equals("en-us"))	   			
			{					
						strBuffer.append("<table width='100%' border='0' cellspacing='0' class='enttbldatlst'>\n");
						strBuffer.append("<tr>\n");
						strBuffer.append("<td nowrap>\n");
						// Choosing a size reloads strUrl with this.value as myPageCount and no
						// page index.
						strBuffer.append("<select name='myPageCount' onchange=\"window.location='"+strUrl+"?root="+root+"&myPageCount='+this.value;\">\n");
						if(vctNum==null || vctNum.size()==0)
						{
							if(optValue.equals(""))
							{									
								if(pageCount==10)
								strBuffer.append("<option value='10' selected>10</option>\n");
							    else
							    strBuffer.append("<option value='10'>10</option>\n");
							    if(pageCount==50)
							    strBuffer.append("<option value='50' selected>50</option>\n");
							    else
							    strBuffer.append("<option value='50'>50</option>\n");
							    if(pageCount==100)
							    strBuffer.append("<option value='100' selected>100</option>\n");
							    else
							    strBuffer.append("<option value='100'>100</option>\n");
							}else{
								if(optValue.indexOf(";")!=-1)
								{
									// Semicolons and newlines both separate sizes; the option
									// equal to pageCount is preselected.
									StringTokenizer stToken = new StringTokenizer(optValue,";\n");
									while(stToken.hasMoreTokens())
									{
										String strNow = stToken.nextToken().trim();
										if(pageCount==Integer.parseInt(strNow.trim()))
										strBuffer.append("<option value='"+strNow+"' selected>"+strNow+" Records/Page"+"</option>\n");
										else
										strBuffer.append("<option value='"+strNow+"'>"+strNow+" Records/Page"+"</option>\n");
									}	
								}else{
									strBuffer.append("<option value='"+optValue+"'>"+optValue+" Records/Page"+"</option>\n");
								} 					
					
							}
						}
						else
						{
							for(int hIndex=0;hIndex<vctNum.size();hIndex++)					
							{					
								if(Integer.parseInt((String)vctNum.get(hIndex)) == pageCount)	
									strBuffer.append("<option value='"+(String)vctNum.get(hIndex)+"' selected>"+(String)vctNum.get(hIndex)+" Records/Page"+"</option>\n");
								else				    	
									strBuffer.append("<option value='"+(String)vctNum.get(hIndex)+"'>"+(String)vctNum.get(hIndex)+" Records/Page"+"</option>\n");						
							}					
						}
						// The hidden field repeats the current page so a submitted form keeps its
						// position.
						strBuffer.append("</select><input type='hidden' name='myPageIndex' value='"+pageIndex+"'>&nbsp;");
						if (pageTotal==-1)pageTotal=1;
						strBuffer.append("Current Page <span id='myPageIndex'><b><font color=red>"+pageIndex+"</font></b></span><b><font color=red>/"+pageTotal+"</font></b>　 <b><font color=red>"+recordTotal+"</font></b> Records Total");
						strBuffer.append("      <b>\n");
						
						if(pageIndex == 1) 				
							strBuffer.append("<img src='/entsoft/image/page_first_disable.gif' border='0'>\n");	
						else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex=1&myPageCount="+pageCount+"'>"
						+"<img src='/entsoft/image/page_first.gif' border='0'></a>\n");
						
						if((pageIndex - 1)/6 < 1) 
							strBuffer.append("<img src='/entsoft/image/page_prev_disable.gif' border='0'>\n");	
						else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+(((pageIndex - 1)/6 - 1)*6+1)+"&myPageCount="+pageCount+"'>"
						+"<img src='/entsoft/image/page_prev.gif' border='0'></a>\n");			
						// Same six-page grouping as in showing; pageIndex 14 with pageTotal 20
						// lists pages 13 to 18.
						int begin = (pageIndex - 1)/6 * 6 + 1;
						int end = begin + 6;
						if(begin + 6 > pageTotal)
						end = pageTotal + 1;								
						for(int pIndex=begin;pIndex<end;pIndex++)	
						{	  							
							if(pageIndex == pIndex)
								strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pIndex+"&myPageCount="+pageCount+"'><font color=red>"+pIndex+"</font></a>\n");
							else
								strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pIndex+"&myPageCount="+pageCount+"'>"+pIndex+"</a>\n");
						}				
						if((pageIndex - 1)/6 == (pageTotal - 1)/6) 
							strBuffer.append("<img src='/entsoft/image/page_next_disable.gif' border='0'>\n");	
						else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+((((pageIndex - 1)/6 + 1)*6)+1)+"&myPageCount="+pageCount+"'>"
						+"<img src='/entsoft/image/page_next.gif' border='0'></a>\n");			
			
						if(pageIndex == pageTotal) 
							strBuffer.append("<img src='/entsoft/image/page_last_disable.gif' border='0'>\n");	
						else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pageTotal+"&myPageCount="+pageCount+"'>"
						+"<img src='/entsoft/image/page_last.gif' border='0'></a>\n");
						strBuffer.append("</b>\n");
						strBuffer.append("</td>\n");
						strBuffer.append("</tr>\n");
						strBuffer.append("</table>\n");			

			
			}else{
			// Chinese branch: same structure and links as the English one; only the labels differ,
			// with sizes suffixed by 条/页.
			strBuffer.append("<table width='100%' border='0' cellspacing='0' class='enttbldatlst'>\n");
			strBuffer.append("<tr>\n");
			strBuffer.append("<td nowrap>\n"); 
            strBuffer.append("<select name='myPageCount' onchange=\"window.location='"+strUrl+"?root="+root+"&myPageCount='+this.value;\">\n");
            if(vctNum==null || vctNum.size()==0)
			{
				if(optValue.equals(""))
				{					
					if(pageCount==10)
					strBuffer.append("<option value='10' selected>10</option>\n");
				    else
				    strBuffer.append("<option value='10'>10</option>\n");
				    if(pageCount==50)
				    strBuffer.append("<option value='50' selected>50</option>\n");
				    else
				    strBuffer.append("<option value='50'>50</option>\n");
				    if(pageCount==100)
				    strBuffer.append("<option value='100' selected>100</option>\n");
				    else
				    strBuffer.append("<option value='100'>100</option>\n");
				}else{
					if(optValue.indexOf(";")!=-1)
					{
						StringTokenizer stToken = new StringTokenizer(optValue,";\n");
						while(stToken.hasMoreTokens())
						{
							String strNow = stToken.nextToken().trim();
							if(pageCount==Integer.parseInt(strNow.trim()))
							strBuffer.append("<option value='"+strNow+"' selected>"+strNow+"条/页"+"</option>\n");
							else
							strBuffer.append("<option value='"+strNow+"'>"+strNow+"条/页"+"</option>\n");
						}	
					}else{
						strBuffer.append("<option value='"+optValue+"'>"+optValue+"条/页"+"</option>\n");
						
					} 					
				}
			}
			else
			{
				for(int hIndex=0;hIndex<vctNum.size();hIndex++)					
				{					
					if(Integer.parseInt((String)vctNum.get(hIndex)) == pageCount)	
						strBuffer.append("<option value='"+(String)vctNum.get(hIndex)+"' selected>"+(String)vctNum.get(hIndex)+"条/页"+"</option>\n");
					else				    	
						strBuffer.append("<option value='"+(String)vctNum.get(hIndex)+"'>"+(String)vctNum.get(hIndex)+"条/页"+"</option>\n");						
				}				
			}
			strBuffer.append("</select><input type='hidden' name='myPageIndex' value='"+pageIndex+"'>&nbsp;");
            if (pageTotal==-1)pageTotal=1;
            strBuffer.append("当前第<span id='myPageIndex'><b><font color=red>"+pageIndex+"</font></b></span><b><font color=red>/"+pageTotal+"</font></b>页　共<b><font color=red>"+recordTotal+"</font></b>条 ");
		    strBuffer.append("      <b>\n");
		
			if(pageIndex == 1) 				
				strBuffer.append("<img src='/entsoft/image/page_first_disable.gif' border='0'>\n");	
			else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex=1&myPageCount="+pageCount+"'>"
			+"<img src='/entsoft/image/page_first.gif' border='0'></a>\n");
		
			if((pageIndex - 1)/6 < 1) 
				strBuffer.append("<img src='/entsoft/image/page_prev_disable.gif' border='0'>\n");	
			else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+(((pageIndex - 1)/6 - 1)*6+1)+"&myPageCount="+pageCount+"'>"
			+"<img src='/entsoft/image/page_prev.gif' border='0'></a>\n");			
			// Same window arithmetic as the English branch, so both languages show the same page
			// numbers.
			int begin = (pageIndex - 1)/6 * 6 + 1;
			int end = begin + 6;
			if(begin + 6 > pageTotal)
			end = pageTotal + 1;								
			for(int pIndex=begin;pIndex<end;pIndex++)	
			{	  							
				if(pageIndex == pIndex)
					strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pIndex+"&myPageCount="+pageCount+"'><font color=red>"+pIndex+"</font></a>\n");
				else
					strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pIndex+"&myPageCount="+pageCount+"'>"+pIndex+"</a>\n");
			}				
			if((pageIndex - 1)/6 == (pageTotal - 1)/6) 
				strBuffer.append("<img src='/entsoft/image/page_next_disable.gif' border='0'>\n");	
			else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+((((pageIndex - 1)/6 + 1)*6)+1)+"&myPageCount="+pageCount+"'>"
			+"<img src='/entsoft/image/page_next.gif' border='0'></a>\n");			

			if(pageIndex == pageTotal) 
				strBuffer.append("<img src='/entsoft/image/page_last_disable.gif' border='0'>\n");	
			else strBuffer.append("<a href='"+strUrl+"?root="+root+"&myPageIndex="+pageTotal+"&myPageCount="+pageCount+"'>"
			+"<img src='/entsoft/image/page_last.gif' border='0'></a>\n");
           	strBuffer.append("</b>\n");
			strBuffer.append("</td>\n");
			strBuffer.append("</tr>\n");
			strBuffer.append("</table>\n");
			}
			// Reached by both language branches; the field is replaced only when building
			// completed.
			pageControlTable = strBuffer.toString();
		}
		catch(Exception e){
			// Logged and swallowed; the caller reads the old pageControlTable value.
			log.writeLog("ERROR","","","common.paageControl","setPageControlTable",e.getMessage());	
			e.printStackTrace();
		}
	}
	/**
	 * 获得默认分页时每页的行数，未设置时为 10
	 */
	public int getDefaultPageNum()
	{
		// Returns the first semicolon-separated size from the field optValue, or 10 while it is
		// null or empty; "20;50" gives 20 and "30" gives 30. A value parseInt rejects is logged
		// and yields 0.
		try{
			if(optValue==null || optValue.equals(""))
			{				
				return 10;
			}
			else	
			{
				if(optValue.indexOf(";")==-1)
				{
					return Integer.parseInt(optValue.trim());
				}else{
					StringTokenizer stToken = new StringTokenizer(optValue,";");
					String strNow = stToken.nextToken().trim();
					return Integer.parseInt(strNow.trim());
				}
			}
		}catch(Exception ex){
			log.writeLog("ERROR","","","common.paageControl","getDefaultPageNum",ex.getMessage());	
			return 0;
		}		
	}	
	/**
	 * 获得默认分页时每页的行数
	 * 
	 * 取 ROWPERDEFAULTPAG 的值；若它不在 ROWPERPAG（以 ; 分隔）的列表中，则取列表的第一项
	 */
	public int getDefaultPageNum(String dbURL,String usr_id)
	{
		// Returns the user's ROWPERDEFAULTPAG only when it matches one of the trimmed ROWPERPAG
		// tokens, otherwise the first token. With list 10;20;50, default 20 gives 20 and default
		// 30 gives 10. Any exception, including a null list, is logged and yields 0.
		try{
			String optValue = optSesEJB.getOptUsrSet(dbURL,usr_id,"ROWPERDEFAULTPAG");	
			String optValue2 = optSesEJB.getOptUsrSet(dbURL,usr_id,"ROWPERPAG");
			
			StringTokenizer stToken2 = new StringTokenizer(optValue2,";");	
			ArrayList al = new ArrayList();
			while(stToken2.hasMoreTokens())
			{
				al.add(stToken2.nextToken());
			}
			// flag becomes 1 when any token matches; later matches change nothing.
			int flag = 0;
			for(int k=0;k<al.size();k++)
			{
				if(al.get(k).toString().trim().equals(optValue))
				flag = 1;
			}
			if(flag==0)
			{							
				// A fresh tokenizer is needed because the loop above consumed the first one; its
				// first token becomes the result.
				stToken2 = new StringTokenizer(optValue2,";");
				optValue = stToken2.nextToken();
			}
			return Integer.parseInt(optValue);
		}catch(Exception ex){
			log.writeLog("ERROR","","","common.paageControl","getDefaultPageNum",ex.getMessage());	
			return 0;
		}		
	}	
}
