/*
 * Servlet that lists, adds, edits and deletes goods rows of one purchase order through the
 * PurMngSes session bean. init finds the bean home through JNDI and creates one PurMngSes, which a
 * field holds and every request uses. doGet hands over to doPost. doPost checks RgtMod.havPrm for
 * module M0601, then dispatches on the act parameter to one private handler. The to* handlers set
 * request attributes and forward to a JSP. doAdd, doUpd and doDel call the bean and then run
 * toMan, so the reply is the refreshed list. Each handler catches any Exception and only logs it.
 */
package belvemex.module;

import java.net.URLEncoder;
import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;

import purmng.PurMngSes;
import purmng.PurMngSesHome;

public class m0601_lstfrmslfifr extends HttpServlet {
  
  //====================================================================
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
  //====================================================================
  Logger log = new Logger();//日志
  
  //====================================================================
  /*Local enterprise javabean*/
  private PurMngSes purMngSes=null; // 入口bean的遥控器
  
  /*Home of enterprise Javabean*/
  private PurMngSesHome purMngSesHome=null; // BEAN的房子(类似于类的对象声明)


  //--------------------------------------------------------------------
  String act=null; // 当前重定向标识

  //====================================================================
  //URL
  private static final String m0601_lstfrmslfifr_URL = "../module/m0601_lstfrmslfifr.jsp";
  /**
   * Forward paths are relative, so getRequestDispatcher resolves them against the path of the
   * current request, not the web application root.
   */
  private static final String m0601_lstfrmslfifr_upd_URL = "../module/m0601_lstfrmslfifr_upd.jsp";
  private static final String m0601_lstfrmslfifr_add_URL = "../module/m0601_lstfrmslfifr_add.jsp";
  //====================================================================
  //参数定义
	private String purordnum=null; //采购单号
	private String salordnum=null; //销售单号
	private String goocod=null; //商品码
	private String forrecdat=null; //预收日期
	private String goonam=null; //商品名
	private String goodes=null; //商品描述
	private String othunt=null; //其他单位
	private String basunt=null; //基本单位
	private String untrat=null; //单位折率
	private String clsnum=null; //办理类型
	private String dlvdat=null; //要求交货日期
	private String oprnam=null; //操作员
	private String ordthncls=null; //单据类型
	private String not=null;

	//------------------------------------------------------------------------
  private String basqty=null; //基本数量


	//====================================================================
  public void init() throws ServletException
  {

    // init runs once before any request. Any failure is logged and rethrown as ServletException,
    // which keeps the servlet out of service, so purMngSes is set whenever doPost runs.
    try
    {
      /*------   Create and obtain EJB object by JNDI   ------*/
        //获取遥控器方法
      Context initial = new InitialContext();
      // The name PurMngSes must be bound in the container's naming context, otherwise lookup
      // throws NamingException.
      Object objref = initial.lookup("PurMngSes");
      // narrow is used instead of a plain cast because a remote home obtained through JNDI may be
      // an IIOP stub that a cast alone cannot convert.
      purMngSesHome = (PurMngSesHome)PortableRemoteObject.narrow(objref,PurMngSesHome.class);
      // A single bean instance is created here and shared by all requests this servlet instance
      // serves.
      purMngSes = purMngSesHome.create();

    }catch(NamingException ex){
        // Only the exception message goes to the log; the ServletException thrown carries a fixed
        // text and not the cause.
        log.writeLog(Logger.ERROR,"","","m0601_lstfrmslfifr","init()",ex.getMessage());
        throw new ServletException ("------Error:Ser_m0601_lstfrmslfifr.init():NamingException:初始化EJB出错!-----------");

    }catch(CreateException ex){
        log.writeLog(Logger.ERROR,"","","m0601_lstfrmslfifr","init()",ex.getMessage());
        throw new ServletException ("------Error:Ser_m0601_lstfrmslfifr.init():CreateException:初始化EJB出错!-----------");

    }catch(RemoteException ex){
        log.writeLog(Logger.ERROR,"","","m0601_lstfrmslfifr","init()",ex.getMessage());
        throw new ServletException ("------Error:Ser_m0601_lstfrmslfifr.init():RemoteException:初始化EJB出错!-----------");
    }

  }

	public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
	{
	  // doPost sets the same content type again, so GET and POST responses end up identical.
	  response.setContentType(CONTENT_TYPE);
	  doPost(request,response);
	}

  public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
	{
    response.setContentType(CONTENT_TYPE);
    // Must run before the first getParameter call; once parameters are parsed, the container's
    // default encoding has already been applied to them.
    request.setCharacterEncoding("UTF-8") ;

    /*------   获得重定向标志之值,并进行分别处理   ------*/
    //重定向标志action 属于 toMan,toAdd,doAdd,doUpd,toUpd,doDel 中的一个值
		String act = request.getParameter("act") ;

		//------------------------------------------------------------------
		// 若无权限，则重定向到指定URL
                //首先检测权限
                String mod_id="M0601";
                // On failure the client is redirected with one query parameter, named by
                // RgtMod.getSesNam and valued by the URL-encoded getSesVal; a value "a b" is sent
                // as a+b.
                if(!RgtMod.havPrm(request,mod_id)){
                    try{
                        response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id),"UTF-8"));

                    }catch(Exception e){
                        // Only logged; no other output follows, because the else branch is
                        // skipped.
                        log.writeLog(Logger.ERROR,"","","m0601_lstfrmslfifr","doPost()",e.getMessage());
                    }
                }
                /*------   权限检验结束   ------*/

		else{
			//------------------------------------------------------------------
  	  /*------   没有重定向标志时,抛出异常   ------*/
      //若之前指定了重定向标志,则分别进行处理
		  if(act==null || act.length()==0){
		    // A missing or empty act ends the request with a ServletException. Matching below uses
		    // equals, so it is case-sensitive: "toman" falls to the final else and also throws.
		    throw new ServletException ("--------Error:m0601_lstfrmslfifr.doPost():请指定重定向标志值(act)-----------");
		  }
		  else{
		    //------------------------------------------------------------------
		    //取出指定的重定向标志进处理
				if(act.equals("toMan")){
		      /*------   act为toMan，跳转到toMan()   ------*/
					toMan(request,response);
				}
				else if(act.equals("toAdd")){
		      /*------   act为toAdd，跳转到toAdd()   ------*/
					toAdd(request, response);
				}
				else if(act.equals("doAdd")){
		      /*------   act为doAdd，跳转到doAdd()   ------*/
					doAdd(request, response);
				}
				else if(act.equals("doUpd")){
		      /*------   act为doUpd，跳转到doUpd()   ------*/
					doUpd(request, response);
				}
				else if(act.equals("toUpd")){
		      /*------   act为toUpd，跳转到toUpd()   ------*/
					toUpd(request, response);
				}
				else if(act.equals("doDel")){
		      /*------   act为doDel，跳转到doDel()   ------*/
					doDel(request, response);
				}
				else{
				  //若指定的值不在上述之中
					throw new ServletException ("--------Error:m0601_lstfrmslfifr.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
				}

			}
		}

  }

	/**
	 * Fetches the rows of purordnum with getPrtPurOrdGoo, using an empty second argument. It cuts
	 * every ent/row/dlvdat text down to its date, then forwards the XML as XMLDAT, together with
	 * purordnum, to the list page. It is also the last step of doAdd, doUpd and doDel.
	 */
	private void toMan(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
  {
    try
    {
      /*------   获取客户请求参数   ------*/
			String purordnum = request.getParameter("purordnum");
			request.setAttribute("purordnum",purordnum);



     /*------   调用EJB，获得输出XML文档   ------*/
  	 Document doc = purMngSes.getPrtPurOrdGoo(purordnum,"");



			//获取日期 YYY-MM-DD HH:Min:SS.o
	 Iterator it2 = doc.selectNodes("ent/row/dlvdat").iterator();
         // substring(0,10) keeps the yyyy-mm-dd part of text shaped yyyy-mm-dd hh:mm:ss.f. A
         // shorter text throws StringIndexOutOfBoundsException, which the catch below logs, and no
         // forward happens.
         while(it2.hasNext()){
           Element f = (Element) it2.next();
           //将过去时间截取到　YYY-MM-DD
           f.setText(f.getText().substring(0,10));
         }

      /*------   将XML文档赋给属性XMLDAT       ------*/
			request.setAttribute("XMLDAT",doc.asXML());



      /*------  分发请求并转发,模块管理页模块m0601_lstfrmslfifr.JSP   ------*/
      request.getRequestDispatcher(m0601_lstfrmslfifr_URL).forward(request, response);
      }

    catch(Exception ex){
        // After an error the request ends without a forward, so no page content is written by this
        // servlet.
        log.writeLog(Logger.ERROR,"","","m0601_lstfrmslfifr","toMan()",ex.getMessage());
    }

  }

  /**
   * Passes purordnum and a curtime string from the server clock to the add page.
   */
  private void toAdd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
  {
    try
    {
          String purordnum = request.getParameter("purordnum");
	      request.setAttribute("purordnum",purordnum);

	// The fields are not zero-padded, so a time of 9:05:07 gives curtime 9:5:7.0.
	Calendar cal = Calendar.getInstance();
	//时
	int hour = cal.get(Calendar.HOUR_OF_DAY);
	//分
	int minute = cal.get(Calendar.MINUTE);
    //秒
	int second = cal.get(Calendar.SECOND);
	//组合当前时间字符串
	java.lang.String curtime = hour+":"+minute+":"+second+".0";

	request.setAttribute("curtime",curtime);


      /*------  分发请求并转发,添加页模块m0601_lstfrmslfifr_add.JSP   ------*/
      request.getRequestDispatcher(m0601_lstfrmslfifr_add_URL).forward(request, response);
      }
    catch(Exception ex){
        log.writeLog(Logger.ERROR,"","","m0601_lstfrmslfifr","toAdd()",ex.getMessage());
    }

  }

  //添加操作
  private void doAdd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
  {

    // Reads the form, builds two timestamps from separate date and time fields, and parses the
    // numeric fields. It then calls addOnePurOrdGoo with eighteen arguments in a fixed order and
    // shows the list again.
    try
    {


      /*------   获取客户请求参数   ------*/

	HttpSession session = request.getSession();

        //采购单号
	String purordnum = request.getParameter("purordnum");
		  // Each parameter is echoed to standard output before it is used.
		  System.out.println("purordnum="+purordnum);

	//销售单号
	String salordnum = request.getParameter("salordnum");
		  System.out.println("salordnum="+salordnum);

	//商品码
	String goocod = request.getParameter("goocod");
		  System.out.println("goocod="+goocod);

	//预交日期

	String forrecdat = request.getParameter("forrecdat");
		  System.out.println("forrecdat="+forrecdat);


	//时间
	String forrecdattime = request.getParameter("forrecdattime");
              System.out.println("forrecdattime="+forrecdattime);

        String dlvdat = request.getParameter("dlvdat");
	      System.out.println("dlvdat="+dlvdat);

	String dlvdattime = request.getParameter("dlvdattime");
	      System.out.println("dlvdattime="+dlvdattime);

	// Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss[.f]. A date yyyy-mm-dd and a time 10:30:00
	// join into yyyy-mm-dd 10:30:00. A missing part becomes the text null, parsing throws
	// IllegalArgumentException, and the row is not added.
	java.sql.Timestamp Date_dlvdat = java.sql.Timestamp.valueOf(dlvdat+" "+dlvdattime);
	java.sql.Timestamp Date_forrecdat = java.sql.Timestamp.valueOf(forrecdat+" "+forrecdattime);

	//商品名
	String goonam = request.getParameter("goonam");
		  System.out.println("goonam="+goonam);

        //商品描述
	String goodes = request.getParameter("goodes");
		  System.out.println("goodes="+goodes);

	String othunt = request.getParameter("othunt");
		  System.out.println("othunt="+othunt);

	String basunt = request.getParameter("basunt");
		  System.out.println("basunt="+basunt);

	// untrat is always passed as null on add, whereas doUpd reads it from the request.
	String untrat = null;

		  System.out.println("basqty="+request.getParameter("basqty"));

	// Double.valueOf throws NullPointerException when the parameter is absent, and
	// NumberFormatException when it is empty or not numeric. Either one skips the bean call and
	// the list reload.
	Double basqty = Double.valueOf(request.getParameter("basqty"));

	Double purpri = Double.valueOf(request.getParameter("purpri"));

	Double puramt = Double.valueOf(request.getParameter("puramt"));

	String clsnum = request.getParameter("clsnum");

	System.out.println("refpurpri="+request.getParameter("refpurpri"));

	Double refpurpri=null;

	// refpurpri is optional here: absent or empty becomes 0. doUpd instead parses it with no
	// fallback.
	if(request.getParameter("refpurpri")!=null&&!request.getParameter("refpurpri").equals(""))
	{
        refpurpri = Double.valueOf(request.getParameter("refpurpri"));
		   }
	else
	{
	        refpurpri  = new Double("0");
	} 

	//操作员
	String oprnam = session.getAttribute("stfnam").toString();

        String ordthncls = request.getParameter("ordthncls");

	String not= request.getParameter("not");
    /*------   调用EJB   ------*/
    purMngSes.addOnePurOrdGoo(purordnum, salordnum, goocod, Date_forrecdat,goonam, goodes, othunt, basqty, basunt, untrat,  purpri, puramt, clsnum, Date_dlvdat, refpurpri, oprnam, ordthncls,not);

      /*------  执行结束,转发重定向的查询处理  ------*/
      toMan(request,response);

      }
    catch(Exception ex){
        // The failure goes to standard output and the log, but toMan is not reached, so no list
        // page is returned.
        System.out.println("m0601_lstfrmslfifr.doAdd() occur error:"+ex.getMessage());
        log.writeLog(Logger.ERROR,"","","m0601_lstfrmslfifr","doAdd()",ex.getMessage());
    }

  }

  //删除操作
  private void doDel(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
  {

    // Deletes the checked rows. Each ichSubject value is compared with the salordnum array, and
    // every matching index j produces one delSomPurOrdGoo call built from the parallel arrays at
    // that j.
    try
    {
       //主要用于删除操作
       String purordnum = request.getParameter("purordnum");
       ///参数获取，jsp 中必须编写一个隐形域
       String[] sal = request.getParameterValues("salordnum");
       // sal, cod and dat are read at the same index j, so the page must post them in the same row
       // order and with at least as many entries as sal.
       String[] cod = request.getParameterValues("goocod");
       String[] dat = request.getParameterValues("forrecdat");

       String[] s = request.getParameterValues("ichSubject");

       if(s!=null){
       for(int m = 0;m<s.length;m++)
       {
       System.out.println(s[m]);

       }
       }

       // With nothing checked, no bean call is made and the list is shown again.
       if((s==null)||(s.length<=0)){
           // 若全未标为删除,则重新查询

          toMan(request,response);
      }
    else{
     if(s.length>=1){
       //有选中删除的，构造明细表中的删除工作

       for(int i=0;i<s.length;i++){
        //以选中的明细为参数,调用EJB中delSomPurOrdGoo()
        Vector params = new Vector();//{String,String,String,Timestamp}
        // Matching is by salordnum only. With sal = [A, B, C] and s = [C], only j = 2 matches, so
        // params uses cod[2] and dat[2].
        for(int j=0;j<sal.length;j++){
            if (sal[j].equals(s[i])){
                System.out.println("============="+purordnum);
                // params holds, in order, purordnum, salordnum, goocod and the forrecdat
                // Timestamp; delSomPurOrdGoo receives it in that order.
                params.add(purordnum);

                System.out.println("============="+sal[j]);
                params.add(sal[j]);

                System.out.println("============="+cod[j]);
                params.add(cod[j]);

                System.out.println("============="+java.sql.Timestamp.valueOf(dat[j]));
                // dat[j] must be full timestamp text. Malformed text throws and stops the
                // remaining deletions, but the bean calls already made stay done.
                params.add(java.sql.Timestamp.valueOf(dat[j]));


                System.out.println(params);
                //调用EJB,删除此次采购订单的明细表中相应
                purMngSes.delSomPurOrdGoo(params);
              }
            }
          }
     }
    // Runs after all checked values are processed, so the list reflects every deletion made.
    toMan(request,response);
    }

      }
    catch(Exception ex){
        // On error the list is not reloaded and the client receives no page.
        log.writeLog(Logger.ERROR,"","","m0601_lstfrmslfifr","doDel()",ex.getMessage());
    }

  }

  //更新操作
  private void toUpd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
  {
    // Loads one row by purordnum, salordnum, goocod and the forrecdat timestamp. It splits both
    // timestamps into date and time attributes for the edit page.
    try
    {
      //主要用于修改操作
       String purordnum = request.getParameter("purordnum");
       request.setAttribute("purordnum",purordnum);
       String salordnum = request.getParameter("salordnum");
       request.setAttribute("salordnum",salordnum);
       String goocod = request.getParameter("goocod");
       request.setAttribute("goocod",goocod);
       String forrecdat = request.getParameter("forrecdat");
       // Here forrecdat must be full timestamp text; doAdd and doUpd instead receive date and time
       // as separate fields.
       java.sql.Timestamp Date_forrecdat = java.sql.Timestamp.valueOf(forrecdat);
       request.setAttribute("forrecdat",forrecdat);

    Document doc = purMngSes.getOnePurOrdGoo(purordnum,salordnum,goocod,Date_forrecdat);

//-------------------------------------------------------------------
      //处理一下日期  (要求交货日期)
     Element dlvdatElem  = (Element) doc.selectSingleNode("ent/row/dlvdat");
            // Only the first row's dlvdat is split. substring(11) skips yyyy-mm-dd and the space,
            // so yyyy-mm-dd 08:15:00.0 gives 08:15:00.0. If no row matches, selectSingleNode
            // returns null, and the exception is logged without a forward.
            String  dlvdattime = dlvdatElem.getText().substring(11);
            request.setAttribute("dlvdattime",dlvdattime);
     dlvdatElem.setText(dlvdatElem.getText().substring(0,10));

//-------------------------------------------------------------------
      //处理一下日期  (预交日期)
     String forrec= request.getParameter("forrecdat");
     // This overwrites the forrecdat attribute set above with only the date part; forrecdattime
     // gets the text after position 11.
     forrecdat  = forrec.substring(0,10);
      request.setAttribute("forrecdat",forrecdat);
     String  forrecdattime = forrec.substring(11);
      request.setAttribute("forrecdattime",forrecdattime);

      request.setAttribute("XMLDAT",doc.asXML());
	  //分发给修改页
      request.getRequestDispatcher(m0601_lstfrmslfifr_upd_URL).forward(request, response);
    }

    catch(Exception ex){
        log.writeLog(Logger.ERROR,"","","m0601_lstfrmslfifr","toUpd()",ex.getMessage());
    }

  }

  //更新执行
  private void doUpd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
  {
    // Same steps as doAdd, except untrat is read from the request and refpurpri must be numeric.
    // It then calls updOnePurOrdGoo with the same argument order as addOnePurOrdGoo and shows the
    // list.
    try
    {
      /*------   获取客户请求参数   ------*/
	HttpSession session = request.getSession();
        //采购单号
	String purordnum = request.getParameter("purordnum");
	//销售单号
	String salordnum = request.getParameter("salordnum");
	//商品码
	String goocod = request.getParameter("goocod");
	//预交日期
	String forrecdat = request.getParameter("forrecdat");

	//时间
	String forrecdattime = request.getParameter("forrecdattime");
        // Built by joining separate date and time fields, like in doAdd; a missing part makes
        // valueOf throw, and the update is skipped.
        java.sql.Timestamp Date_forrecdat = java.sql.Timestamp.valueOf(forrecdat+" "+forrecdattime);

	//商品名
	String goonam = request.getParameter("goonam");
        //商品描述
	String goodes = request.getParameter("goodes");
        //其他单位
	String othunt = request.getParameter("othunt");
        //基本数量
	Double basqty = Double.valueOf(request.getParameter("basqty"));

	//基本单位
	String basunt = request.getParameter("basunt");
        //单位折率
	String untrat = request.getParameter("untrat");

	//本位币单价
	Double purpri = Double.valueOf(request.getParameter("purpri"));
	//本位币金额
	Double puramt = Double.valueOf(request.getParameter("puramt"));
	//办理类型
	String clsnum = request.getParameter("clsnum");
	//要求交货日期
	String dlvdat = request.getParameter("dlvdat");
	//时间
	String dlvdattime = request.getParameter("dlvdattime");
	// The refpurpri parse that follows has no empty-value fallback, so an empty field aborts the
	// update before the bean is called.
	java.sql.Timestamp Date_dlvdat = java.sql.Timestamp.valueOf(dlvdat+" "+dlvdattime);
	//参考采购价
	Double refpurpri = Double.valueOf(request.getParameter("refpurpri"));

	//操作员
	String oprnam = session.getAttribute("stfnam").toString();

	//单据类型
	String ordthncls = request.getParameter("ordthncls");
	String not= request.getParameter("not");




    /*------   调用EJB   ------*/
    purMngSes.updOnePurOrdGoo(purordnum, salordnum, goocod, Date_forrecdat,goonam, goodes, othunt, basqty, basunt, untrat,  purpri, puramt, clsnum, Date_dlvdat, refpurpri, oprnam, ordthncls,not);

    /*------  执行结束,转发重定向的查询处理  ------*/
    toMan(request,response);

      }
    catch(Exception ex){
        // After an error the list is not reloaded and the client receives no page.
        log.writeLog(Logger.ERROR,"","","m0601_lstfrmslfifr","doUpd()",ex.getMessage());
    }

  }
  //====================================================================
	public void destroy()
	{
	}
  //------------------------------------------------------------------
}
