/*
 * Serves the sales-order screens: doPost checks the J0303 module permission, then uses the act
 * parameter to pick a handler that lists, adds, edits, deletes, submits to workflow, or copies
 * orders. init looks up and creates the sales, code-list and user-permission session beans once
 * per servlet instance, and the handlers share those stubs. Most handlers fetch or build a dom4j
 * document and pass its XML to a JSP in the XMLDAT request attribute. The add, update, delete and
 * submit handlers finish by calling toMan, so after a change the user sees the paged list again.
 * Exceptions inside handlers are logged or printed and never rethrown.
 */
package belvemex.module;

import common.PageControl;
import common.log.Logger;

import taldedex.RgtMod;

import enterepknl.CdsSesEJB;
import enterepknl.CdsSesEJBHome;
import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import salmng.SalMngSes;
import salmng.SalMngSesHome;

import wrkflwses.WrkFlwSes;
import wrkflwses.WrkFlwSesHome;

/**
 * <p>Description: 销售订单管理(显示,添加,修改,删除,提交审核)</p>
 * 关联jsp:
 * ../module/j0303.jsp
 * ../module/j0303_add.jsp
 * ../module/j0303_upd.jsp
 */


public class j0303 extends HttpServlet {

    /**
     * doGet and doPost set this on the response before anything is written, so the forwarded JSPs
     * render as UTF-8.
     */
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();
    /**
     * Sales-order home and stub, set once in init and used by the list, add, update, delete,
     * submit and copy handlers.
     */
    private SalMngSes salMngSes = null;
    private SalMngSesHome salMngSesHome = null;
    /**
     * Supplies the code lists that toAdd and toUpd turn into option elements.
     */
    private CdsSesEJB cdsSesEJB = null;
    private CdsSesEJBHome cdsSesEJBHome = null;
    /**
     * Used only by toMan to decide whether the user sees every order or just their own.
     */
    UsrPrmSesEJBHome usrPrmSesEJBHome;
    UsrPrmSesEJB usrPrmSesEJB;

    /**
     * Holds the act value that doPost read most recently, and doPost dispatches on it.
     */
    String act = null;
    /**
     * JSP targets reached with a RequestDispatcher forward, so request attributes such as XMLDAT
     * and msg reach the page.
     */
    private static final String j0303_URL = "../module/j0303.jsp";
    private static final String j0303_upd_URL = "../module/j0303_upd.jsp";
    private static final String j0303_add_URL = "../module/j0303_add.jsp";

    /**
     * These order header fields are filled from request parameters by doAdd and doUpd just before
     * the call to the sales bean, and toUpd also writes ordnum.
     */
    private String gesnum = null;     //客户代码(对应销售主单中的gesnum)
    private String ordnum = null;     //订单号,(对应销售主单中的ordnum)
    private String ordamt = null;    //订单总量(对应销售主单中的ordamt)
    private String dlvdat = null;    //交货日期(对应销售主单中的dlvdat)
    private String dlvadd = null;    //交货地点(对应销售主单中的dlvadd)
    private String stlway = null;    //结算方式(对应销售主单中的stlway)
    private String gatsta = null;    //收款情况(对应销售主单中的gatsta)
    private String sndsta = null;    //发款情况(对应销售主单中的sndsta)
    private String orddat = null;    //合同签订时间(对应销售主单中的orddat)
    private String salmannam = null;    //销售员代码(对应销售主单中的salman)
    private String conart = null;    //合同(对应销售主单中的conart)
    private String oprnam = null;    //操作人(对应销售主单中的oprnam)
    private  String not=null;     //备注
    
    /**
     * Each of the three beans is looked up by JNDI name, its home narrowed to the home interface
     * class, and one stub created; each create must follow its own narrow. Naming, create and
     * remote failures are logged and rethrown as ServletException, so the container does not put
     * the servlet into service.
     */
    public void init() throws ServletException {

        try {
            Context initial = new InitialContext();
            Object objref = initial.lookup("SalMngSes");

            // The Class is cached in a static field after the first Class.forName, so later
            // instances skip the lookup; a missing class becomes NoClassDefFoundError, an Error
            // that the catch clauses below do not catch.
            Class class_a = salMngSesHomeClass;
            if (class_a == null) {
                try {
                    class_a = Class.forName("salmng.SalMngSesHome");
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                salMngSesHomeClass = class_a;
            }
            // narrow is needed because the object returned by JNDI may be a remote reference that
            // a plain cast cannot convert under RMI-IIOP.
            salMngSesHome = (SalMngSesHome) PortableRemoteObject.narrow(objref, class_a);
            salMngSes = salMngSesHome.create();

            Object objref2 = initial.lookup("CdsSesEJB");

            class_a = cdsSesEJBHomeClass;
            if (class_a == null) {
                try {
                    class_a = Class.forName("enterepknl.CdsSesEJBHome");
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                cdsSesEJBHomeClass = class_a;
            }
            cdsSesEJBHome = (CdsSesEJBHome) PortableRemoteObject.narrow(objref2, class_a);
            cdsSesEJB = cdsSesEJBHome.create();

            Object obj = initial.lookup("UsrPrmSesEJB");
            class_a = usrPrmSesEJBHomeClass;
            if (class_a == null) {
                try {
                    class_a = Class.forName("enterepknl.UsrPrmSesEJBHome");
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                usrPrmSesEJBHomeClass = class_a;
            }
            usrPrmSesEJBHome = (UsrPrmSesEJBHome) PortableRemoteObject.narrow(obj, class_a);
            usrPrmSesEJB = usrPrmSesEJBHome.create();


        } catch (NamingException ex) {
            log.writeLog(Logger.ERROR, "", "", "j0303", "init()", ex.getMessage());
            throw new ServletException("------Error:Ser_j0303.init():NamingException:初始化EJB出错!-----------");
        } catch (CreateException ex) {
            log.writeLog(Logger.ERROR, "", "", "j0303", "init()", ex.getMessage());
            throw new ServletException("------Error:Ser_j0303.init():CreateException:初始化EJB出错!-----------");
        } catch (RemoteException ex) {
            log.writeLog(Logger.ERROR, "", "", "j0303", "init()", ex.getMessage());
            throw new ServletException("------Error:Ser_j0303.init():RemoteException:初始化EJB出错!-----------");
        }
    }

    public void destroy() {

    }

    /**
     * @param request
     * @param response
     * @throws ServletException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // GET is routed through doPost so both methods get the same permission check and dispatch.
        response.setContentType(CONTENT_TYPE);

        doPost(request, response);
    }

    /**
     * @param request
     * @param response
     * @throws ServletException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        response.setContentType(CONTENT_TYPE);
        /*设置请求编码为UTF-8*/
        request.setCharacterEncoding("UTF-8");
        // The encoding is set first because it only affects parameters read after it, and act is
        // the first one read.
        act = request.getParameter("act");


        // Without the J0303 permission the user is redirected to the URL given by RgtMod, with one
        // query parameter whose name and URL-encoded value also come from RgtMod; no handler runs,
        // and a failed redirect is only logged.
        String mod_id = "J0303";
        if (!RgtMod.havPrm(request, mod_id)) {
            try {
                response.sendRedirect(RgtMod.getToUrl(mod_id) + "?" + RgtMod.getSesNam(mod_id) + "=" + URLEncoder.encode(RgtMod.getSesVal(mod_id)));
            } catch (Exception ex) {
                log.writeLog(Logger.ERROR, "", "", "j0303", "doPost()", ex.getMessage());
            }
            return;
        }

        // A missing or empty act is rejected before dispatch; each known value calls exactly one
        // handler, and any other value throws ServletException.
        if (act == null || act.length() == 0) {
            throw new ServletException("--------Error:j0303.doPost():请指定重定向标志值(act)-----------");
        } else if (act.equals("toMan")) {
            this.toMan(request, response);
        } else if (act.equals("toAdd")) {
            this.toAdd(request, response);
        } else if (act.equals("doAdd")) {
            this.doAdd(request, response);
        } else if (act.equals("doUpd")) {
            this.doUpd(request, response);
        } else if (act.equals("toUpd")) {         //修改:显示对应的客户订单主单
            this.toUpd(request, response);
        } else if (act.equals("doDel")) {
            this.doDel(request, response);
        } else if (act.equals("doAud")) {
            this.doAud(request, response);
        } else if (act.equals("oldToNew")) {
            this.oldToNew(request, response);
        }
          else {
            throw new ServletException("--------Error:j0303.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
        }
    }


    /**
     * 方法说明:显示页面显示所有客户订单
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void toMan(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Builds the paged order list: decides the page size and index, picks which orders to
        // query, trims the dates, computes the page count, then forwards the XML and the paging
        // table to j0303.jsp.
        try {
            // Sets msg again so that a message from a caller such as doAud is still there for the
            // JSP.
            request.setAttribute("msg", request.getAttribute("msg"));

            //--------分页设置------------
            PageControl pagecontrol = new PageControl();
            String myPageCount = request.getParameter("myPageCount");
            String myPageIndex = request.getParameter("myPageIndex");
            // Defaults used when neither the request nor the session has paging values: the
            // PageControl default size and page 1.
            int pageCount = pagecontrol.getDefaultPageNum();
            int pageIndex = 1;
            int pageTotal = 0;
            int recordTotal = 0;

            HttpSession session = request.getSession(true);

            String stfnam = (String) session.getAttribute("stfnam");
            String stfnum = (String) session.getAttribute("stfcod");
             String usr_id = session.getAttribute("usr_id").toString();
            // Paging sent in the request is stored in the session, so later calls without it, such
            // as the toMan call after an add or delete, stay on the same page; a size without an
            // index resets the index to 1.
            if (myPageCount != null) {
                session.setAttribute("myPageCount_a0309_rgt", myPageCount);

                if (myPageIndex == null) {
                    myPageIndex = "1";
                }
                session.setAttribute("myPageIndex_a0309_rgt", myPageIndex);
                // Non-numeric paging text makes parseInt throw, which the catch below logs, and no
                // page is forwarded.
                pageCount = Integer.parseInt(myPageCount);
                pageIndex = Integer.parseInt(myPageIndex);
            } else {
                if (session.getAttribute("myPageCount_a0309_rgt") != null) {
                    pageCount = Integer.parseInt(session.getAttribute("myPageCount_a0309_rgt").toString().trim());
                }
                if (session.getAttribute("myPageIndex_a0309_rgt") != null) {
                    pageIndex = Integer.parseInt(session.getAttribute("myPageIndex_a0309_rgt").toString().trim());
                }
            }
            //----------结束分页设置-----------------------

            //有查看全部订单权限的用户显示所有订单,否则只显示该录入者对应录入的订单
            String flag="N";
             // Each returned entry is trimmed and compared with the session usr_id; one match is
             // enough to set flag to Y.
             Vector v = (Vector) usrPrmSesEJB.getSubPrmGrpOrUsrDtl("", "watallsalord", new Character('U'));

             for(int h=0;h<v.size();h++){
              if(v.get(h).toString().trim().equals(usr_id)){
                  flag="Y";
              }

          }
            Document allSalOrd=null;
            // With flag Y every order is fetched; otherwise only orders for the session's stfcod
            // value, with the same page size and index.
            if(flag.equals("Y")){
            allSalOrd=salMngSes.getAllSalOrd("N",pageCount, pageIndex);  }
            else{
            allSalOrd = salMngSes.getSalOrdbyStfnam(stfnum,"N",pageCount, pageIndex);}

             //把订单时间不要后面的时间
            Iterator it=allSalOrd.selectNodes("ent/row/orddat").iterator();
            while(it.hasNext()){
             Element e=(Element) it.next();
             e.setText(e.getText().substring(0,10));
       }

            // The total row count comes from the ent/count node of the same document.
            recordTotal = Integer.parseInt(allSalOrd.selectSingleNode("ent/count").getText());
            if (recordTotal != 0) {
                // Example: 25 records at 10 per page give 25/10+1 = 3, and 25%10 is 5, so 3 pages;
                // 20 records give 3, then 20%10 is 0, so 2.
                pageTotal = (int) (recordTotal / pageCount) + 1;
            }
            if (recordTotal % pageCount == 0) {
                pageTotal = pageTotal - 1;
            }

            String usrid=session.getAttribute("usr_id").toString();
            // The extra "&act=toMan" makes the paging links come back to this handler.
            pagecontrol.setPageControlTable("", usrid, "j0303", pageCount, pageIndex, pageTotal, recordTotal, "&act=toMan", null);
            request.setAttribute("TABLE", pagecontrol.pageControlTable);

           request.setAttribute("XMLDAT", allSalOrd.asXML());
            RequestDispatcher requestdispatcher = request.getRequestDispatcher(j0303_URL);
            requestdispatcher.forward(request, response);

        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "j0303", "toMan()", ex.getMessage());
        }

    }

    /**
     * 方法说明:转到添加页面
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void toAdd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Builds the add form's option lists: each code list is copied into a Vector and read in
        // groups of four entries, and the second entry of each group becomes one jsfs, skqk or
        // fkqk element under a single ent/row.
        try {
            Vector jsfs = new Vector(cdsSesEJB.cdsDtlGetLst("", "0028"));//结算方式
            Vector skqk = new Vector(cdsSesEJB.cdsDtlGetLst("", "0029"));//收款情况
            Vector fkqk = new Vector(cdsSesEJB.cdsDtlGetLst("", "0032"));//发款情况

            Document doc = DocumentHelper.createDocument();
            Element row = doc.addElement("ent").addElement("row");

            // Example: a list of 8 entries gives i = 0 and 4, so entries 1 and 5 become two option
            // elements.
            for (int i = 0; i < jsfs.size(); i = i + 4) {
                Element a = row.addElement("jsfs");
                String conCode = (String) jsfs.elementAt(i + 1);//结算方式
                a.addText(conCode);
            }

            for (int k = 0; k < skqk.size(); k = k + 4) {
                Element a = row.addElement("skqk");
                String conCode = (String) skqk.elementAt(k + 1);//收款情况
                a.addText(conCode);
            }

            for (int j = 0; j < fkqk.size(); j = j + 4) {
                Element a = row.addElement("fkqk");
                String conCode = (String) fkqk.elementAt(j + 1);//发款情况
                a.addText(conCode);
            }


            request.setAttribute("XMLDAT", doc.asXML());
            RequestDispatcher requestdispatcher = request.getRequestDispatcher(j0303_add_URL);
            requestdispatcher.forward(request, response);

        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "j0303", "toAdd()", ex.getMessage());
        }

    }

    /**
     * 方法说明:实现添加
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void doAdd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Reads the form into the order fields and locals, validates the amount and order date,
        // adds the order through the sales bean, then shows the list.
        try {
            HttpSession session = request.getSession(true);
            ordnum = request.getParameter("ordnum");
            gesnum = request.getParameter("gesnum");
            // The field keeps the raw amount text, while the local Double of the same name is what
            // goes to addOneSalOrd; a missing or non-numeric amount throws here, so nothing is
            // added and only a log entry is written.
            this.ordamt = request.getParameter("ordamt");
            Double ordamt = Double.valueOf(request.getParameter("ordamt"));
            dlvdat = request.getParameter("dlvdat");
            dlvadd = request.getParameter("dlvadd");
            stlway = request.getParameter("stlway");
            gatsta = request.getParameter("gatsta");
            sndsta = request.getParameter("sndsta");
            orddat = request.getParameter("orddat");
            //校验订单日期格式
            Timestamp.valueOf(orddat+" "+"00:00:00.0");
            salmannam = request.getParameter("salmannam");
            conart = request.getParameter("conart");
            not=request.getParameter("not");
            // The operator is taken from the session's stfnam, not from the form.
            oprnam = (String) session.getAttribute("stfnam");//操作人:经办人
            //-------增加的字段
            String gesordnum = request.getParameter("gesordnum");
            String dlvtyp= request.getParameter("dlvtyp");
            String curtyp= request.getParameter("curtyp");
            String saltyp= request.getParameter("saltyp");
            // An absent taxmrk parameter is stored as N.
            String taxmrk=request.getParameter("taxmrk");
            if(taxmrk==null){
            taxmrk="N";}
            //------------------end 
//--------销售订单的自定义字段---
            String c_ex1= request.getParameter("c_ex1");
            String c_ex2= request.getParameter("c_ex2");
            String c_ex3= request.getParameter("c_ex3");
            String c_ex4= request.getParameter("c_ex4");
            String c_ex5= request.getParameter("c_ex5");
            String c_ex6= request.getParameter("c_ex6");
            String c_ex7= request.getParameter("c_ex7");
            String c_ex8= request.getParameter("c_ex8");
            String c_ex9= request.getParameter("c_ex9");
            String c_ex10= request.getParameter("c_ex10");
            String c_ex11= request.getParameter("c_ex11");
            String c_ex12= request.getParameter("c_ex12");
            String c_ex13= request.getParameter("c_ex13");
            String c_ex14= request.getParameter("c_ex14");
            String c_ex15= request.getParameter("c_ex15");
            String c_ex16= request.getParameter("c_ex16");
            String c_ex17= request.getParameter("c_ex17");
            String c_ex18= request.getParameter("c_ex18");
            String c_ex19= request.getParameter("c_ex19");
            String c_ex20= request.getParameter("c_ex20");
//-------------end自定义字段

            salMngSes.addOneSalOrd(ordnum, gesnum, ordamt, dlvdat, dlvadd, stlway, gatsta, sndsta, orddat, salmannam,
            		saltyp,dlvtyp,curtyp,taxmrk,gesordnum,conart,oprnam,not,
            		c_ex1,c_ex2,c_ex3,c_ex4,c_ex5,c_ex6,c_ex7,c_ex8,c_ex9,c_ex10, 
            		c_ex11,c_ex12,c_ex13,c_ex14,c_ex15,c_ex16,c_ex17,c_ex18,c_ex19,c_ex20);

            // The list is shown only after a successful add, with paging taken from the session.
            this.toMan(request, response);
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "j0303", "doAdd()", ex.getMessage());
        }
    }


    /**
     * 方法说明:实现删除
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void doDel(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // All ichSubject values go to delSomSalOrd in one call; getParameterValues returns null
        // when none were sent.
        try {
            String[] str_salOrd = request.getParameterValues("ichSubject");
            salMngSes.delSomSalOrd(str_salOrd);
            this.toMan(request, response);
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "j0303", "doDel()", ex.getMessage());
        }
    }

    /**
     * 方法说明:转到修改页面
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void toUpd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Loads one order by ordnum, adds option elements for six code lists to its row, trims its
        // dates, and forwards to the copy page or the edit page.
        try {
            ordnum = request.getParameter("ordnum");
            request.setAttribute("ordnum",ordnum);
              String ordnum_new=request.getParameter("ordnum_new");
            // ordnum_new is read before the order is loaded; it later chooses which page is shown.
            Document oneSalOrd = salMngSes.getOneSalOrd(ordnum);
            // The option elements are appended to this first ent/row, next to the order's own
            // fields.
            Element row = (Element) oneSalOrd.selectSingleNode("ent/row");

            Vector jsfs = new Vector(cdsSesEJB.cdsDtlGetLst("", "0028")); //结算方式
            Vector skqk = new Vector(cdsSesEJB.cdsDtlGetLst("", "0029"));//收款情况
            Vector fkqk = new Vector(cdsSesEJB.cdsDtlGetLst("", "0032"));//发款情况
            Vector bizhong = new Vector(cdsSesEJB.cdsDtlGetLst("", "0042"));//币种
            Vector jhfs = new Vector(cdsSesEJB.cdsDtlGetLst("", "0043"));//交货方式
            Vector xslx = new Vector(cdsSesEJB.cdsDtlGetLst("", "0041"));//销售类型


            // Each code is compared with the order's curtyp text: a match becomes own_bizhong and
            // every other code becomes oth_bizhong, which lets the JSP mark the current choice.
            // Example: codes A, B, C with curtyp B give oth A, own B, oth C.
            for (int k = 0; k < bizhong.size(); k = k + 4) {
                if (bizhong.elementAt(k + 1).equals(oneSalOrd.selectSingleNode("ent/row/curtyp").getText())) {
                    Element a = row.addElement("own_bizhong");
                    String conCode = (String) bizhong.elementAt(k + 1);//币种是自己当前选中的
                    a.addText(conCode);
                } else {
                    Element a = row.addElement("oth_bizhong");
                    String conCode = (String) bizhong.elementAt(k + 1);
                    a.addText(conCode);
                }

            }

            // Same own/oth split as above, keyed on the order's dlvtyp; the loops that follow do
            // the same with saltyp, stlway, sndsta and gatsta.
            for (int m = 0; m < jhfs.size(); m = m + 4) {
                if (jhfs.elementAt(m + 1).equals(oneSalOrd.selectSingleNode("ent/row/dlvtyp").getText())) { //交货方式
                    Element a = row.addElement("own_jhfs");
                    String conCode = (String) jhfs.elementAt(m + 1);
                    a.addText(conCode);
                } else {
                    Element a = row.addElement("oth_jhfs");
                    String conCode = (String) jhfs.elementAt(m + 1);
                    a.addText(conCode);
                }

            }
            for (int n = 0; n < xslx.size(); n = n + 4) {
                if (xslx.elementAt(n + 1).equals(oneSalOrd.selectSingleNode("ent/row/saltyp").getText())) {//销售类型
                    Element a = row.addElement("own_xslx");
                    String conCode = (String) xslx.elementAt(n + 1);
                    a.addText(conCode);
                } else {
                    Element a = row.addElement("oth_xslx");
                    String conCode = (String) xslx.elementAt(n + 1);
                    a.addText(conCode);
                }

            }

            // A missing ent/row/stlway node would make getText throw on null, and the catch ends
            // the request without a forward; the same holds for each field these loops read.
            for (int i = 0; i < jsfs.size(); i = i + 4) { //结算方式
                if (jsfs.elementAt(i + 1).equals(oneSalOrd.selectSingleNode("ent/row/stlway").getText())) {

                    Element a = row.addElement("own_jsfs");
                    String conCode = (String) jsfs.elementAt(i + 1); //结算方式 自己选择的
                    a.addText(conCode);
                } else {
                    Element a = row.addElement("oth_jsfs");
                    String conCode = (String) jsfs.elementAt(i + 1);
                    a.addText(conCode);
                }

            }

            for (int i = 0; i < fkqk.size(); i = i + 4) {//发款情况
                if (fkqk.elementAt(i + 1).equals(oneSalOrd.selectSingleNode("ent/row/sndsta").getText())) {
                    Element a = row.addElement("own_fkqk");
                    String conCode = (String) fkqk.elementAt(i + 1);
                    a.addText(conCode);
                } else {
                    Element a = row.addElement("oth_fkqk");
                    String conCode = (String) fkqk.elementAt(i + 1);
                    a.addText(conCode);
                }

            }

            for (int i = 0; i < skqk.size(); i = i + 4) {//收款情况
                if(skqk.elementAt(i + 1).equals(oneSalOrd.selectSingleNode("ent/row/gatsta").getText())) {
                    Element a = row.addElement("own_skqk");
                    String conCode = (String) skqk.elementAt(i + 1); //自己选中的
                    a.addText(conCode);
                } else {
                    Element a = row.addElement("oth_skqk");
                    String conCode = (String) skqk.elementAt(i + 1);
                    a.addText(conCode);
                }

            }
     //把订单时间不要后面的时间
            Iterator it=oneSalOrd.selectNodes("ent/row/orddat").iterator();
            while(it.hasNext()){
             Element e=(Element) it.next();
             e.setText(e.getText().substring(0,10));
       }
     //把交货日期不要后面的时间
            Iterator it2=oneSalOrd.selectNodes("ent/row/dlvdat").iterator();
            while(it2.hasNext()){
             Element h=(Element) it2.next();
             h.setText(h.getText().substring(0,10));
       }
            request.setAttribute("XMLDAT", oneSalOrd.asXML());
                  // A non-null ordnum_new, even an empty string, sends the user to the copy page;
                  // otherwise the edit page is shown.
                  request.setAttribute("ordnum_new",ordnum_new);
            if(ordnum_new!= null){
              RequestDispatcher requestdispatcher = request.getRequestDispatcher("../module/j0303_oldToNew.jsp");
            requestdispatcher.forward(request, response); }
            else{
            RequestDispatcher requestdispatcher = request.getRequestDispatcher(j0303_upd_URL);
            requestdispatcher.forward(request, response); }

        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "j0303", "toUpd()", ex.getMessage());
        }
    }

    /**
     * 方法说明:实现修改保存
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void doUpd(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Reads the form in the same way as doAdd, updates the order identified by ordnum through
        // updOneSalOrd, then shows the list.
        try {
            HttpSession session = request.getSession(true);
            ordnum = request.getParameter("ordnum");
            gesnum = request.getParameter("gesnum");
            // A missing or non-numeric amount throws here, which stops the update; the error is
            // logged and no page is forwarded.
            Double ordamt = Double.valueOf(request.getParameter("ordamt"));
            dlvdat = request.getParameter("dlvdat");
            dlvadd = request.getParameter("dlvadd");
            stlway = request.getParameter("stlway");
            gatsta = request.getParameter("gatsta");
            sndsta = request.getParameter("sndsta");
            orddat = request.getParameter("orddat");
            salmannam = request.getParameter("salmannam");
            conart = request.getParameter("conart");
            oprnam = (String) session.getAttribute("stfnam");//操作人:经办人
            not = request.getParameter("not");

           //-------增加的字段
            String gesordnum = request.getParameter("gesordnum");
            String dlvtyp= request.getParameter("dlvtyp");
            String curtyp= request.getParameter("curtyp");
            String saltyp= request.getParameter("saltyp");
            String taxmrk=request.getParameter("taxmrk");
            // An absent taxmrk is saved as N, as in doAdd.
            if(taxmrk==null){
            taxmrk="N";}
            //------------------end
//--------销售订单的自定义字段---
            String ex1= request.getParameter("c_ex1");
            String ex2= request.getParameter("c_ex2");
            String ex3= request.getParameter("c_ex3");
            String ex4= request.getParameter("c_ex4");
            String ex5= request.getParameter("c_ex5");
            String ex6= request.getParameter("c_ex6");
            String ex7= request.getParameter("c_ex7");
            String ex8= request.getParameter("c_ex8");
            String ex9= request.getParameter("c_ex9");
            String ex10= request.getParameter("c_ex10");
            String ex11= request.getParameter("c_ex11");
            String ex12= request.getParameter("c_ex12");
            String ex13= request.getParameter("c_ex13");
            String ex14= request.getParameter("c_ex14");
            String ex15= request.getParameter("c_ex15");
            String ex16= request.getParameter("c_ex16");
            String ex17= request.getParameter("c_ex17");
            String ex18= request.getParameter("c_ex18");
            String ex19= request.getParameter("c_ex19");
            String ex20= request.getParameter("c_ex20");
//-------------end自定义字段

            salMngSes.updOneSalOrd(ordnum, gesnum, ordamt, dlvdat, dlvadd, stlway, gatsta, sndsta, orddat, salmannam,
            		 saltyp,dlvtyp,curtyp,taxmrk,gesordnum,conart,oprnam,not,
            		ex1,ex2,ex3,ex4,ex5,ex6,ex7,ex8,
            		ex9,ex10,ex11,ex12,ex13,ex14,ex15,ex16,
            		ex17,ex18,ex19,ex20);
            this.toMan(request, response);
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "j0303", "doUpd()", ex.getMessage());
        }
    }

    /**
     * 方法说明:提交客户订单
     *
     * @param request
     * @param response
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */

    public void doAud(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // Submits an order to the workflow only when it has goods lines, marks it as submitted,
        // and always shows the list afterwards.
        try {
            HttpSession session = request.getSession();
            String ordnum = request.getParameter("ordnum");
           
            //前提:该订单存在产品
          Document doc=salMngSes.getPrtSalOrdGoo(ordnum, "");
           if(doc.selectSingleNode("ent").hasContent()){
            //提交到工作流
            Context initial = new InitialContext();
            Object objref = initial.lookup("WrkFlwSes");
            objref = initial.lookup("WrkFlwSes");
            Object o = objref;
            Class class_4 = wrkFlwSesHomeClass;
            if (class_4 == null) {
                try {
                    class_4 = Class.forName("wrkflwses.WrkFlwSesHome");
                } catch (ClassNotFoundException classnotfoundexception) {

                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }

                wrkFlwSesHomeClass = class_4;
            }

            WrkFlwSesHome wrkFlwSesHome = (WrkFlwSesHome) PortableRemoteObject.narrow(o, class_4);
            WrkFlwSes wrkFlwSes = wrkFlwSesHome.create();

            // setService receives the session CST_ID, the client address and usr_id before the
            // workflow step runs.
            wrkFlwSes.setService((String) session.getAttribute("CST_ID"), //客户标识

                    request.getRemoteAddr(),
                    (String) session.getAttribute("usr_id"));

            // Starts the J0304 step with action "submit" for this ordnum, passing the session's
            // CST_ID, usr_id and usrnam.
            wrkFlwSes.excModBtwWrkFlw((String) session.getAttribute("CST_ID"),
                    (String) session.getAttribute("usr_id"),
                    (String) session.getAttribute("usrnam"),
                    "J0304",
                    "",
                    "submit",
                    ordnum,   //销售订单编号
                    "",
                    0);
               // The order is marked as submitted only after the workflow call returns normally;
               // if that call throws, the order stays unmarked.
               salMngSes.setOrdSubmit(ordnum);//设置订单为已提交
       }
          else{
           // This message reaches the list page through the msg attribute that toMan keeps.
           request.setAttribute("msg","该销售订单无货物明细，不允许提交审核 ！");}

            this.toMan(request, response);

        } catch (Exception ex) {
            // Failures here are printed to standard error rather than written to the log, and no
            // page is forwarded.
            ex.printStackTrace(System.err);
        }
    }
  //由旧订单生成新订单
    public void oldToNew(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Creates a new order from an existing one through newSalordFromOld, using the old number
    // ordnum and the new number ordnum_new.
    String oldOrdnum=request.getParameter("ordnum");
    String newOrdnum=request.getParameter("ordnum_new");
    try {
    String flag=salMngSes.newSalordFromOld(oldOrdnum, newOrdnum);
     // The string returned by the bean is passed to the result page as the flag query parameter.
     response.sendRedirect("../module/j0303_add_edtord.jsp?flag="+flag);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

    }
    //---------------------------------------------------------
     
    static Class salMngSesHomeClass;
    /**
     * Lazily filled caches for the four home interface classes, shared by all instances; if two
     * threads fill one at the same time, both store the same Class.
     */
    static Class cdsSesEJBHomeClass;
    static Class usrPrmSesEJBHomeClass;
    static Class wrkFlwSesHomeClass;

}
