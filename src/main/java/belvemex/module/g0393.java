/*
 * Servlet for adjusting price-related fields of current stock by goods category. toMan lists the
 * categories from CodSetSes and forwards to the main JSP. toBtmIfr loads one category's current
 * stock in a warehouse for the bottom frame. doUpd saves the edited unit price, upper and lower
 * limits and location row by row, then reloads that frame. Both session beans are created once in
 * init, and the warehouse comes from the session attributes wahnum and wahnam unless the request
 * names one.
 */
package belvemex.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.net.URLEncoder;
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

import recissinv.InvMngSes;
import recissinv.InvMngSesHome;

public class g0393
        extends HttpServlet
{
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();
    String act = null;

    private static final String g0393_URL =
            "../module/g0393.jsp"; //初始化进入的jsp
    private static final String g0393_btmifr_URL =
            "../module/g0393_btmifr.jsp"; //底部的jsp
    /**
     * Assigned only in toBtmIfr and doUpd, not in doPost.
     */
    HttpSession session = null;


    private CodSetSesHome codSetSesHome = null;
    private CodSetSes codSetSes = null;
    private InvMngSesHome invMngSesHome = null;
    private InvMngSes invMngSes = null;
    /**
     * Creates CodSetSes and then InvMngSes. Any exception is logged and rethrown as
     * ServletException, so the servlet is not put into service.
     */
    public void init() throws ServletException
    {
        try
        {
            //得到EJB类
            Context initial = new InitialContext();
            //初始化CodSetSes EJB
            Object objref = initial.lookup("CodSetSes");
            codSetSesHome = (CodSetSesHome) PortableRemoteObject.narrow(
                    objref,
                    codset.CodSetSesHome.class);
            codSetSes = codSetSesHome.create();

            //初始化InvMngSes EJB
            objref = initial.lookup("InvMngSes");
            invMngSesHome = (InvMngSesHome) PortableRemoteObject.narrow(
                    objref,
                    recissinv.InvMngSesHome.class);
            invMngSes = invMngSesHome.create();
        }
        catch (Exception ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0393", "init()",
                         ex.getMessage());
            throw new ServletException(
                    "----Error:demo.init():ClassCast:初始化EJB出错!---" +
                    ex.
                    getMessage());
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        response.setContentType(CONTENT_TYPE);
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        response.setContentType(CONTENT_TYPE);
        // Must run before act is read, so that parameters are decoded as UTF-8.
        request.setCharacterEncoding("UTF-8");
        //取得重定向标志
        act = request.getParameter("act");

        String mod_id = "G0393"; //设置模块权限
        // Without the G0393 right, the user is redirected to the page RgtMod names. A failed
        // redirect is only logged.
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
                log.writeLog(Logger.ERROR, "", "", "g0393", "doPost()",
                             e.getMessage());
            }

        }
        else
        {

            // An unknown act fails with a message that includes the value received.
            if (act == null || act.length() < 1)
            {
                throw new ServletException(
                        "--------Error:demo.doPost():请指定重定向标志值(act)-----------");
            }
            else if (act.equals("toMan"))
            {
                toMan(request, response);
            }
            else if (act.equals("toAdd"))
            {
                toAdd(request, response);
            }
            else if (act.equals("toBtmIfr"))
            {
                toBtmIfr(request, response);
            }
            else if (act.equals("doAdd"))
            {
                doAdd(request, response);
            }
            else if (act.equals("doUpd"))
            {
                System.out.println("1111111111111here");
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
                        "------Error:a0316.doPost():错误的重定向标志值(act=" + act +
                        ")------");
            }
        }
    }

    /**
     * 方法说明：进入价格调整界面
     * 入口参数：HttpServletRequest request, HttpServletResponse response
     */
    private void toMan(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        try
        {
            // Lists the goods category numbers and names for the main page.
            Document doc = codSetSes.getAllGooClsNumAndNam(); //获取类别号和名称
            request.setAttribute("XMLDAT", doc.asXML());

            request.getRequestDispatcher(g0393_URL).forward(request,
                    response);
        }
        catch (Exception ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0393", "toMan()",
                         ex.getMessage());
        }
    }

    private void toAdd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
    }

    /**
     * 方法说明：按所选类别显示底部的现存商品
     * 入口参数：HttpServletRequest request, HttpServletResponse response
     */
    private void toBtmIfr(HttpServletRequest request,
                          HttpServletResponse response)
            throws ServletException, IOException
    {
        try
        {
            // toBtmIfr and doUpd get the session themselves because doPost does not.
            session = request.getSession(true);
//获得前面页面的仓库信息
          String wahnum= (String)session.getAttribute("wahnum");
     String wahnam= session.getAttribute("wahnam").toString();
          // Expected as "number,name". It overrides the session warehouse for this request and is
          // stored under the G0393 keys. Those keys are not read back here, so a later call
          // without the parameter falls back to wahnum.
          String c_wahnam = request.getParameter("G0393wahNunNam");
          if(c_wahnam !=null){
                //参数格式: 仓库编号,仓库名称
                String[] a = c_wahnam.split(",");
                String G0393wahNum = a[0];
                String G0393wahNam = a[1];
                session.setAttribute("G0393wahNum",G0393wahNum);
                session.setAttribute("G0393wahNam",G0393wahNam);
                wahnam=G0393wahNam;
                wahnum=G0393wahNum;

           }

//根据商品类别得到查询条件
            String clsnum = request.getParameter("clsnum");

        // Loads the current stock of the given category in that warehouse.
        Document doc = invMngSes.getPrtNowInvForPriAdj(wahnum, clsnum);
        Element row = doc.getRootElement();
//得到商品类别
        row.addElement("clsnum").addText(clsnum);

        request.setAttribute("XMLDAT", doc.asXML());
        request.getRequestDispatcher(g0393_btmifr_URL).forward(request, response);
      }
      catch (Exception ex)
      {
          log.writeLog(Logger.ERROR, "", "", "g0393", "toAdd()", ex.getMessage());
      }
    }

    private void doAdd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
    }

    private void doDel(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
    }

    /**
     * 方法说明：修改底部数据(单价、上限、下限、库位)
     * 入口参数：HttpServletRequest request, HttpServletResponse response
     */
    private void doUpd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        try
        {
            session = request.getSession(true);
            // The form posts parallel arrays with one entry per row; index i across all six arrays
            // describes one goods item.
            String[] wahnum = request.getParameterValues("wahnum");
             String[] goonum = request.getParameterValues("goonum");
            String[] invpri = request.getParameterValues("invpri");
            String[] invmax = request.getParameterValues("invmax");
            String[] invmin = request.getParameterValues("invmin");
            String[] gooloc = request.getParameterValues("gooloc");
  // The operator code recorded with each update comes from the session attribute stfcod.
  String opr = (String) session.getAttribute("stfcod"); //获取操作员

            Vector vct=null;
            //逐行更新
            for(int i=0; i<goonum.length; i++){
                vct = new Vector();
                vct.add(wahnum[i]);

                vct.add(goonum[i]);
               vct.add(Double.valueOf(invpri[i]));
                vct.add(Double.valueOf(invmax[i]));
                vct.add(Double.valueOf(invmin[i]));
                vct.add(gooloc[i]);
               vct.add( opr);

invMngSes.updSomNowInvForPriAdj(vct);

            }
            // Reloads the frame with the same request, so its clsnum and any warehouse parameter
            // are reused.
            toBtmIfr(request,response);

         }

        catch (Exception ex)
        {
            log.writeLog(Logger.ERROR, "", "", "g0393", "doUpd()",
                         ex.getMessage());
        }
    }

    private void toUpd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
    }

    public void destroy()
    {}
}
