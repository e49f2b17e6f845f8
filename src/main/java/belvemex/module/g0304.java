/*
 * Serves stock-receipt screens over HTTP. It checks the caller's permission first, then routes
 * each request by its act parameter to one of four handlers. The handlers read data from the sales
 * and receipt session beans, which init looks up through JNDI and creates once for the servlet.
 * They either forward an XML string to a JSP or write a small HTML page that calls a function on
 * the parent frame when it loads. toUpd collects the header and row fields of a posted form and
 * hands them to the receipt bean, which adds or updates a receipt.
 */
package belvemex.module;

import java.net.URLEncoder;
import common.log.Logger;

import taldedex.RgtMod;

import enterepknl.OptSesEJB;
import enterepknl.OptSesEJBHome;

import lorronor.dat.Dat;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;

import recissinv.RecMngSes;
import recissinv.RecMngSesHome;

import salmng.SalMngSes;
import salmng.SalMngSesHome;

/**
 * One servlet instance holds the bean references made in init, and every handler calls through
 * them. If init throws, the container does not put the servlet in service, so no handler runs
 * without its beans.
 */
public class g0304 extends HttpServlet {
	private RecMngSes recMngSes=null;
	private RecMngSesHome recMngSesHome=null;
	private SalMngSes salMngSes;
	private SalMngSesHome salMngSesHome;

	private OptSesEJBHome 	optSesEJBHome;
	private OptSesEJB 		optSesEJB;
	
	/**
	 * Used only by toUpd, to turn the posted receipt date string into a java.sql.Date.
	 */
	private Dat dat=new Dat(); 
	
	Logger   log =new Logger();
	String act=null;
	private static final String g0304_URL="../module/g0304.jsp";
	private static final String a0316_upd_URL="../module/g0304_upd.jsp";

	/**
	 * Each home is found by its JNDI name and narrowed to its interface before create is called,
	 * as RMI-IIOP lookups require. After that, the sales and receipt beans are reused for every
	 * request.
	 */
	public void init() throws ServletException{
		try{
			Context ctx=new InitialContext();
			Object objref=ctx.lookup("RecMngSes");
			recMngSesHome=(RecMngSesHome)PortableRemoteObject.narrow(objref,RecMngSesHome.class);

			objref=ctx.lookup("SalMngSes");
			salMngSesHome=(SalMngSesHome)PortableRemoteObject.narrow(objref,SalMngSesHome.class);
			
			salMngSes=salMngSesHome.create();
			
			recMngSes=recMngSesHome.create();

			objref=ctx.lookup("OptSesEJB");

			optSesEJBHome=(OptSesEJBHome)PortableRemoteObject.narrow(objref,OptSesEJBHome.class);
			optSesEJB=optSesEJBHome.create();
			optSesEJB.setService("", "", "");

		}
		catch(Exception ex){
			// A failed lookup, narrow or create is logged and then rethrown as a ServletException,
			// which stops the servlet from starting.
			log.writeLog(Logger.ERROR,"","","g0304","init()",ex.getMessage());
			throw new ServletException("----Error:g0304.init():ClassCast:初始化EJB出错!---"+ex.getMessage());
		}
	}
 
 	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

  	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
    	// Sets the content type and passes the request on, so GET and POST follow the same checks
    	// and routing.
    	response.setContentType(CONTENT_TYPE);	
    	doPost(request, response);
  	}

  	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
    	response.setContentType(CONTENT_TYPE);
    	// The encoding has to be set before the first getParameter call. Otherwise act and every
    	// form value would be decoded with the container's default charset.
    	request.setCharacterEncoding("UTF-8");
    	act=request.getParameter("act");
    	
    	String mod_id="G0304";
    	// When permission is denied, the client is sent to the URL that RgtMod gives, with one
    	// query parameter whose value is URL-encoded. For example, name s with value "a b" gives
    	// "?s=a+b".
    	if(!RgtMod.havPrm(request,mod_id)){
    		try{
    			response.sendRedirect(RgtMod.getToUrl(mod_id) +"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id),"UTF-8"));
    			return;
    		}
    		catch(Exception e){
    			log.writeLog(Logger.ERROR,"","","g0304","doPost()",e.getMessage());

    		} 
    	}
    	else{
			// A missing or empty act and an unknown act both end in a ServletException. Only the
			// four listed values reach a handler.
			if(act==null||act.length()==0)
		    	throw new ServletException("--------Error:g0304.doPost():请指定重定向标志值(act)-----------");
			else if(act.equals("toMan"))
				toMan(request,response);
			else if(act.equals("toInnIfr"))
				toInnIfr(request,response);
			else if(act.equals("toUpd"))
				toUpd(request,response);
			else if(act.equals("toInnUpd"))
				toInnUpd(request,response);
			else
		    	throw new ServletException("--------Error:a0316.doPost():指定的重定向标志值(act)有错,请在toMan,toInnIfr,toUpd中选择一个-----------");
    	}
  	}
  
	private void toMan(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
		try{
      		// Asks the sales bean for order numbers with condition "1" and hands the whole
      		// document to the JSP as a string under XMLDAT. The forward must happen before
      		// anything is written to the response.
      		Document doc=salMngSes.getSalOrdNumViaCnd("1");
      		request.setAttribute("XMLDAT",doc.asXML());
			request.getRequestDispatcher(g0304_URL).forward(request, response);
		}
    	catch(Exception ex){
    		log.writeLog(Logger.ERROR,"","","g0304","toMan()",ex.getMessage());
    	}
    }
    
    private void toInnIfr(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
    	try{	
    		String	salordnum=request.getParameter("num");

        	Document doc=salMngSes.getPrtSalOrdGoo(salordnum,"1");
			String ss1="";
			// This gb2312 type replaces the UTF-8 type set in doPost. It must come before
			// getWriter, because the writer's charset is fixed at the moment it is obtained.
			response.setContentType("text/html; charset=gb2312");
			PrintWriter out = response.getWriter();
			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("<TITLE>Request Headers</TITLE>");
			out.println("</HEAD>");
			out.println("<BODY onLoad=\"parent.xml_ready()\">");
			// The form posts a num field back to this servlet with act=toInnIfr, the same handler
			// that writes this page.
			out.println("<form name=\"form1\" action=\"../belvemex/g0304?act=toInnIfr\" method=\"post\"><input name=\"num\" type=\"text\" value=\"hell\" ></form>");
			
			out.println("<xml id=\"xmlUnit\">");
			out.println("<units>");
			
			// Each row child becomes one self-closing unit element, and each attribute copies a
			// child's text through escAttr. For example, goonam text A&B is written as
			// goonam="A&amp;B". A row needs all eighteen children read below: if element() returns
			// null, getText throws, the catch logs it, and the page is left unfinished.
			Element e=(Element)doc.getRootElement();
			Iterator it=e.elementIterator("row");
			while( it.hasNext() ){
				Element esub = ( Element ) it.next();
				Element goocodw=(Element)esub.element("goocod");
				// The goocod child is written under the attribute name goonum.
				out.print("  <unit goonum=\""+escAttr(goocodw.getText())+"\" ");			
				Element dlvdatw=(Element)esub.element("dlvdat");//送货日
				out.print(" dlvdat=\""+escAttr(dlvdatw.getText())+"\" ");
				Element goonamw=(Element)esub.element("goonam");
				out.print(" goonam=\""+escAttr(goonamw.getText())+"\" ");
				Element goodesw=(Element)esub.element("goodes");
				out.print(" goodes=\""+escAttr(goodesw.getText())+"\" ");
				Element othuntw=(Element)esub.element("othunt");//订货单位
				out.print(" othunt=\""+escAttr(othuntw.getText())+"\" ");
				Element othqtyw=(Element)esub.element("othqty");//订货数量
				out.print(" othqty=\""+escAttr(othqtyw.getText())+"\" ");
				Element othdeclenw=(Element)esub.element("othdeclen");//位数
				out.print(" othdeclen=\""+escAttr(othdeclenw.getText())+"\" ");	
				Element basuntw=(Element)esub.element("basunt");//基本单位
				out.print(" basunt=\""+escAttr(basuntw.getText())+"\" ");			
				Element qtyw=(Element)esub.element("qty");//数量
				out.print(" qty=\""+escAttr(qtyw.getText())+"\" ");	
				Element basdeclenw=(Element)esub.element("basdeclen");//基本位数
				out.print(" basdeclen=\""+escAttr(basdeclenw.getText())+"\" ");	
				Element remqtyw=(Element)esub.element("remqty");//剩余数量
				out.print(" remqty=\""+escAttr(remqtyw.getText())+"\" ");	
				Element priw=(Element)esub.element("pri");//单价
				out.print(" pri=\""+escAttr(priw.getText())+"\" ");	
				Element puramtw=(Element)esub.element("amt");//金额
				out.print(" amt=\""+escAttr(puramtw.getText())+"\" ");	
				Element ordthnclsw=(Element)esub.element("ordthnclsstr");//订货单分类
				out.print(" ordthnclsstr=\""+escAttr(ordthnclsw.getText())+"\" ");	
				Element goonumthnstrw=(Element)esub.element("goonumthnstr");//存货分类
				out.print(" goonumthnstr=\""+escAttr(goonumthnstrw.getText())+"\" ");	
				Element untstrw=(Element)esub.element("untstr");//单位分类
				out.print(" untstr=\""+escAttr(untstrw.getText())+"\" ");	
				Element clsnumw=(Element)esub.element("clsnum");//科目代码
				out.print(" clsnum=\""+escAttr(clsnumw.getText())+"\" ");	
				Element forrecdatw=(Element)esub.element("forrecdat");//预计入库日期
				out.print(" forrecdat=\""+escAttr(forrecdatw.getText())+"\"");	
				out.println("/>");
			}
			out.println("</units></xml></body></html>");
		}
    	catch(Exception ex){
    		log.writeLog(Logger.ERROR,"","","g0304","toInnIfr()",ex.getMessage());
    	}
	}
	
	/**
	 * Loads one receipt by the number posted as num and writes it as the same kind of page as
	 * toInnIfr, with the same parent.xml_ready() hook. Some attributes here are fixed empty values
	 * instead of row data.
	 */
	private void toInnUpd (HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
    	try{	
    		String	recnum=request.getParameter("num");//入库单号
    		System.out.println("------------------num="+recnum+"--------------");
        	Document doc=recMngSes.getOneRecPrd(recnum);//通过入库单号，获得数据。
			String ss1="";
			response.setContentType("text/html; charset=gb2312");
			PrintWriter out = response.getWriter();
			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("<TITLE>Request Headers</TITLE>");
			out.println("</HEAD>");
			out.println("<BODY onLoad=\"parent.xml_ready()\">");
			out.println("<form name=\"form1\" action=\"../belvemex/g0304?act=toInnIfr\" method=\"post\"><input name=\"num\" type=\"text\" value=\"hell\" ></form>");
			
			out.println("<xml id=\"xmlUnit\">");
			out.println("<units>");
			
			Element e=(Element)doc.getRootElement();
			Iterator it=e.elementIterator("row");
			while( it.hasNext() ){
				Element esub = ( Element ) it.next();
				Element recnumw=(Element)esub.element("recnum");//入库单号
				// recnum, basunt and qty may be missing and then become empty attributes. Every
				// other child read here must be present, or getText throws.
				if(recnumw==null){
					out.print("  <unit recnum=\"\" ");					
				}else{
					out.print("  <unit recnum=\""+escAttr(recnumw.getText())+"\" ");	
				}
				Element salordnumw=(Element)esub.element("salnum");//销售订单号
				out.print(" salordnum=\""+escAttr(salordnumw.getText())+"\" ");			
				// The recdat and salnum children are written under the names forrecdat and
				// salordnum.
				Element forrecdatw=(Element)esub.element("recdat");//入库时间
				out.print(" forrecdat=\""+escAttr(forrecdatw.getText())+"\" ");
				Element goonumw=(Element)esub.element("goonum");//商品代码
				out.print(" goonum=\""+escAttr(goonumw.getText())+"\" ");
				Element goonamw=(Element)esub.element("goonam");//商品名称
				out.print(" goonam=\""+escAttr(goonamw.getText())+"\" ");
				esub.element("goodes");
				// goodes is always written empty, whatever the row holds.
				out.print(" goodes=\"\" ");

				Element standardw=(Element)esub.element("standard");//规格
				out.print(" standard=\""+escAttr(standardw.getText())+"\" ");
				out.print(" refpurpri=\"\" ");
				Element clsnumw=(Element)esub.element("clsnum");//科目代码
				out.print(" clsnum=\""+escAttr(clsnumw.getText())+"\" ");
				out.print(" untstr=\"\" ");	
				out.print(" othunt=\"\" ");	
				out.print(" othqty=\"\" ");	
				out.print(" othdeclen=\"\" ");	
				Element basuntw=(Element)esub.element("basunt");//基本单位
				if(basuntw==null){
					out.print(" basunt=\"\" ");	
				}else{
					out.print(" basunt=\""+escAttr(basuntw.getText())+"\" ");	
				}			
				Element qtyw=(Element)esub.element("qty");//基本数量
				if(qtyw==null){
					out.print(" qty=\"\" ");	
				}else{
					out.print(" qty=\""+escAttr(qtyw.getText())+"\" ");	
				}

				out.print(" basdeclen=\"\" ");	
				Element remqtyw=(Element)esub.element("remqty");//剩余数量
				out.print(" remqty=\""+escAttr(remqtyw.getText())+"\" ");	
				out.print(" remdeclen=\"\" ");	
				out.print(" ordthncls=\"\" ");	
				out.print(" goonumthnstr=\"\" ");	
				
				Element notw=(Element)esub.element("not");//备注
				out.print(" not=\""+escAttr(notw.getText())+"\" ");	

				Element recqtyw=(Element)esub.element("recqty");//实收数量
				out.print(" recqty=\""+escAttr(recqtyw.getText())+"\" ");	
				Element recpriw=(Element)esub.element("recpri");//单价
				out.print(" recpri=\""+escAttr(recpriw.getText())+"\" ");	
				Element recamtw=(Element)esub.element("recamt");//金额
				out.print(" recamt=\""+escAttr(recamtw.getText())+"\" ");	
				
				out.println("/>");
			}
			out.println("</units></xml></body></html>");
		}
    	catch(Exception ex){
    		log.writeLog(Logger.ERROR,"","","g0301","toInnIfr()",ex.getMessage());
    	}
	}

	/**
	 * Builds the receipt header from form fields and the session, then flattens the item rows into
	 * one Vector. It calls the receipt bean to add or update, and reports the bean's reply, or a
	 * fixed message, back to the parent frame.
	 */
	private void toUpd(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException  {
		String strExistRecnum="";
        try{
        	HttpSession session=request.getSession(true);   
        	 
			//获取主档部分的客户端 form 中的参数
			String actflag=request.getParameter("actflag");
			actflag=actflag==null?"":actflag.trim();
			
			String status=request.getParameter("status");
			// A missing or blank status falls back to "1".
			status=status==null?"":status.trim();
			if("".equals(status))
				status="1";
			
			String c_recnum="";
			c_recnum=request.getParameter("c_recnum");
			c_recnum=c_recnum==null?"":c_recnum.trim();
			
			// The flag returned for the trimmed receipt number decides below whether a save
			// happens at all.
			strExistRecnum=recMngSes.getExistRecnumPrd(c_recnum);
			
			String t_recdat=request.getParameter("recdat"); 	//入库日期
			Date  c_recdat=dat.strToDat(t_recdat);
			
			System.out.println("入库日期c_recdat="+c_recdat+"---");
			
			String c_wahnam = request.getParameter("G0304wahNunNam");	//仓库号,仓库名
			System.out.println("c_wahnam="+c_wahnam);
			// The value must have the form "number,name". For example, "W01,Main Store" yields
			// number W01 and name Main Store, which are kept in the session and used as the
			// warehouse fields. A null value or one with no comma throws here, so nothing is saved
			// and no page is written.
			String[] parts = c_wahnam.split(",");
            String G0304wahNum = parts[0];
            String G0304wahNam = parts[1];
            session.setAttribute("G0304wahNum",G0304wahNum);
            session.setAttribute("G0304wahNam",G0304wahNam);
            c_wahnam=G0304wahNam;
            String c_wahnum=G0304wahNum;
            
			String c_recdptnum= request.getParameter("recdptnum"); 	//部门号
			String c_recdptnam= request.getParameter("recdptnam"); 	//部门名
		    String c_bnspsn   = request.getParameter("bnspsn");   	//经办人
         	String c_chkpsn   = request.getParameter("chkpsn"); 	//验收人
         	String c_wahpsn   = request.getParameter("wahpsn");		//保管员

		    // The session must already hold stfnam; otherwise toString on null throws before any
		    // save.
		    String c_opr      =session.getAttribute("stfnam").toString().trim();	

		    String c_recmrk     = request.getParameter("reenter");		//备注
			String c_salordnum= request.getParameter("salordnum");//引用的销售订单号
			c_salordnum = c_salordnum==null?"":c_salordnum;
			Vector proMSN=new Vector();
			// These are parallel arrays indexed by row. Each one indexed with i below must be at
			// least as long as c_goonum.
			String   [] c_dlvdat =request.getParameterValues("dlvdat");
			String[] c_goonum =request.getParameterValues("goonum");
			String[] c_goonam =request.getParameterValues("goonam");
			String[] c_goodes =request.getParameterValues("goodes");
			String[] c_slct =request.getParameterValues("slct");
			String[] c_reaqty =request.getParameterValues("reaqty");
			String[] c_basunt =request.getParameterValues("basunt");
			String[] c_ivcpri =request.getParameterValues("ivcpri");
			String[] c_ivcamt =request.getParameterValues("ivcamt");
			String[] c_proSub =request.getParameterValues("proSub");
			String[] c_clsnum =request.getParameterValues("clsnum");
			String[] c_not =request.getParameterValues("not");
			String[] c_standard =request.getParameterValues("standard");
			
			// 只保存填写了实收数量的货物行
			for (int i=0;i<c_goonum.length;i++){
				System.out.println("------for-----");
				if(!c_reaqty[i].equals("")){
					proMSN.add(c_goonum[i]);
					System.out.println("货物代码c_goonum="+c_goonum[i]+"---");
					proMSN.add(c_salordnum);
					System.out.println("销售订单号c_salordnum="+c_salordnum+"---");
					proMSN.add("");
					System.out.println("c_dlvdat="+c_dlvdat);//送货日期
					proMSN.add(c_goonam[i]);
					System.out.println("货物名称c_goonam="+c_goonam[i]+"---");
					proMSN.add("");
					proMSN.add("");
					if(c_reaqty==null){
						proMSN.add("");
					}else{
						proMSN.add(c_reaqty[i]);
					}
					System.out.println("实收数量c_reaqty="+c_reaqty[i]);
					if(c_basunt==null){
						proMSN.add("");
					}else{
						proMSN.add(c_basunt[i]);//基本单位
					}
					proMSN.add("");//位数
					proMSN.add(c_ivcpri[i]);
					proMSN.add(c_ivcamt[i]);
					System.out.println("金额c_ivcamt="+c_ivcamt[i]+"___");
					proMSN.add("");
					proMSN.add(c_clsnum[i]);//科目代码
					proMSN.add(c_not[i]);
					System.out.println("备注c_not="+c_not[i]+"---");
					proMSN.add(c_standard[i]);
				}
			}
	
			String ss1="";
			System.out.println("strExistRecnum="+strExistRecnum);
			
			// "N" leads to the add path. Any other flag saves only when actflag is "upd", through
			// the same bean call. Otherwise ss1 holds a fixed message and nothing is written to
			// the bean.
			if("N".equals(strExistRecnum)){
				ss1=recMngSes.addOrrUpdSomPrdRec(c_recnum,c_wahnum ,c_recdat,c_wahnam ,c_recdptnum,c_recdptnam
				                                                   ,c_bnspsn,c_chkpsn,c_wahpsn,c_opr,c_recmrk,proMSN);
				System.out.println("ss11111="+ss1);
			}
			else if("upd".equals(actflag)){
				ss1=recMngSes.addOrrUpdSomPrdRec(c_recnum,c_wahnum ,c_recdat,c_wahnam ,c_recdptnum,c_recdptnam
						   											   ,c_bnspsn,c_chkpsn,c_wahpsn,c_opr,c_recmrk,proMSN);
			}
			else{
				ss1="该入库单号已存在！";
			}
			System.out.println("ss1="+ss1);
			
			// The reply page puts ss1 in the value of input tn, and its onLoad calls
			// parent.chgMSN(), which can read that value.
			response.setContentType("text/html; charset=gb2312");
		PrintWriter out = response.getWriter();

		out.println("<HTML>");
		out.println("<HEAD>");
		out.println("<TITLE>Request Headers</TITLE>");
		out.println("</HEAD>");
		out.println("<BODY onLoad=\"parent.chgMSN()\">Helllo");

		// escAttr keeps quotes in the bean's reply from ending the value attribute early.
		out.println("<input type=\"text\" name=\"tn\" value=\""+escAttr(ss1)+"\">");
		
		out.println("</body></html>");

        }
        catch(Exception ex){
        	// Every failure in this method is only logged. The client receives whatever had been
        	// written before the exception.
        	log.writeLog(Logger.ERROR,"","","g0304","toUpd()",ex.getMessage());
        } 
	}
	/**
	 * Replaces &, <, >, " and ' with entity references so the text can sit inside a double-quoted
	 * attribute. For example, 5" <x> becomes 5&quot; &lt;x&gt;. A null input returns null, and
	 * string concatenation then prints it as "null".
	 */
	private static String escAttr(String s){
		if(s==null)
			return null;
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
	 * Does nothing here. The session beans created in init are left as they are.
	 */
	public void destroy(){
	}
}
