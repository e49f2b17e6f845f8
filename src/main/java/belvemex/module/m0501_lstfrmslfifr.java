/*
 * Serves the pages for maintaining goods lines of one purchase order (module "M0501"). doPost
 * first checks permission through RgtMod, then dispatches on the "act" parameter to list,
 * add-form, add, edit-form, update or delete handlers. init creates a single remote session bean
 * (purMngSes), and every request served by this servlet instance calls through it. Read handlers
 * put a dom4j Document into the request as the XML string "XMLDAT" and forward to a JSP. Write
 * handlers call the bean and then reuse toMan to show the list again. Timestamps are split into a
 * 10-character date part and a time part for the forms, and joined back with a space on submit.
 */
package belvemex.module;

import java.net.URLEncoder;
import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Calendar;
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

/**
 * * <p>Description: 采购订单商品信息维护</p>
 * m0501_lstfrmslfifr.jsp(采购管理--采购订单维护-商品信息维护界面)
Servlet:m0501_lstfrmslfifr.java(采购管理--采购订单维护-商品信息维护)
*/
public class m0501_lstfrmslfifr extends HttpServlet
{
    /**
     * Set in doGet and again in doPost, before anything is written to the response.
     */
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();        //日志对象
    /**
     * Created once in init and shared by all concurrent requests, since servlet instance fields
     * are not per request.
     */
    private PurMngSes purMngSes = null;        //SessionEJB接口对象
    private PurMngSesHome purMngSesHome = null;        //SessionEJB Home接口对象
    String act = null;                //重定向标志值
    //m0501_lstfrmslfifr.jsp（采购管理--采购订单维护-商品信息维护界面）
    private static final String m0501_lstfrmslfifr_URL  ="../module/m0501_lstfrmslfifr.jsp";
    private static final String m0501_lstfrmslfifr_upd_URL  ="../module/m0501_lstfrmslfifr_upd.jsp";
    private static final String m0501_lstfrmslfifr_add_URL  ="../module/m0501_lstfrmslfifr_add.jsp";

    //定义函数中间变量
    private String purordnum=null;
    private String salordnum=null;
    private String goocod=null;
    private String forrecdat=null;
    private String goonam=null;
    private String goodes=null;
    private String othunt=null;
    private String basunt=null;
    private String untrat=null;
    private String clsnum=null;
    private String dlvdat=null;
    private String oprnam=null;
    private String ordthncls=null;
    private String not=null;
    private String basqty=null;

    /**
    * Initialize global variables
    * @throws ServletException
    */
    public void init() throws ServletException
    {
        try
        {
            // Uses the container's default JNDI environment; no properties are passed.
            Context initial = new InitialContext();//初始化Context
            Object objref = initial.lookup("PurMngSes");//查找PurMngSesHome对象引用
            // narrow is needed because a remote home looked up over RMI-IIOP cannot be cast
            // directly.
            purMngSesHome =(PurMngSesHome)PortableRemoteObject.narrow(objref, PurMngSesHome.class);
            // The bean is created only once here, not per request.
            purMngSes = purMngSesHome.create();//创建EJB实例
        }
        catch (NamingException ex)
        {
            // Each failure is logged and turned into a ServletException, so the container does not
            // put the servlet into service.
            log.writeLog(Logger.ERROR,"","","m0501_lstfrmslfifr","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_m0501_lstfrmslfifr.init():NamingException:初始化EJB出错!-----------");
        }
        catch (CreateException ex)
        {
            log.writeLog(Logger.ERROR,"","","m0501_lstfrmslfifr","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_m0501_lstfrmslfifr.init():CreateException:初始化EJB出错!-----------");
        }
        catch (RemoteException ex)
        {
            log.writeLog(Logger.ERROR,"","","m0501_lstfrmslfifr","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_m0501_lstfrmslfifr.init():RemoteException:初始化EJB出错!-----------");
        }
    }
    /**
     * doGet function
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException
    {
        //Set up the response
        response.setContentType(CONTENT_TYPE);
        // GET is handled exactly like POST, so every act value can also be sent in a query string.
        doPost(request,response);
    }
    /**
     * doPost function
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        //Set up the response
        response.setContentType(CONTENT_TYPE);
        // Must come before the first getParameter call; otherwise the parameters are already
        // decoded with the container default.
        request.setCharacterEncoding("UTF-8");//设置解码格式
        String act = request.getParameter("act");
        String mod_id   = "M0501"; //此功能标识
        //权限认证判断
        if (!RgtMod.havPrm(request,mod_id))
        {
            try
            {
                // Redirects to the module's target URL, passing one session name/value pair as a
                // URL-encoded query parameter; the return stops further processing after the
                // redirect.
                response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id),"UTF-8"));
                return;
            }
            catch (Exception e)
            {
                //生成错误日志
                log.writeLog(Logger.ERROR,"","","m0501_lstfrmslfifr","doPost()",e.getMessage());
            }
        }
        else
        {
            // A missing or empty act is an error rather than a default to the list page.
            if (act==null || act.length()==0)
            {
                throw new ServletException("--------Error:m0501_lstfrmslfifr.doPost():请指定重定向标志值(act)-----------");
            }
            // Each act value maps to exactly one handler; the comparison is case-sensitive.
            if (act.equals("toMan")) 			//转向管理页面
            {
                toMan(request, response);
            }
            else if (act.equals("toAdd"))//转向增加页面
            {
                toAdd(request, response);
            }
            else if (act.equals("doAdd"))//做增加操作
            {
                doAdd(request, response);
            }
            else if (act.equals("doUpd"))//做修改操作
            {
                doUpd(request, response);
            }
            else if (act.equals("toUpd"))//转向修改页面
            {
                toUpd(request, response);
            }
            else if (act.equals("doDel"))//做删除操作
            {
                doDel(request, response);
            }
            else   //其他标志值
            {
                // Any other value, including differently cased names, ends here.
                throw new ServletException("--------Error:m0501_lstfrmslfifr.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
            }
        }
    }
    /**
    * 转向管理页面 m0501_lstfrmslfifr.jsp
    * @param request javax.servlet.http.HttpServletRequest
    * @param response javax.servlet.http.HttpServletResponse
    * @throws ServletException
    * @throws IOException
    */
    private void toMan(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        //获取PrtPurOrdGoo
        try
        {
            //获取パラメータ
            String purordnum = request.getParameter("purordnum");
            // Exposed so the JSP can build follow-up links for the same order.
            request.setAttribute("purordnum",purordnum);
            //获取PrtPurOrdGoo值
            Document doc = purMngSes.getPrtPurOrdGoo(purordnum,"");//获取PrtPurOrdGoo值
            // The relative XPath is evaluated from the document, so it matches dlvdat under every
            // row element.
            java.util.Iterator it2=doc.selectNodes("ent/row/dlvdat").iterator();//获取节点列
            while(it2.hasNext())
            {
               Element f=(Element)it2.next();//节点循环
               // Keeps the first 10 characters, e.g. "yyyy-mm-dd hh:mm:ss.f" becomes "yyyy-mm-dd".
               // Text shorter than 10 characters throws, and the catch below then skips the
               // forward.
               f.setText(f.getText().substring(0,10));//只保留日期部分
            }
              //将PrtPurOrdGoo的XML值传递到模版中
              request.setAttribute("XMLDAT",doc.asXML()); //getPrtPurOrdGoo数据集XML
              //指向转向页面
              request.getRequestDispatcher(m0501_lstfrmslfifr_URL).forward(request, response);
          }
          catch (Exception ex)
          {
              // Failures are only logged: nothing is forwarded or written, so the client gets an
              // empty response.
              log.writeLog(Logger.ERROR,"","","m0501_lstfrmslfifr","toMan()",ex.getMessage());
          }
    }
    /**
     * 跳转到增加页面m0501_lstfrmslfifr_add.jsp
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void toAdd(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        try
        {
            String purordnum=request.getParameter("purordnum");
            request.setAttribute("purordnum",purordnum);//订单编号
            // Builds the current time without zero padding plus ".0", e.g. 9 h 5 min 7 s gives
            // "9:5:7.0", for the add form's time field.
            Calendar cal=Calendar.getInstance();
            int hour=cal.get(Calendar.HOUR_OF_DAY);
            int minute=cal.get(Calendar.MINUTE);
            int second=cal.get(Calendar.SECOND);
            String curtime=hour+":"+minute+":"+second+".0";
            request.setAttribute("curtime",curtime);//当前时间
            //指向转向页面
            request.getRequestDispatcher(m0501_lstfrmslfifr_add_URL).forward(request, response);
        }
        catch(Exception ex)
        {
             log.writeLog(Logger.ERROR,"","","m0501_lstfrmslfifr","toAdd()",ex.getMessage());
        }
    }
    /**
    * 做增加操作
    * @param request javax.servlet.http.HttpServletRequest
    * @param response javax.servlet.http.HttpServletResponse
    * @throws ServletException
    * @throws IOException
    */
    private void doAdd(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        try
        {
              // The session is needed for the operator name read below.
              HttpSession session = request.getSession();
            //获取増加参数
            String purordnum=request.getParameter("purordnum");
            System.out.println("purordnum="+purordnum);
            String salordnum=request.getParameter("salordnum");
            System.out.println("salordnum="+salordnum);
            String goocod=request.getParameter("goocod");
            System.out.println("goocod="+goocod);
            String forrecdat=request.getParameter("forrecdat");
            System.out.println("forrecdat="+forrecdat);
            String forrecdattime=request.getParameter("forrecdattime");
            System.out.println("forrecdattime="+forrecdattime);
            String dlvdat=request.getParameter("dlvdat");
            System.out.println("dlvdat="+dlvdat);
            String dlvdattime=request.getParameter("dlvdattime");
            System.out.println("dlvdattime="+dlvdattime);
            // Joins date and time with a space for Timestamp.valueOf, which expects
            // "yyyy-[m]m-[d]d hh:mm:ss[.f...]". A missing parameter becomes the text "null", and
            // the resulting IllegalArgumentException falls into the catch.
            java.sql.Timestamp Date_dlvdat=java.sql.Timestamp.valueOf(new StringBuffer(String.valueOf(dlvdat)).append(" ").append(dlvdattime).toString());
            java.sql.Timestamp Date_forrecdat=java.sql.Timestamp.valueOf(new StringBuffer(String.valueOf(forrecdat)).append(" ").append(forrecdattime).toString());

            String goonam=request.getParameter("goonam");
            System.out.println("goonam="+goonam);
            String goodes=request.getParameter("goodes");
            System.out.println("goodes="+goodes);
            String othunt=request.getParameter("othunt");
            System.out.println("othunt="+othunt);
               String basunt=request.getParameter("basunt");
               System.out.println("basunt="+basunt);
               System.out.println("basqty="+request.getParameter("basqty"));
               // basqty, purpri and puramt are required: a missing or blank value throws
               // NumberFormatException, and the line is not added.
               Double basqty=Double.valueOf(request.getParameter("basqty"));
               Double purpri=Double.valueOf(request.getParameter("purpri"));
               Double puramt=Double.valueOf(request.getParameter("puramt"));
               String clsnum=request.getParameter("clsnum");
               System.out.println("refpurpri="+request.getParameter("refpurpri"));
               Double refpurpri=null;
            // refpurpri is optional here; null or empty gives 0, and only a non-numeric value
            // fails.
            if(request.getParameter("refpurpri") != null&&!request.getParameter("refpurpri").equals("")){
			 refpurpri=Double.valueOf(request.getParameter("refpurpri"));//转换为数字型
            }else{
			 refpurpri = new Double("0");//将refpurpri置为0
			}
               // The operator name comes from the session attribute "stfnam"; if it is absent,
               // toString throws and the add is skipped.
               String oprnam=session.getAttribute("stfnam").toString();
               String ordthncls=request.getParameter("ordthncls");
               String not=request.getParameter("not");
               // untrat is always null on add, whereas doUpd takes it from the request.
               String untrat=null;
                // The argument order is the same as updOnePurOrdGoo in doUpd; keep both calls
                // aligned if the bean signature changes.
                purMngSes.addOnePurOrdGoo(purordnum,salordnum,goocod,Date_forrecdat,goonam,goodes,othunt,basqty,basunt,untrat,purpri,puramt,clsnum,Date_dlvdat,refpurpri,oprnam,ordthncls,not);
                // Shows the list again for the purordnum still present in this request.
                toMan(request, response);
           }
           catch(Exception ex)
           {
               // The error is printed and logged; no page is forwarded.
               System.out.println("m0501_lstfrmslfifr.doAdd() occur error:"+ex.getMessage());
               log.writeLog(Logger.ERROR,"","","m0501_lstfrmslfifr","doAdd()",ex.getMessage());
           }
    }
    /**
     * 做删除操作
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void doDel(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        try
        {
            String purordnum=request.getParameter("purordnum");//获取此列固定的值----采购订单号
            // sal, cod and dat are parallel arrays: index j in each describes the same listed row,
            // so all three must come in the same order and length.
            String[] sal=request.getParameterValues("salordnum");//销售订单号
            String[] cod=request.getParameterValues("goocod");//商品编号
            String[] dat=request.getParameterValues("forrecdat");
            // The checked boxes carry salordnum values, and rows are matched by comparing against
            // sal.
            String[] s = request.getParameterValues( "ichSubject" );
              if (s != null){
                   for (int i=0; i<s.length; i++){
                       System.out.println(s[i]);
                   }
               }

            // With nothing selected, no delete happens, but the list is still shown.
            if(s == null ||s.length<1) //如果选择的记录为空的话
            {
            }
            else
            {
              for(int i=0;i<s.length;i++)
              {

                  // Every row whose salordnum equals a checked value is deleted. For example, s =
                  // {"A"} and sal = {"A","B","A"} deletes rows 0 and 2 with two separate calls.
                  for(int j=0;j<sal.length;j++)
                  {
                      if(sal[j].equals(s[i]))
                      {
                          // The key order is purordnum, salordnum, goocod, then the forrecdat
                          // Timestamp; dat[j] must already be a full timestamp string.
                          Vector a=new Vector();
                          System.out.println( "============="+purordnum);
                          a.add(purordnum);
                          System.out.println( "============="+sal[j] );
                          a.add(sal[j]);
                          System.out.println( "============="+cod[j] );
                          a.add(cod[j]);
                          System.out.println( "============="+java.sql.Timestamp.valueOf(dat[j]) );
                          a.add(java.sql.Timestamp.valueOf(dat[j]));
                          System.out.println(a);
                          // One remote call is made per matching row; an exception stops the
                          // loops, and calls already made have still been sent.
                          purMngSes.delSomPurOrdGoo(a);
                      }
                  }
                }
            }
            //转向管理页面
            toMan(request, response);
        }
        catch(Exception ex)
        {
            log.writeLog(Logger.ERROR,"","","m0501_lstfrmslfifr","doDel()",ex.getMessage());
        }
    }
    /**
   * 转向修改页面
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   */
    private void toUpd(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
   	try
        {
             //获取パラメータ
            String purordnum = request.getParameter("purordnum");//订单编号
            request.setAttribute("purordnum",purordnum);
            String salordnum = request.getParameter("salordnum");//销售订单编号
            request.setAttribute("salordnum",salordnum);
            String goocod = request.getParameter("goocod");//商品编号
            request.setAttribute("goocod",goocod);
            String forrecdat = request.getParameter("forrecdat");
            // Here forrecdat must be the full timestamp, because it is part of the lookup key for
            // getOnePurOrdGoo.
            java.sql.Timestamp Date_forrecdat=java.sql.Timestamp.valueOf(forrecdat);
            // Temporary value; it is overwritten below with only the date part.
            request.setAttribute("forrecdat",forrecdat);

            Document doc = purMngSes.getOnePurOrdGoo(purordnum,salordnum,goocod,Date_forrecdat);
                 // Only the first row's dlvdat is used. If the document has no such node, a is
                 // null and the catch below skips the forward.
                 Element a=(Element) doc.selectSingleNode("ent/row/dlvdat");
              // Index 11 skips the 10-character date and the separator, so "yyyy-mm-dd hh:mm:ss.f"
              // gives "hh:mm:ss.f".
              String dlvdattime=a.getText().substring(11);
              request.setAttribute("dlvdattime",dlvdattime);
              // The node keeps only the date for the form's date field, mirroring toMan.
              a.setText(a.getText().substring(0,10));
              // The same parameter is split the same way: characters 0–9 become the date field and
              // everything from index 11 becomes the time field.
              String forrec= request.getParameter("forrecdat");
              String forrecdat1=forrec.substring(0,10);
                request.setAttribute("forrecdat",forrecdat1);
              String forrecdattime=forrec.substring(11);
                request.setAttribute("forrecdattime",forrecdattime);

            //将PurOrdGoo的XML值传递到模版中
            request.setAttribute("XMLDAT",doc.asXML()); //getOnePurOrdGoo数据集XML
            //指向转向页面
            request.getRequestDispatcher(m0501_lstfrmslfifr_upd_URL).forward(request, response);
          }
        catch(Exception ex)
        {
              log.writeLog(Logger.ERROR,"","","m0501_lstfrmslfifr","toUpd()",ex.getMessage());
        }
    }
    /**
     * 做修改操作
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void doUpd(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        try
        {
            HttpSession session = request.getSession();

           //获取参数值
            String purordnum=request.getParameter("purordnum");
            String salordnum=request.getParameter("salordnum");
            String goocod=request.getParameter("goocod");
            String forrecdat=request.getParameter("forrecdat");
            String forrecdattime=request.getParameter("forrecdattime");
            // Rebuilt the same way as in doAdd, from the separate date and time fields the edit
            // form sends.
            java.sql.Timestamp Date_forrecdat=java.sql.Timestamp.valueOf(new StringBuffer(String.valueOf(forrecdat)).append(" ").append(forrecdattime).toString());
            String goonam=request.getParameter("goonam");
            String goodes=request.getParameter("goodes");
            String othunt=request.getParameter("othunt");
            // basqty, purpri and puramt must be numeric, just as in doAdd.
            Double basqty=Double.valueOf((String)request.getParameter("basqty"));
               String basunt=request.getParameter("basunt");
            // Unlike doAdd, untrat is taken from the form.
            String untrat=request.getParameter("untrat");
               Double purpri=Double.valueOf((String)request.getParameter("purpri"));
               Double puramt=Double.valueOf((String)request.getParameter("puramt"));
               String clsnum=request.getParameter("clsnum");
               String dlvdat=request.getParameter("dlvdat");
               String dlvdattime=request.getParameter("dlvdattime");
               java.sql.Timestamp Date_dlvdat=java.sql.Timestamp.valueOf(new StringBuffer(String.valueOf(dlvdat)).append(" ").append(dlvdattime).toString());
               // refpurpri is required here; unlike doAdd, a blank value is not turned into 0 but
               // throws and skips the update.
               Double refpurpri=Double.valueOf((String)request.getParameter("refpurpri"));
               // Records the current session's operator name as oprnam on each update.
               String oprnam=session.getAttribute("stfnam").toString();
               String ordthncls=request.getParameter("ordthncls");
               String not=request.getParameter("not");
               // Sends the same argument list and order as addOnePurOrdGoo in doAdd.
               purMngSes.updOnePurOrdGoo(purordnum,salordnum,goocod,Date_forrecdat,goonam,goodes,othunt,basqty,basunt,untrat,purpri,puramt,clsnum,Date_dlvdat,refpurpri,oprnam,ordthncls,not);
            //转向管理页面
            toMan(request, response);
        }
        catch(Exception ex)
        {
            // Only logged: when the update fails, the list page is not shown and the response
            // stays empty.
            log.writeLog(Logger.ERROR,"","","m0501_lstfrmslfifr","doUpd()",ex.getMessage());
        }
    }
    public void destroy()
    {
    }
}
