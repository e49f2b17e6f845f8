/*
 * A servlet that checks a module permission and then, by the "act" parameter, runs one of three
 * handlers backed by remote session beans created once in init. "toMan" forwards sales order
 * numbers as XML to a JSP. "toInnIfr" writes a page with an embedded XML island of issue rows for
 * one sales order and the session's warehouse. "toUpd" flattens the filled form rows into one
 * Vector, saves them through addOrrUpdSomSalIss and returns the resulting issue number to the
 * parent frame. Each handler catches and logs its own exceptions instead of propagating them.
 */
package belvemex.module;

import common.db.DBManipulation;
import common.log.Logger;
import common.utils.ConstTable;

import taldedex.RgtMod;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import lorronor.dat.Dat;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;

import recissinv.IssMngSes;
import recissinv.IssMngSesHome;

import salmng.SalMngSes;
import salmng.SalMngSesHome;

public class g0314 extends HttpServlet{
	private final static String CONTENT_TYPE = "text/html; charset=UTF-8";
	private IssMngSes issMngSes =null;
	private IssMngSesHome issMngSesHome =null;
	private SalMngSes salMngSes;
	private SalMngSesHome salMngSesHome;
	private OptSesEJBHome optSesEJBHome;
	private OptSesEJB optSesEJB;
	/**
	 * Turns the date strings from the form into java.sql.Date values in toUpd.
	 */
	private Dat dat=new Dat();
	Logger log = new Logger();
	/**
	 * Set by every doPost call and read only within that call.
	 */
	String act=null;
	private final static String g0314_URL = "../module/g0314.jsp";
	private final static String a0316_upd_URL = "../module/g0314_upd.jsp";
	/**
	 * Assigned at the start of every doPost, then read by toInnIfr and toUpd for the "wahnum" and
	 * "stfnam" attributes and written with the chosen warehouse.
	 */
	HttpSession session=null;

	/**
	 * Looks up the three bean homes through JNDI, narrows them, and creates one bean of each kind
	 * for all requests to share. Any lookup or create failure is logged and rethrown as a
	 * ServletException, so the servlet never serves with null beans.
	 */
	public void init() throws ServletException{
	try
	 {  Context ctx=new InitialContext();
		Object objref=ctx.lookup("IssMngSes");
		issMngSesHome=(IssMngSesHome)javax.rmi.PortableRemoteObject.narrow(objref,IssMngSesHome.class);
		objref=ctx.lookup("SalMngSes");
		salMngSesHome=(SalMngSesHome)javax.rmi.PortableRemoteObject.narrow(objref,SalMngSesHome.class);
		salMngSes=salMngSesHome.create();
		issMngSes=issMngSesHome.create();

		objref=ctx.lookup("OptSesEJB");
		optSesEJBHome=(OptSesEJBHome)javax.rmi.PortableRemoteObject.narrow(objref,OptSesEJBHome.class);
		optSesEJB=optSesEJBHome.create();

		// Called once with three empty arguments before any request, ahead of the getOptVal call
		// that toUpd makes.
		optSesEJB.setService("","","");
	}catch(Exception ex)	{
		log.writeLog(Logger.ERROR,"","","g0314","init()",ex.getMessage());
		throw new ServletException("----Error:g0314.init():ClassCast:初始化EJB出错!---"+ex.getMessage());
	}
	}
	    
	/**
	 * Delegates to doPost, so GET and POST requests are handled identically.
	 */
	public void doGet(HttpServletRequest request,HttpServletResponse response)
	throws ServletException, IOException
	{
		response.setContentType(CONTENT_TYPE);
		doPost(request,response);
	}

    /** Handle "POST" method requests from HTTP clients */
	public void doPost(HttpServletRequest request,HttpServletResponse response)
	throws ServletException, IOException
	{
		// Passing true creates a session when none exists, so the field is never null afterwards.
		session=request.getSession(true);
		response.setContentType(CONTENT_TYPE);
	    // Has to come before the first getParameter call, because the request decodes its
	    // parameters with this encoding when they are first read.
	    request.setCharacterEncoding("UTF-8");
		act=request.getParameter("act");

		//检查顶级权限
 		String mod_id="G0314";                         //<----权限号
 		// Without the G0314 permission, the client is redirected to RgtMod's target URL with one
 		// URL-encoded query pair, and no handler runs. A failed redirect is only logged.
 		if(!RgtMod.havPrm(request,mod_id)) {
      		try{
				response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id)));  
      	}catch(Exception e) {
				log.writeLog(Logger.ERROR,"","","g0314","doPost()",e.getMessage());
			}
			return ;
      }
		// A missing or empty act is an error, and matching is exact and case-sensitive, so "toman"
		// falls to the final else and also throws.
		if(act==null || act.length()==0)
			throw new ServletException("--------Error:g0314.doPost():请指定重定向标志值(act)-----------");
		else if(act.equals("toMan"))
			toMan(request,response);
		else if(act.equals("toInnIfr"))
			toInnIfr(request,response);
		else if(act.equals("toUpd"))
			toUpd(request,response);
		else throw new ServletException("--------Error:a0316.doPost():指定的重定向标志值(act)有错,请在toMan,toInnIfr,toUpd中选择一个-----------");
	}

	/**
	 * Requests the sales order numbers for the condition "1", stores the serialized XML as request
	 * attribute "XMLDAT" and forwards to g0314.jsp. On failure the exception is only logged and
	 * nothing is forwarded.
	 */
	private void toMan(HttpServletRequest request,HttpServletResponse response)
		throws ServletException, IOException{
		try{
				Document doc=salMngSes.getSalOrdNumViaCnd("1");
				request.setAttribute("XMLDAT", doc.asXML());
				request.getRequestDispatcher(g0314_URL).forward(request,response);
		}
		catch(Exception ex)
			{		log.writeLog(Logger.ERROR,"","","g0314","toMan()",ex.getMessage());
				}
	}
	
	
	/**
	 * Builds the detail page for the sales order in "num" and the warehouse in the session
	 * attribute "wahnum". If that attribute is missing, toString throws and the exception is only
	 * logged.
	 */
	private void toInnIfr(HttpServletRequest request,HttpServletResponse response)
	throws ServletException, IOException{
	try{
			String salordnum=request.getParameter("num");
			String wahnum=session.getAttribute("wahnum").toString();
			System.out.println("------------------salordnum="+salordnum+"---wahnum="+wahnum+"-----------");
			Document doc=issMngSes.getSalIssDtaViaSalOrdNum(salordnum,wahnum);
			String ss1="";
			// Must come before getWriter, because the writer's charset is fixed once it is
			// obtained; it replaces the UTF-8 set in doPost.
			response.setContentType("text/html; charset=gb2312");
			PrintWriter pw=response.getWriter();
			pw.println("<HTML>");
			pw.println("<HEAD>");
			pw.println("<TITLE>Request Headers</TITLE>");
			pw.println("</HEAD>");
			pw.println("<BODY onLoad=\"parent.xml_ready()\">");
			// A hidden-purpose form that posts back to this handler, so the parent page can fill
			// "num" and submit it to reload the rows.
			pw.println("<form name=\"form1\" action=\"../belvemex/g0314?act=toInnIfr\" method=\"post\"><input name=\"num\" type=\"text\" value=\"hell\" ></form>");
			pw.println("<xml id=\"xmlUnit\">");
			pw.println("<units>");
			// One unit element per "row" child of the root. Every listed child must be present:
			// dom4j returns null for an absent element, getText then throws, and the page stops
			// part-way.
			Element e=doc.getRootElement();
			Iterator it=e.elementIterator("row");
			while(it.hasNext()){
				Element esub=(Element)it.next();
				Element goocodw=esub.element("goocod");
				// Each value is escaped as an attribute, so a goods name such as A "B" & C is
				// written as A &quot;B&quot; &amp; C and cannot end the attribute early.
				pw.print("<unit goonum=\""+escAtt(goocodw.getText())+"\" ");
				Element dlvdatw=esub.element("dlvdat");
				pw.print(" dlvdat=\""+escAtt(dlvdatw.getText())+"\" ");
				Element goonamw=esub.element("goonam");
				pw.print(" goonam=\""+escAtt(goonamw.getText())+"\" ");
				Element goodesw=esub.element("goodes");
				pw.print(" goodes=\""+escAtt(goodesw.getText())+"\" ");
				Element basuntw=esub.element("basunt");
				pw.print(" basunt=\""+escAtt(basuntw.getText())+"\" ");
				Element qtyw=esub.element("qty");
				pw.print(" qty=\""+escAtt(qtyw.getText())+"\" ");
				Element basdeclenw=esub.element("basdeclen");
				pw.print(" basdeclen=\""+escAtt(basdeclenw.getText())+"\" ");
				Element remqtyw=esub.element("remqty");
				pw.print(" remqty=\""+escAtt(remqtyw.getText())+"\" ");
				Element ordthnclsremstrw=esub.element("ordthnclsremstr");
				pw.print(" ordthnclsremstr=\""+escAtt(ordthnclsremstrw.getText())+"\" ");
				Element clsnumw=esub.element("clsnum");
				pw.print(" clsnum=\""+escAtt(clsnumw.getText())+"\" ");
				Element gesnumw=esub.element("gesnum");
				pw.print("  gesnum=\""+escAtt(gesnumw.getText())+"\" ");
				Element gesnamw=esub.element("gesnam");
				pw.print(" gesnam=\""+escAtt(gesnamw.getText())+"\" ");
				Element invbasqtyw=esub.element("invbasqty");
				pw.print(" invbasqty=\""+escAtt(invbasqtyw.getText())+"\" ");
				Element invdeclenw=esub.element("invdeclen");
				pw.print(" invdeclen=\""+escAtt(invdeclenw.getText())+"\" ");
				Element invpriw=esub.element("invpri");
				pw.print(" invpri=\""+escAtt(invpriw.getText())+"\" ");
				Element invamtw=esub.element("invamt");
				pw.print(" invamt=\""+escAtt(invamtw.getText())+"\" ");
				Element trkthnstrw=esub.element("trkthnstr");
				pw.print(" trkthnstr=\""+escAtt(trkthnstrw.getText())+"\" ");
				Element goolocw=esub.element("gooloc");
				pw.print(" gooloc=\""+escAtt(goolocw.getText())+"\" ");
				Element untstrw=esub.element("untstr");
				pw.print(" untstr=\""+escAtt(untstrw.getText())+"\" ");
				pw.println("/>");
			}
			pw.println("</units></xml></body></html>");
		  }
		catch(Exception ex)
			{		log.writeLog(Logger.ERROR,"","","g0314","toInnIfr()",ex.getMessage());
				}
	}

	
	/**
	 * Replaces the five characters that are special in HTML or XML attribute values with entities
	 * and copies every other character unchanged. For example, x<'y' becomes x&lt;&#39;y&#39;. A
	 * null input returns null.
	 */
	private static String escAtt(String s){
		if(s==null) return null;
		StringBuffer sb=new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the header fields and the parallel per-row arrays, saves them, optionally resets the
	 * audit and confirm marks, and writes the issue number back.
	 */
	private void toUpd(HttpServletRequest request,HttpServletResponse response)
	throws ServletException, IOException{
	try{
			//格式化客户参数
			String c_issnum="";										//出库编号
			String c_makdat=request.getParameter("makdat");
			java.sql.Date makdat=dat.strToDat(c_makdat);
			System.out.println("开单日期c_makdat="+makdat+"---");
			String c_issdat=request.getParameter("issdat");
			java.sql.Date issdat=dat.strToDat(c_issdat);
			System.out.println("出库日期c_issdat="+issdat+"---");
			String c_ivcnum=request.getParameter("ivcnum");
			System.out.println("发票号c_ivcnum="+c_ivcnum+"---");
			String c_wahnam=request.getParameter("G0314wahNunNam");
			// Expects "number,name". For example, "01,Main" gives warehouse number "01" and name
			// "Main". A value without a comma throws on wahParts[1] and nothing is saved.
			String [] wahParts=c_wahnam.split(",");
			String G0314wahNum=wahParts[0];
			String G0314wahNam=wahParts[1];
			// 设置库号和库名
			session.setAttribute("G0314wahNum", G0314wahNum);
			session.setAttribute("G0314wahNam", G0314wahNam);
			c_wahnam=G0314wahNam;
			String c_wahnum=G0314wahNum;
			String c_gesnum=request.getParameter("gesnum");          //客户编号          
			c_gesnum=c_gesnum==null?"":c_gesnum;
			String c_gesnam=request.getParameter("gesnam");          //客户名称
			String c_apppsn=request.getParameter("apppsn");          //业务员号
			String c_bnspsn=request.getParameter("bnspsn");          //经办人号
			String c_wahpsn=request.getParameter("wahpsn");          //仓库员号
			String c_issmrk=request.getParameter("issmrk");          //备注
			// The operator name comes from the session attribute "stfnam", trimmed; a missing
			// attribute makes toString throw and nothing is saved.
			String c_opr=session.getAttribute("stfnam").toString().trim();             //操作人
			Vector proMSN=new Vector();
			String [] c_goonum=request.getParameterValues("goocod");//货物编号
			String [] c_dlvdat=request.getParameterValues("dlvdat");//交货时间
			String [] c_goonam=request.getParameterValues("goonam");//货物名称
			String [] c_goodes=request.getParameterValues("goodes");//货物描述
			String [] c_slct=request.getParameterValues("slct");//其它单位
			String [] c_reaqty=request.getParameterValues("reaqty");//实收数量
			String [] c_basunt=request.getParameterValues("basunt");//基本单位
			String [] c_isspri=request.getParameterValues("isspri");//出库单价 
			String [] c_issamt=request.getParameterValues("issamt");//出库金额
			String c_salordnum=request.getParameter("salordnum");//销售订单号
			c_salordnum=c_salordnum==null?"":c_salordnum;
			String [] proSub=request.getParameterValues("proSub");//跟踪细类
			String [] c_clsnum=request.getParameterValues("clsnum");//类别代码
			String [] c_not=request.getParameterValues("not");//备注
			// Rows are matched across the arrays by index, so each array needs at least as many
			// entries as goocod. Only rows with a non-empty reaqty are kept.
			for(int i=0;i<c_goonum.length;i++){	
				if(!c_reaqty[i].equals("")){
					proMSN.add(c_goonum[i]);  		System.out.println("货物代码c_goonum="+c_goonum[i]+"---");
					// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form. Any other text throws
					// IllegalArgumentException, which is caught and logged, and nothing is saved.
					proMSN.add(java.sql.Timestamp.valueOf(c_dlvdat[i]));  		System.out.println("交货时间c_dlvdat="+java.sql.Timestamp.valueOf(c_dlvdat[i])+"---");
					proMSN.add(c_goonam[i]);  		System.out.println("货物名称c_goonam="+c_goonam[i]+"---");
					proMSN.add(c_goodes[i]);  		System.out.println("货物描述c_goodes="+c_goodes[i]+"---");
					// Each slct value needs at least three comma-separated parts. Only the first
					// and third are kept: "box,x,12" adds "box" here and "12" after the base unit.
					String [] s_slct=c_slct[i].split(",");
					System.out.println("其他单位s_slct[0]="+s_slct[0]+"\n单位换算率s_slct[2]="+s_slct[2]+"---");
					// Every kept row appends fourteen values in this fixed order, so moving or
					// adding a value changes the flat layout of proMSN.
					proMSN.add(s_slct[0]);
					proMSN.add(c_reaqty[i]);  		System.out.println("实收数量c_reaqty="+c_reaqty[i]+"---");
					proMSN.add(c_basunt[i]);  		System.out.println("基本单位c_basunt="+c_basunt[i]+"---");
					proMSN.add(s_slct[2]);
					proMSN.add(c_isspri[i]);  		System.out.println("单价c_isspri="+c_isspri[i]+"---");
					proMSN.add(c_issamt[i]);  		System.out.println("金额c_issamt="+c_issamt[i]+"---");
					proMSN.add(c_salordnum);  		System.out.println("销售订单号c_salordnum="+c_salordnum+"---");
					proMSN.add(proSub[i]);    		System.out.println("跟踪细类c_proSub="+proSub[i]+"---");
					proMSN.add(c_clsnum[i]);  		System.out.println("类别代码c_clsnum="+c_clsnum[i]+"---");
					proMSN.add(c_not[i]);  		System.out.println("备注c_not="+c_not[i]+"---");
				}
			}
			// Passes an empty issue number together with the header values and the flat row list.
			// The returned string is used as the issue number for the status update and in the
			// response.
			String ss1=issMngSes.addOrrUpdSomSalIss(
													c_issnum,
													c_wahnum,
													makdat,
													issdat,
													c_ivcnum,
													c_wahnam,
													c_gesnum,
													c_gesnam,
													c_apppsn,
													c_bnspsn,
													c_wahpsn,
													c_opr,
													c_issmrk,
													proMSN);
			//首先查看审核参数
			if(optSesEJB.getOptVal("","AUDANDCFMFORSALISS").equals("Y")){
			try{
				DBManipulation dbManipulation=new DBManipulation(ConstTable.DB_DRADETIA);
				String strSql="update tbg_saliss set c_audmrk='N',c_cfmmrk='N' where c_issnum='"+ss1+"'";
				dbManipulation.execUpdate(strSql);
			}catch(Exception e){
				log.writeLog(Logger.ERROR,"","","g0314","toUpd()",e.getMessage());
			}
			}
			// Set before getWriter for the same reason as in toInnIfr.
			response.setContentType("text/html; charset=gb2312");
			PrintWriter pw=response.getWriter();
			pw.println("<HTML>");
			pw.println("<HEAD>");
			pw.println("<TITLE>Request Headers</TITLE>");
			pw.println("</HEAD>");
			// On load the page calls parent.chgMSN(), and the escaped issue number is placed in
			// the "tn" input for the parent to read.
			pw.println("<BODY onLoad=\"parent.chgMSN()\">Helllo");
			pw.println("<input type=\"text\" name=\"tn\" value=\""+escAtt(ss1)+"\">");
		  pw.println("</body></html>");
		  }catch(Exception ex){
				log.writeLog(Logger.ERROR,"","","g0314","toUpd()",ex.getMessage());
				}
	}

	/**
	 * Releases nothing: none of the beans created in init is removed here.
	 */
	public void destroy()	{		}
}
