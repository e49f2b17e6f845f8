/*
 * Servlet for keeping a warehouse's initial stock. It checks module permission, then dispatches on
 * the act parameter to list, add, edit, fetch-for-edit or delete initial stock rows through the
 * InvMngSes bean. Both session beans are created once in init and reused by the handlers. The
 * warehouse chosen in toMan is kept in the session as warehouseNum and warehouseNam, and doAdd,
 * doUpd, toUpd and doDel read it from there, so toMan must have run in the session first. On
 * success, doAdd, doUpd and doDel end by calling toMan, which reloads the current page and
 * forwards to the list JSP.
 */
package belvemex.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.PageControl;
import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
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

import recissinv.InvMngSes;
import recissinv.InvMngSesHome;

/**
 *库存初始化
 */

public class g0391 extends HttpServlet
{
    //====================类变量定义区开始=================//
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();
    /**
     * Remote stock bean, created in init and used for every stock read and write below.
     */
    private InvMngSes invMngSes = null;
    private InvMngSesHome invMngSesHome = null;

    /**
     * Only toUpd uses this bean, to fetch a goods item's unit string.
     */
    private CodSetSes codSetSes = null;
    private CodSetSesHome codSetSesHome = null;
//========request参数与取值
    String act = null; //重定向请求标志
    /**
     * Assigned at the start of doPost and read by the handlers for the warehouse and staff name.
     * As an instance field it holds the session of whichever request last passed through doPost.
     */
    HttpSession session = null;
    /**
     * The list JSP, also used as the redirect target when the session has no wahnum.
     */
    private static final String g0391_URL =
            "../module/g0391.jsp";
    private static final String g0391_upd_URL =
            "../module/g0391_upd.jsp";
//========从session中得到的
    private String wahnum = null; //仓库编号
//========需要从请求中取得的
    private String goonum = null;
    private String goonam = null;
    private String goodes = null;
    private String basunt = null; //基本单位
    private String basqty = null; //基本数量
    private String qty = null;

    private String basdeclen = null;
    private String invpri = null;
    private String invamt = null;
    private String invmax = null;
    private String invmin = null;
    private String gooloc = null;
    private String wahnam = null; //仓库名称
    private String untrat = null; //单位转换率
    private String trkthn = null; //运输工具
    private String clsnum = null; //商品类别


    /**
     * Looks up and creates both beans once. A naming, create or remote failure is logged and
     * rethrown as ServletException, so the container does not put the servlet into service.
     */
    public void init() throws ServletException
    {
        try
        {
            //初始化EJB类 home remote
            Context initial = new InitialContext();

            Object objref = initial.lookup("InvMngSes");
            invMngSesHome = (InvMngSesHome)
                    PortableRemoteObject.narrow(objref, recissinv.
                                                InvMngSesHome.class);
            invMngSes = invMngSesHome.create();
            objref = initial.lookup("CodSetSes");
            codSetSesHome = (CodSetSesHome)
                                    PortableRemoteObject.narrow(objref,
                    codset.CodSetSesHome.class);
            codSetSes = codSetSesHome.create();
        }
        catch (NamingException ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0391", "init()",
                         ex.getMessage());
            throw new ServletException(
                    "------Error:Ser_g0391.init():NamingException:初始化EJB出错!-----------");
        }
        catch (CreateException ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0391", "init()",
                         ex.getMessage());
            throw new ServletException(
                    "------Error:Ser_g0391.init():CreateException:初始化EJB出错!-----------");
        }
        catch (RemoteException ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0391", "init()",
                         ex.getMessage());
            throw new ServletException(
                    "------Error:Ser_g0391.init():RemoteException:初始化EJB出错!-----------");
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // Set here and again in doPost, which handles the GET in full.
        response.setContentType(CONTENT_TYPE);

        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        //初始化会话实例
        session = request.getSession(true);
        response.setContentType(CONTENT_TYPE);
        // Must run before the first getParameter call, or parameters are decoded with the
        // container default instead of UTF-8.
        request.setCharacterEncoding("UTF-8");
        //取得重定向标志
        act = request.getParameter("act");
        String mod_id = "G0391"; //设置模块权限
        // Without the G0391 right, the user is redirected to the page RgtMod names, with one
        // session value as the query parameter. The single-argument URLEncoder.encode uses the
        // platform default charset. A failed redirect is only logged.
        if (!RgtMod.havPrm(request, mod_id))
        {
            try
            {
                response.sendRedirect(RgtMod.getToUrl(mod_id) + "?" +
                                      RgtMod.getSesNam(mod_id) + "=" +
                                      URLEncoder.encode(RgtMod.getSesVal(mod_id)));
            }
            catch (Exception e)
            {
                log.writeLog(Logger.ERROR, "", "", "g0391", "doPost()",
                             e.getMessage());
            }
        }
        else
        {
            // A missing or empty act is an error, as is any value outside the five handled below.
            if (act == null || act.length() == 0)
            {
                throw new ServletException(
                        "--------Error:g0391.doPost():请指定重定向标志值(act)-----------");
            }
            else if (act.equals("toMan"))
            {
                toMan(request, response);
            }
            else if (act.equals("doAdd"))
            {
                doAdd(request, response);
            }
            else if (act.equals("doUpd"))
            {
                doUpd(request, response);
            }
            else if (act.equals("toUpd"))
            {
                toUpd(request, response);
            }
            else if (act.equals("doDel"))
            {
                doDel(request, response);
            }
            else
            {
                throw new ServletException(
                        "--------Error:g0391.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
            }
        }
    }

    /**
     * 方法说明：分页显示仓库的初始化库存
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    private void toMan(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // Any exception in the body, such as a bad page number or a missing session attribute, is
        // only logged.
        try
        {
            //关于仓库参数的信息
            String wahNumAndNam1 = null;
            String[] wahNumAndNam = null;
            String warehouseNum=null;
            String warehouseNam=null;
             // Expected as "number,name". For "001,Main" the session gets warehouseNum "001" and
             // warehouseNam "Main". A value without a comma makes the index 1 lookup throw, and
             // the catch logs it.
             wahNumAndNam1 = request.getParameter("warehouse");
            if(wahNumAndNam1 != null){
                //参数格式: 仓库编号,仓库名称
                wahNumAndNam = wahNumAndNam1.split(",");
                warehouseNum = wahNumAndNam[0];
                warehouseNam = wahNumAndNam[1];

                session.setAttribute("warehouseNum", warehouseNum);
                session.setAttribute("warehouseNam", warehouseNam);


            }
            // The session must hold wahnum even when a warehouse parameter was sent; without it
            // the user is sent back to the list JSP.
            if (session.getAttribute("wahnum") == null){
                response.sendRedirect(g0391_URL); //到查询界面
                return;
            }

      // A chosen warehouse wins. Otherwise wahnum and wahnam are copied into warehouseNum and
      // warehouseNam, so doAdd, doUpd, toUpd and doDel find them later.
      if(session.getAttribute("warehouseNum") !=null){
                wahnum = (String)session.getAttribute("warehouseNum"); //仓库

            }
            else {

                wahnum = session.getAttribute("wahnum").toString().
                             trim(); //仓库
                session.setAttribute("warehouseNum",wahnum);
              session.setAttribute("warehouseNam",(String)session.getAttribute("wahnam"));

                if (wahnum == null || wahnum.equals("")){
                    return;
                }
            }

            PageControl pagecontrol = new PageControl();
            String myPageCount = request.getParameter("myPageCount");
            String myPageIndex = request.getParameter("myPageIndex");
            int myPageCountI = pagecontrol.getDefaultPageNum(); //取出默认设置值
            int myPageIndexI = 1;
            int pageTotal = 0;
            int recordTotal = 0;
            // Shadows the field, but getSession on the same request returns the same session.
            HttpSession session = request.getSession(true);
            // A page size sent with the request is remembered in the session together with the
            // page index, which defaults to "1". Without it, the values remembered earlier are
            // reused, else the PageControl default size and page 1.
            if (myPageCount != null)
            {
                session.setAttribute("myPageCount_g0391", myPageCount);
                if (myPageIndex == null)
                {
                    myPageIndex = "1";
                }
                session.setAttribute("myPageIndex_g0391", myPageIndex);
                myPageCountI = Integer.parseInt(myPageCount);
                myPageIndexI = Integer.parseInt(myPageIndex);
            }
            else
            {
                if (session.getAttribute("myPageCount_g0391") != null)
                {
                    myPageCountI = Integer.parseInt(session.getAttribute(
                            "myPageCount_g0391").toString().trim());
                }
                if (session.getAttribute("myPageIndex_g0391") != null)
                {
                    myPageIndexI = Integer.parseInt(session.getAttribute(
                            "myPageIndex_g0391").toString().trim());
                }
            }
            // The returned XML carries the total row count in ent/count and the current page's
            // rows as ent/row elements.
            Document doc = invMngSes.getPrtIniInv(wahnum, myPageCountI,
                    myPageIndexI);
            recordTotal = Integer.parseInt(doc.selectSingleNode("ent/count").
                    getText());
            // Rounds up the page count. With 25 records at 10 per page, 25/10+1 gives 3, and 25%10
            // is 5, so 3 stays. With 20 records, 20/10+1 gives 3, and 20%10 is 0, so it drops to
            // 2.
            if (recordTotal != 0)
            {
                pageTotal = recordTotal / myPageCountI + 1;
            }
            if (recordTotal % myPageCountI == 0)
            {
                pageTotal--;
            }
            // The session must hold usr_id; PageControl builds the paging bar for this user and
            // module and adds act=toMan to its links.
            String usrid = session.getAttribute("usr_id").toString();
            pagecontrol.setPageControlTable("", usrid, "g0391",
                                            myPageCountI, myPageIndexI,
                                            pageTotal, recordTotal,
                                            "&act=toMan", null);
            request.setAttribute("TABLE",
                                 pagecontrol.pageControlTable);
            // The rows are flattened into one vector of strings, ten per row.
            Vector vct_result = new Vector(); //返回值

            List list1 = doc.selectNodes("/ent/row/goonum");
            List list2 = doc.selectNodes("/ent/row/goonam");
            List list3 = doc.selectNodes("/ent/row/goodes");
            List list4 = doc.selectNodes("/ent/row/basqty");
            List list5 = doc.selectNodes("/ent/row/basunt");
            List list6 = doc.selectNodes("/ent/row/invpri");
            List list7 = doc.selectNodes("/ent/row/invamt");
            List list8 = doc.selectNodes("/ent/row/invmax");
            List list9 = doc.selectNodes("/ent/row/invmin");
            List list10 = doc.selectNodes("/ent/row/gooloc");

            Iterator iter1 = list1.iterator();
            Iterator iter2 = list2.iterator();
            Iterator iter3 = list3.iterator();
            Iterator iter4 = list4.iterator();
            Iterator iter5 = list5.iterator();
            Iterator iter6 = list6.iterator();
            Iterator iter7 = list7.iterator();
            Iterator iter8 = list8.iterator();
            Iterator iter9 = list9.iterator();
            Iterator iter10 = list10.iterator();

            //每行依次放入10个字段
            while (iter1.hasNext())
            {
                // Each row adds goonum, goonam, goodes, basqty, basunt, invpri, invamt, invmax,
                // invmin and gooloc in that order, so the JSP reads row r at indices 10r to 10r+9.
                // The ten lists are advanced together, which assumes every row has all ten
                // elements.
                vct_result.add( ( (Element) iter1.next()).getText());
                vct_result.add( ( (Element) iter2.next()).getText());
                vct_result.add( ( (Element) iter3.next()).getText());
                vct_result.add( ( (Element) iter4.next()).getText());
                vct_result.add( ( (Element) iter5.next()).getText());
                vct_result.add( ( (Element) iter6.next()).getText());
                vct_result.add( ( (Element) iter7.next()).getText());
                vct_result.add( ( (Element) iter8.next()).getText());
                vct_result.add( ( (Element) iter9.next()).getText());
                vct_result.add( ( (Element) iter10.next()).getText());
            }
            // The warehouse is passed to the JSP along with the rows and the paging table.
            request.setAttribute("VECTORDAT", vct_result);
            request.setAttribute("wahnum", wahnum); //仓库

            request.getRequestDispatcher(g0391_URL).forward(request,
                    response);
        }
        catch (Exception ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0391", "toMan()",
                         ex.getMessage());
        }
    }

    /**
     * 方法说明： 添加初始化商品的信息
     * 入口参数：HttpServletRequest request, HttpServletResponse response
     */

    private void doAdd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // On any failure here the error is logged, nothing is saved and no page is forwarded.
        try
        {
            // Set by toMan. If it is absent, toString throws and the add is skipped.
            String wahnum = session.getAttribute("warehouseNum").toString().
                             trim(); //仓库
            String stfnam = session.getAttribute("stfnam").toString().
                            trim(); //员工名称

            goonum = request.getParameter("goonum"); //商品编号
            goonam = request.getParameter("goonam"); //商品名称
            goodes = request.getParameter("goodes"); //商品描述
            basunt = request.getParameter("basunt"); //基本单位
            basqty = request.getParameter("basqty"); //基本数量

            // new Double throws NumberFormatException for non-numeric text, or
            // NullPointerException when the parameter is absent, before the bean is called.
            Double invpri = new Double(request.getParameter("invpri")); //商品单价
            Double qty = new Double(request.getParameter("qty"));
            Double invamt = new Double(request.getParameter("invamt")); //持卡金额
            Double invmax = new Double(request.getParameter("invmax")); //持卡上限

            Double invmin = new Double(request.getParameter("invmin")); //持卡下限
            gooloc = request.getParameter("gooloc"); //库位
            //仓库名称
            wahnam = session.getAttribute("warehouseNam").toString().trim();
            untrat = request.getParameter("untrat");//转换率
            trkthn = request.getParameter("trkthn");//运输工具
            clsnum = request.getParameter("clsnum");//商品类型

            // The same fixed marker is used in doUpd.
            String invmrk = "F"; //明码标识
            // Writes the goods item to the warehouse's initial stock and, going by the method
            // name, to its current stock as well. The staff name is passed as the last argument.
            invMngSes.addOneIniAndNowInv(wahnum, goonum, goonam,
                                         goodes, basunt,
                                         qty,
                                         untrat,
                                         invpri, invamt, invmax, invmin,
                                         wahnam, trkthn,
                                         invmrk, clsnum, gooloc, stfnam);
            // Redisplays the list with the same request, so paging comes from this request or from
            // the values stored in the session.
            toMan(request, response);
//添加完成后到主页面
        }
        catch (Exception ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0391", "doAdd()",
                         ex.getMessage());
        }
    }


    /**

     * 方法说明：删除选中的初始化商品
     * 入口参数：HttpServletRequest request, HttpServletResponse response
     */

    private void doDel(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        try
        {
            String wahnum = session.getAttribute("warehouseNum").toString().
                             trim(); //仓库
//从checkbox得到删除多条信息
            String[] str_goonum = request.getParameterValues("mycheckbox");
//删除商品信息
            invMngSes.delSomIniInv(wahnum, str_goonum);
            // Redisplays the list after deleting.
            toMan(request, response);
        }
        catch (Exception ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0391", "doDel()",
                         ex.getMessage());
        }
    }


    /**

     * 方法说明：修改初始化商品的信息
     * 入口参数：HttpServletRequest request, HttpServletResponse response
     */

    private void doUpd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // Reads the same parameters as doAdd, except that basqty is not read.
        try
        {
            String wahnum = session.getAttribute("warehouseNum").toString().trim(); //仓库
            String stfnam = session.getAttribute("stfnam").toString().
                            trim(); //员工名称

            goonum = request.getParameter("goonum"); //商品编号
            goonam = request.getParameter("goonam"); //商品名称
            goodes = request.getParameter("goodes"); //商品描述
            basunt = request.getParameter("basunt"); //基本单位
            Double invpri = new Double(request.getParameter("invpri")); //商品单价
            Double qty = new Double(request.getParameter("qty"));
            Double invamt = new Double(request.getParameter("invamt")); //持卡金额
            Double invmax = new Double(request.getParameter("invmax")); //持卡上限

            Double invmin = new Double(request.getParameter("invmin")); //持卡下限
            gooloc = request.getParameter("gooloc"); //库位
            //仓库名称
            wahnam = session.getAttribute("warehouseNam").toString().trim();
            untrat = request.getParameter("untrat");//转换率
            trkthn = request.getParameter("trkthn");//运输工具
            clsnum = request.getParameter("clsnum");//商品类型

            // Kept the same as in doAdd.
            String invmrk = "F"; //明码标识
//更新初始化表中，商品的信息
            invMngSes.updOneIniAndNowInv(wahnum, goonum, goonam,
                                         goodes, basunt,
                                         qty,
                                         untrat,
                                         invpri, invamt, invmax, invmin,
                                         wahnam, trkthn,
                                         invmrk, clsnum, gooloc, stfnam);
            toMan(request, response);
//执行修改后刷新主页面
        }
        catch (Exception ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0391", "doUpd()",
                         ex.getMessage());
        }
    }


    /**

     * 方法说明： 修改之前查找一条商品的具体信息
     * 入口参数：HttpServletRequest request, HttpServletResponse response
     */

    private void toUpd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        try
        {
            String wahnum = session.getAttribute("warehouseNum").toString().
                             trim(); //仓库
            goonum = request.getParameter("goonum"); //得到商品id
            // Loads one initial stock row for the session's warehouse and the goonum parameter.
            Document doc = invMngSes.getOneIniInv(wahnum, goonum);
//查找一条信息
            Element row = (Element)doc.selectSingleNode("/ent/row");
            row.addElement("goonum").addText(goonum);
//商品编号

            String doc1 = codSetSes.getGooCodUntStr(goonum);
            // The goods number and its unit string are added to the row as goonum and unt, so the
            // edit JSP gets them in the same XML.
            row.addElement("unt").addText(doc1);
//商品单位信息

            request.setAttribute("XMLDAT", doc.asXML());
            request.getRequestDispatcher(g0391_upd_URL).forward(
                    request, response);
        }
        catch (Exception ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0391", "toUpd()",
                         ex.getMessage());
        }
    }

    public void destroy()
    {
    }

}
