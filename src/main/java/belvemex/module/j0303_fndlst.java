/*
 * Manages the money records of one order number through a remote session bean, which init looks up
 * and creates once and which every request then shares. doGet and doPost both run through doPost.
 * It first checks the J0303 module right, then picks a handler from the act parameter. The to
 * handlers load data into request attributes and forward to a JSP page. The do handlers change
 * records through the bean and then call toMan, so the list page is rebuilt from the same request.
 * Each handler catches every exception and only logs it, so a failed request writes no page.
 */
package belvemex.module;

import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Iterator;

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

import salmng.SalMngSes;
import salmng.SalMngSesHome;

public class j0303_fndlst
  extends HttpServlet
{
  private final static String CONTENT_TYPE = "text/html; charset=UTF-8";
  Logger log = new Logger();
  /**
   * Set only in init and then shared by all threads that this servlet instance serves.
   */
  private SalMngSes salMngSes= null;
  private SalMngSesHome salMngSesHome= null;
  String act= null;
  //人工预收款查询
  private final static String j0303_fndlst_URL = "../module/j0303_fndlst.jsp";
  //增加预收款
  private final static String j0303_fndlst_add_URL = "../module/j0303_fndlst_add.jsp";
  /**
   * Edit page, reached only from toUpd.
   */
  private final static String j0303_fndlst_upd_URL = "../module/j0303_fndlst_upd.jsp";
  //定义一系列变量
  private String ordnum = null;
  private String recdat = null;
  private String oprnam = null;
  private String rectim = null;
  private String not = null;
  /**Initialize global variables*/
  public void init() throws ServletException {
    // The order is lookup, narrow to the home interface, then create. Any failure becomes a
    // ServletException, so the container does not put the servlet into service.
    try {
              //初始化EJB
              Context initial = new InitialContext();//获得名字服务的上下文
              Object objref = initial.lookup("SalMngSes");
              salMngSesHome = (SalMngSesHome)PortableRemoteObject.narrow(objref,SalMngSesHome.class);
              //创建SaleManager的实例
              salMngSes = salMngSesHome.create();
    }catch (NamingException ex){
      log.writeLog(Logger.ERROR,"","","j0303_fndlst","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_j0303_fndlst.init():NamingException:初始化EJB出错!-----------");
    }catch (CreateException ex){
      log.writeLog(Logger.ERROR,"","","j0303_fndlst","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_j0303_fndlst.init():CreateException:初始化EJB出错!-----------");
    }catch (RemoteException ex){
	      log.writeLog(Logger.ERROR,"","","j0303_fndlst","init()",ex.getMessage());
      throw new ServletException("------Error:Ser_j0303_fndlst.init():RemoteException:初始化EJB出错!-----------");
    }
  }

  /** Process the HTTP Get request */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException {
    // GET gets no handling of its own; it behaves exactly like POST.
    response.setContentType(CONTENT_TYPE);
    doPost(request,response);
  }

  /**
   * Process the HTTP Post request and forword to 'j0303_fndlst'的取值.
   * doPost检验用户是否拥有先关权限再进行处理
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
                     throws ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // This must run before any getParameter call, or non-ASCII values such as the note would be
    // decoded with the container's default charset.
    request.setCharacterEncoding("UTF-8");

    String act = request.getParameter("act");
    //检查是否拥有权限
    String mod_id = "J0303";
    // Without the right, the user is redirected to a URL built from RgtMod, with one session name
    // and value pair as the query. If the redirect fails, the failure is only logged.
    if (!RgtMod.havPrm(request,mod_id))
    {
       try
        {
           response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id)));
        }catch(Exception ex){
           log.writeLog(Logger.ERROR,"","","j0303_fndlst","doPost()",ex.getMessage());
        }
    }else{//拥有权限
           // Both a missing act and an unknown act end in a ServletException, so the container's
           // error handling takes over rather than a page.
           if(act == null || act.length() == 0)//采用何种方式重定向
            throw new ServletException("--------Error:j0303_fndlst.doPost():请指定重定向标志值(act)-----------");
           else if(act.equals("toMan"))//人工预收款查询
            this.toMan(request,response);
           else if(act.equals("toAdd"))//增加
            this.toAdd(request,response);
           else if(act.equals("doAdd"))//增加预收款金
            this.doAdd(request,response);
           else if(act.equals("doUpd"))//更新预收款
            this.doUpd(request,response);
           else if(act.equals("toUpd"))//修改清单
            this.toUpd(request,response);
           else if(act.equals("doDel"))//删除预收款
            this.doDel(request,response);
          else
            throw new ServletException("--------Error:j0303_fndlst.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
    }
  }
  //从人工查询工作状况页面转向到人工预收款查询页面
  private void toMan(HttpServletRequest request,
                              HttpServletResponse response) throws ServletException, IOException{
      try{
         // The order number is passed back as an attribute, so the JSP can build its next requests
         // for the same order.
         String ordnum = request.getParameter("ordnum");
         request.setAttribute("ordnum",ordnum);
         //查询预收款清单
         Document doc1 = salMngSes.getPrtSalOrdFnd(ordnum);
         //置日期格式为alert中的yyyy-MM-DD
         Iterator it = doc1.selectNodes("ent/row/recdat").iterator();
         Element ele1 = null;
         String rectmp=null;
         // Each recdat node is cut to its first ten characters, so a text with a date and a time
         // keeps only the date. A text shorter than ten characters throws, which the catch only
         // logs, and no page is forwarded.
         while(it.hasNext()){
         ele1 = (Element)it.next();
         rectmp =ele1.getText();
         //得到u_recdat的字段为yyyy-MM-DD的格式
         ele1.setText(rectmp.substring(0,10));
         }
         // The whole edited document is serialized into XMLDAT for the list page to render.
         request.setAttribute("XMLDAT",doc1.asXML());
         request.getRequestDispatcher(j0303_fndlst_URL).forward(request, response);
      //捕捉异常
      }catch(Exception ex){
         log.writeLog(Logger.ERROR,"","","j0303_fndlst","toMan()",ex.getMessage());
      }
  }
  //点预收款增加按钮，显示一条可能的预收款及剩余预收款
   private void toAdd(HttpServletRequest request,
                              HttpServletResponse response) throws ServletException, IOException{
       try{
          String ordnum = request.getParameter("ordnum");
          request.setAttribute("ordnum",ordnum);
          //得到剩余预收款金额
          double sxje = salMngSes.getRemSalOrdFndAmt(ordnum);
          // The double is passed as text, so 1500 reaches the page as "1500.0".
          request.setAttribute("sxje",String.valueOf(sxje));
          request.getRequestDispatcher(j0303_fndlst_add_URL).forward(request, response);
       //捕捉异常
       }catch(Exception ex){
          log.writeLog(Logger.ERROR,"","","j0303_fndlst","toAdd()",ex.getMessage());
       }
   }
  //增加预收款
   private void doAdd(HttpServletRequest request,
                              HttpServletResponse response) throws ServletException, IOException{
       try{
          // getSession(true) creates a session if none exists. stfnam is then null, and null goes
          // to the bean as the operator name.
          HttpSession session = request.getSession(true);
          String ordnum = request.getParameter("ordnum");
          String recdat = request.getParameter("recdat");
          //转换日期格式
          /*需要确定timestamp值的格式为 yyyy-mm-dd hh:mm:ss[.f...]表达，必须指定全部的日期和时间。*/
          Timestamp Date_recdat =Timestamp.valueOf(recdat+" 00:00:00.0");
          // A missing amt gives NullPointerException and a non-numeric amt gives
          // NumberFormatException. Both are only logged and nothing is added.
          Double amt = Double.valueOf(request.getParameter("amt")) ;
          String oprnam = (String)session.getAttribute("stfnam");
          String not = request.getParameter("not");
          salMngSes.addOneSalOrdFnd(ordnum,Date_recdat,amt,oprnam,not);
          // The list is reloaded with the same ordnum parameter, so the page shows the new record.
          this.toMan(request,response);
       }catch(Exception ex){
          log.writeLog(Logger.ERROR,"","","j0303_fndlst","doAdd()",ex.getMessage());
       }
   }

   //批量删除清单的功能
   private void doDel(HttpServletRequest request,
                              HttpServletResponse response) throws ServletException, IOException{
       try{
          String ordnum = request.getParameter("ordnum");
          //获取预收款第几条数据的时间即多个rectim数据
          String[] str_rectim = request.getParameterValues("ichSubject");
          Integer[] result = new Integer[str_rectim.length];
          for (int i = 0; i < str_rectim.length; i++){
              // A non-numeric key throws here, before the bean is called, so a bad entry stops the
              // whole batch.
              result[i] = Integer.valueOf(str_rectim[i]);
          }
          // All keys go to the bean in one call, together with the order number.
          salMngSes.delSomSalOrdFnd(ordnum,result);
          //重新刷新人工预收款查询页面
          this.toMan(request,response);
       //捕捉异常
       }catch(Exception ex){
          log.writeLog(Logger.ERROR,"","","j0303_fndlst","doDel()",ex.getMessage());
       }
   }
   /**
    * Loads the one record picked by order number and record key, and forwards it to the edit page.
    */
   private void toUpd(HttpServletRequest request,
                              HttpServletResponse response) throws ServletException, IOException{
       try{
          String ordnum = request.getParameter("ordnum");
          request.setAttribute("ordnum",ordnum);
          String rectim = request.getParameter("rectim");
          request.setAttribute("rectim",rectim);
          // Here rectim is the integer key that selects the record, and it must be numeric.
          Document doc = salMngSes.getOneSalOrdFnd(ordnum,Integer.valueOf(rectim));
          //alert的日期格式yyyy-MM-DD
          Element ele = (Element)doc.selectSingleNode("ent/row/recdat");
          String tmp=ele.getText();
          //得到u_recdat的字段为yyyy-MM-DD的格式
          ele.setText(tmp.substring(0,10));
          request.setAttribute("XMLDAT",doc.asXML());
          request.getRequestDispatcher(j0303_fndlst_upd_URL).forward(request, response);
       //捕捉异常
       }catch(Exception ex){
          log.writeLog(Logger.ERROR,"","","j0303_fndlst","toUpd()",ex.getMessage());
       }
   }
   /**
    * Rewrites one record, picked by ordnum and rectim, with the form's date, amount and note and
    * the session's operator name, then reloads the list.
    */
   private void doUpd(HttpServletRequest request,
                              HttpServletResponse response) throws ServletException, IOException{
       try{
          HttpSession session = request.getSession(true);
          String ordnum = request.getParameter("ordnum");
          Integer rec =Integer.valueOf(request.getParameter("rectim"));
          ordnum = request.getParameter("ordnum");
          String recdat = request.getParameter("recdat");
          // The same date rule as in doAdd applies: a date-only text with midnight appended.
          Timestamp Date_recdat =Timestamp.valueOf(recdat+" 00:00:00.0");
          Double amt = Double.valueOf(request.getParameter("amt")) ;
          //管理者姓名
          String oprnam = (String)session.getAttribute("stfnam");
          String not = request.getParameter("not");
          //动态更新人工预收款清单
          salMngSes.updOneSalOrdFnd(ordnum,rec,Date_recdat,amt,oprnam,not);
          this.toMan(request,response);
       }catch(Exception ex){
          log.writeLog(Logger.ERROR,"","","j0303_fndlst","doUpd()",ex.getMessage());
       }
   }

  //Clean up resources
  public void destroy() {
  }
}
