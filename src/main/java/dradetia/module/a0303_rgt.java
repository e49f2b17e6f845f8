/*
 * Serves a paged staff list and the add, update and delete actions on it, as a servlet that routes
 * each request by its act parameter. init creates three session-bean clients once and keeps them
 * in instance fields, so every later request reuses them. The list, add-form and update paths
 * build dom4j XML, store it as request attributes and forward to JSP pages. Add and delete finish
 * by rerunning the list action, while update rebuilds the list itself. The list and update paths
 * need usr_id in the HTTP session, and the list path also reads and rewrites rootValue there, the
 * value it filters by and exposes as dptnum.
 */
package dradetia.module;

import common.PageControl;
import common.db.DBConnectionManager;
import common.log.Logger;

import enterepknl.CdsSesEJB;
import enterepknl.CdsSesEJBHome;
import enterepknl.UsrPrmSesEJB;
import enterepknl.UsrPrmSesEJBHome;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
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
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class a0303_rgt extends HttpServlet {
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();
    /**
     * Used only by doDel, which reads the "usr" pool directly over JDBC rather than through a
     * session bean.
     */
    DBConnectionManager manager = DBConnectionManager.getInstance();
    private DradeTiaSes dradeTiaSes = null;
    private DradeTiaSesHome dradeTiaSesHome = null;
    private CdsSesEJBHome cdsSesEJBHome = null;
    private CdsSesEJB cdsSesEJB = null;
  /*增加用户口令*/
    UsrPrmSesEJBHome usrPrmSesEJBHome;
    UsrPrmSesEJB usrPrmSes;
      
    int delFlag = 0;
    private static final String a0303_rgt_URL = "/module/a0303_ifrrgt.jsp";
    private static final String a0303_rgt_upd_URL = "/module/a0303_upd.jsp";
    private static final String a0303_rgt_add_URL = "/module/a0303_add.jsp";
    private static final String errorPage_URL = "../ep/error.jsp";
    /**
     * Rewritten at the start of every doPost, and held in an instance field that all requests to
     * this servlet instance share.
     */
    String act = null;

    /**
     * Static caches of the resolved home interface classes, so Class.forName runs only on the
     * first init in the class loader and later inits reuse the stored Class.
     */
    static Class dradeTiaSesHomeClass;
    static Class cdsSesEJBHomeClass;

    public void init() throws ServletException {
        try {
            //* Look up our dradeTia stateless session bean connection Home interface. */
            Context m_ic = new InitialContext();
            // Each bean is found by its JNDI name, and the reference is narrowed to its home
            // interface before it is cast, as RMI-IIOP references require.
            Object dradeTiaSesRef = m_ic.lookup("DradeTiaSes");
            Object dradeTiaSesObj = dradeTiaSesRef;
            Class dradeTiaSesClass = dradeTiaSesHomeClass;
            if (dradeTiaSesClass == null) {
                try {
                    dradeTiaSesClass = Class.forName("enterepusr.DradeTiaSesHome");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                dradeTiaSesHomeClass = dradeTiaSesClass;
            }
            
            dradeTiaSesHome = (DradeTiaSesHome) PortableRemoteObject.narrow(dradeTiaSesObj, dradeTiaSesClass);

            // The variable that held the first reference is reused here for the CdsSesEJB lookup.
            dradeTiaSesRef = m_ic.lookup("CdsSesEJB");
            Object cdsSesObj = dradeTiaSesRef;
            Class cdsSesClass = cdsSesEJBHomeClass;
            if (cdsSesClass == null) {
                try {
                    cdsSesClass = Class.forName("enterepknl.CdsSesEJBHome");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                cdsSesEJBHomeClass = cdsSesClass;
            }
            cdsSesEJBHome = (CdsSesEJBHome) PortableRemoteObject.narrow(cdsSesObj, cdsSesClass);
            
            // This home is cast directly, without PortableRemoteObject.narrow.
            usrPrmSesEJBHome = (UsrPrmSesEJBHome) m_ic.lookup("UsrPrmSesEJB");
            usrPrmSes = usrPrmSesEJBHome.create();
            // setService is called once here, before any other use of usrPrmSes, and doUpd later
            // relies on this bean for getUsrPwd.
            usrPrmSes.setService("","","");
            
            // The bean instances are created once and kept. If a lookup or create fails, the
            // ServletException below stops the servlet from being put into service.
            dradeTiaSes = dradeTiaSesHome.create();

            cdsSesEJB = cdsSesEJBHome.create();
        } catch (NamingException ex) {
            log.writeLog(Logger.ERROR, "", "", "a0303_rgt", "init()",
                         ex.getMessage());
            throw new ServletException("------Error:a0303_rgt.init():NamingException:初始化EJB出错!-----------");

        } catch (CreateException ex) {
            log.writeLog(Logger.ERROR, "", "", "a0303_rgt", "init()",
                         ex.getMessage());
            throw new ServletException("------Error:a0303_rgt.init():CreateException:初始化EJB出错!-----------");
        } catch (RemoteException ex) {
            log.writeLog(Logger.ERROR, "", "", "a0303_rgt", "init()",
                         ex.getMessage());
            throw new ServletException("------Error:a0303_rgt.init():RemoteException:初始化EJB出错!-----------");
        }
    }

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response) throws ServletException,
            IOException {
        response.setContentType(CONTENT_TYPE);
        // GET sets the content type and delegates, so both methods share one dispatch.
        doPost(request,response);
    }

    public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        // The encoding must be set before the first getParameter call, or parameters are decoded
        // with the container default.
        request.setCharacterEncoding("UTF-8");

        act = request.getParameter("act");

        // A missing or empty act shows the list. Matching is case-sensitive, and any unmatched
        // value throws the ServletException below to the container.
        if (act == null || act.length() == 0) {
            toMan(request, response);
        } else if(act.equals("toMan")){
            toMan(request, response);
        } else if(act.equals("toAdd")){
            toAdd(request, response);
        } else if(act.equals("doAdd")){
            doAdd(request, response);
        } else if(act.equals("doUpd")){
            doUpd(request, response);
        } else if(act.equals("toUpd")){
            toUpd(request, response);
        } else if(act.equals("doDel")){
            delFlag = 1;
            doDel(request, response);
        } else{
            throw new ServletException("--------Error:a0303_rgt.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
        }
    }

    private void toMan(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
        try {
            HttpSession session = request.getSession(true);
            // usr_id must already be in the session. If it is absent, toString throws, the catch
            // below only logs it, and nothing is forwarded.
            String usr_id = session.getAttribute("usr_id").toString();
            String rootValue = "";
            if(session.getAttribute("rootValue")!=null)
                rootValue = session.getAttribute("rootValue").toString();
            PageControl pagecontrol = new PageControl();
            /*取信息页面页号*/

            String myPageCount = request.getParameter("myPageCount");
            String myPageIndex = request.getParameter("myPageIndex");
            
            /*默认分页*/
            int pageCount = pagecontrol.getDefaultPageNum("", usr_id);
            int pageIndex = 1;
            int pageTotal = 0;
            int recordTotal = 0;
            
            // myPageIndex is parsed only when myPageCount is present. If it is missing then,
            // parseInt throws NumberFormatException, which the catch logs.
            if (myPageCount != null) {
                pageCount = Integer.parseInt(myPageCount);
                pageIndex = Integer.parseInt(myPageIndex);
            }
            
            Document XMLDAT = dradeTiaSes.getPrtStf("", rootValue,pageCount,pageIndex);
            
            // getPrtStf returns one page of rows plus an ent/count node that holds the total
            // record count.
            recordTotal = Integer.parseInt(XMLDAT.selectSingleNode("ent/count").getText());
            
            // Rounds up to whole pages. With 25 records and 10 per page, 25/10+1 is 3 and 25%10 is
            // 5, so 3 pages. With 20 records, 20/10+1 is 3 and 20%10 is 0, so it drops to 2. With
            // 0 records, the first step is skipped and the decrement leaves -1. A page size of 0
            // throws ArithmeticException into the catch.
            if (recordTotal != 0)
              pageTotal = recordTotal / pageCount + 1;
            	
            if (recordTotal % pageCount == 0)
              pageTotal--;

            String usrid = session.getAttribute("usr_id").toString();
            pagecontrol.setPageControlTable("", usrid, "a0303_rgt", pageCount,pageIndex, pageTotal, recordTotal, rootValue + "&act=toMan", null);

            System.out.println("rootValue="+rootValue);
  
            request.setAttribute("TABLE", pagecontrol.pageControlTable);
            
            
            request.setAttribute("XMLDAT_RGT", XMLDAT.asXML());
            request.setAttribute("dptnum",rootValue);
            // Writes rootValue back so that later requests find it. doAdd reads this attribute
            // without a null check.
            session.setAttribute("rootValue",rootValue);
            request.getRequestDispatcher(a0303_rgt_URL).forward(request,response);
        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "a0303_rgt", "toMan()",ex.getMessage());
        }
    }

    private void toAdd(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
        try {
            Document doc = DocumentHelper.createDocument();
            Element ent=doc.addElement("ent");
            Element row = ent.addElement("row");

            // cdsDtlGetLst returns a flat list in which each entry takes four consecutive
            // elements, and only the element at offset 1, the display text, is read. The four code
            // strings are passed as they stand.
            Vector xb=new Vector (cdsSesEJB.cdsDtlGetLst("","0025"));
            Vector whcd=new Vector (cdsSesEJB.cdsDtlGetLst("","0027"));
            Vector mz=new Vector (cdsSesEJB.cdsDtlGetLst("","0026"));
            Vector condutvalue=new Vector(cdsSesEJB.cdsDtlGetLst("","0033"));
			// The zw text is added untrimmed, while the xb, whcd and mz texts below are trimmed.
			for(int j=0;j<condutvalue.size();j+=4)
           {
	           Element zw=row.addElement("zw");
	           zw.addText((String)condutvalue.elementAt(j+1));
          }	

            for(int i=0;i<xb.size();i+=4)
           {
	
	           Element sex=row.addElement("xb");
	           sex.addText(xb.get(i+1).toString().trim());
             }	
             for(int i=0;i<whcd.size();i+=4)
            {
	
	            Element u_kng=row.addElement("whcd");
	            u_kng.addText(whcd.get(i+1).toString().trim());
              }	
              for(int i=0;i<mz.size();i+=4)
              {
	
	            Element u_nat=row.addElement("mz");
	            u_nat.addText(mz.get(i+1).toString().trim());
              }	

            // The add page receives one row holding every option for each list, with none marked
            // as selected.
            request.setAttribute("XMLDAT", doc.asXML());
            request.getRequestDispatcher(a0303_rgt_add_URL).forward(request,response);


        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "a0303_rgt", "toAdd()",ex.getMessage());
        }
    }

    private void doAdd(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException,
            IOException {
        try {

      HttpSession session = request.getSession(true);
      // Requires rootValue in the session. If it is absent, toString throws and the catch sends
      // the user to the error page.
      session.setAttribute("rootValue", session.getAttribute("rootValue").toString());

            String id = request.getParameter("id");
            String name = request.getParameter("name");
            String id2 = request.getParameter("id2");
            String id3 = request.getParameter("id3");
            String gender = request.getParameter("gender");
            String knolodge = request.getParameter("knolodge");
            String statue = request.getParameter("statue");
            String nation = request.getParameter("nation");
            String id4 = request.getParameter("id4");
            // Both date parameters must be present and trimmed before parsing. A missing one
            // throws on trim, and StringToDate needs at least ten characters.
            Date birthday2 = StringToDate(request.getParameter("birthday2").trim());
            String phtone = request.getParameter("phtone");
            Date birthday = StringToDate(request.getParameter("birthday").trim());
            String id5 = request.getParameter("id5");
            String checkbox = request.getParameter("checkbox");
            String email = request.getParameter("email");
            String address = request.getParameter("address");
            // dptnum is required. toString on a String returns the same value, and only trim
            // changes it.
            String dptnum=request.getParameter("dptnum").toString().trim();
            // A browser sends no value for an unchecked checkbox, so a null checkbox stores "N"
            // and any value stores "Y". The long run of empty strings fills the remaining
            // parameters of addOneStf.
            if (checkbox == null) {
                    
                    dradeTiaSes.addOneStf("", id, name, id2, dptnum, id3, statue, gender, nation, knolodge, email, phtone,
                        id4, address, id5, birthday2, birthday, "N", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                          } else {
                                                dradeTiaSes.addOneStf("", id, name, id2, dptnum, id3, statue, gender, nation, knolodge, email, phtone,
                        id4, address, id5, birthday2, birthday, "Y", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");

            }
            request.setAttribute("dptnum",dptnum);
            // Reuses toMan to render the refreshed list. toMan filters by the session's rootValue,
            // not by the submitted dptnum.
            toMan(request,response);


        } catch(Exception ex) {
            log.writeLog(Logger.ERROR,"","","a0303_rgt","doAdd()",ex.getMessage());
            // Unlike the other handlers, doAdd forwards to the error page when it fails.
            request.getRequestDispatcher(errorPage_URL).forward(request,response);
        }
    }

    private void doDel(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException,
            IOException {
        try {

            // Holds every checked staff code. If none are checked this is null, and reading its
            // length throws inside the inner try.
            String[] str_artcod = request.getParameterValues("ichSubject");
             Connection conn = null;
            PreparedStatement statement = null;
            
            try {
                conn = manager.getConnection("usr");
                String sql = "";
                // Each code is checked against both tables, and a staff code that has any row in
                // either one blocks the delete.
                String str[] = { "tbc_salary", "tbc_workday"};
                // stop at the first staff code still referenced by salary or workday records
                outer:
                for (int j = 0; j < str_artcod.length; j++) {
                    for (int i = 0; i < str.length; i++) {
                        sql = "";
                        // The table name comes from the fixed array above, because a table name
                        // cannot be a bind parameter. Only the staff code is bound.
                        sql = sql + "select * from " + str[i] + " where c_stfcod = ?";
                        statement = conn.prepareStatement(sql);
                        statement.setString(1, str_artcod[j]);
                        ResultSet resultSet = statement.executeQuery();
                        // The first referenced code sets result to "true" and leaves both loops,
                        // so the whole batch is refused. With codes A and B, where B has a salary
                        // row, neither A nor B is deleted.
                        if (resultSet.next()) {
                            resultSet.close();
                            statement.close();
                            conn.close();
                            request.setAttribute("result","true");
                            break outer;
                        }
                        resultSet.close();
                        statement.close();
                    }
                }
        
                conn.close();
            } catch (Exception ex) {
                log.writeLog(Logger.ERROR,"","","a0303_rgt","doDel()",ex.getMessage());
                // Any JDBC failure is logged and rethrown as EJBException. The outer catch then
                // logs it again, and toMan is not reached.
                throw new EJBException(ex.toString());
            }

            // String.valueOf turns an absent attribute into "null", so only an explicit "true"
            // skips the delete.
            if(String.valueOf(request.getAttribute("result")).equals("true")){
            	System.out.println("不能删除");
            }else{
            	// The delete runs only when no code is referenced, and it passes the whole array
            	// in one call.
            	dradeTiaSes.delSomStf("",str_artcod);
            }
            // Both outcomes show the list again, and a refused delete shows nothing beyond the
            // console line.
            toMan(request,response);
        } catch(Exception ex) {
            log.writeLog(Logger.ERROR,"","","a0303_rgt","doDel()",ex.getMessage());

      }
    }

    private void doUpd(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
    try {
        String id = request.getParameter("id");

            String name = request.getParameter("name");
            String id2 =request.getParameter("id2");
            
            String id3 = request.getParameter("id3");
            String gender = request.getParameter("gender");
            String knolodge = request.getParameter("knolodge");
            String statue = request.getParameter("statue");
            String nation = request.getParameter("nation");
            String id4 = request.getParameter("id4");
            Date birthday2 = StringToDate(request.getParameter("birthday2").trim());
            String phtone = request.getParameter("phtone");
            Date birthday = StringToDate(request.getParameter("birthday").trim());
            String id5 = request.getParameter("id5");
            String checkbox = request.getParameter("checkbox");
            String email = request.getParameter("email");
            String address = request.getParameter("address");
            String dptnum = request.getParameter("dptnum").toString().trim();
            /*读密码密文*/
            Vector v = new Vector(usrPrmSes.getUsrPwd("",id2));
            String pwd=v.get(0).toString().trim();
    
            // The checkbox maps to "N" or "Y" the same way as in doAdd.
            if (checkbox == null) {

            dradeTiaSes.updOneStf("", id, name, id2, dptnum, id3, statue, gender, nation, knolodge, email, phtone,
                        id4, address, id5, birthday2, birthday, "N", pwd, "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            } else {

            dradeTiaSes.updOneStf("", id, name, id2, dptnum, id3, statue, gender, nation, knolodge, email, phtone,
                        id4, address, id5, birthday2, birthday, "Y", pwd, "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");

                                                
		 }
		 PageControl pagecontrol = new PageControl();
            /*取信息页面页号*/

            String myPageCount = request.getParameter("myPageCount");
            String myPageIndex = request.getParameter("myPageIndex");
            
            /*默认分页*/
            int pageCount = pagecontrol.getDefaultPageNum();
            int pageIndex = 1;
            int pageTotal = 0;
            int recordTotal = 0;
            
            HttpSession session = request.getSession(true);
            // Submitted paging values are saved under the a0303_rgt session keys, with a missing
            // index defaulting to "1". Without them, values saved earlier are restored. Without
            // either, the defaults stay. Only doUpd reads these keys.
            if (myPageCount != null) {
            	session.setAttribute("myPageCount_a0303_rgt", myPageCount);
            	if(myPageIndex==null)
            		myPageIndex="1";
            	session.setAttribute("myPageIndex_a0303_rgt", myPageIndex);
                pageCount = Integer.parseInt(myPageCount);
                pageIndex = Integer.parseInt(myPageIndex);
            }else{
            	if(session.getAttribute("myPageCount_a0303_rgt")!=null)
                	pageCount = Integer.parseInt(session.getAttribute("myPageCount_a0303_rgt").toString().trim());
            	if(session.getAttribute("myPageIndex_a0303_rgt")!=null)
                	pageIndex = Integer.parseInt(session.getAttribute("myPageIndex_a0303_rgt").toString().trim());
            }
            
            // The list is filtered by the submitted dptnum, not by the session's rootValue.
            Document XMLDAT = dradeTiaSes.getPrtStf("", dptnum,pageCount,pageIndex);
            
            recordTotal = Integer.parseInt(XMLDAT.selectSingleNode("ent/count").getText());
            
            // Uses the same page-count formula as toMan, so 25 records at 10 per page gives 3
            // pages and 20 gives 2.
            if (recordTotal != 0)
              pageTotal = recordTotal / pageCount + 1;
            	
            if (recordTotal % pageCount == 0)
              pageTotal--;

            String usrid = session.getAttribute("usr_id").toString();
            pagecontrol.setPageControlTable("", usrid, "a0303_rgt", pageCount,pageIndex, pageTotal, recordTotal, dptnum + "&act=toMan", null);
  
            request.setAttribute("TABLE", pagecontrol.pageControlTable);
            
            
            request.setAttribute("XMLDAT_RGT", XMLDAT.asXML());
            request.setAttribute("dptnum",dptnum);
                         request.getRequestDispatcher(a0303_rgt_URL).forward(request,response);

        } catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "a0303_rgt", "doUpd()",
                         ex.getMessage());
        } 
    }

    private void toUpd(HttpServletRequest request,
                       HttpServletResponse response) throws ServletException,
            IOException {


        try {
        String dpt = request.getParameter("dpt");

        // The dpt parameter is the key for getOneStf, whose document is expected to hold a single
        // ent/row.
        Document doc = dradeTiaSes.getOneStf("", dpt);
        
        Element row = (Element)doc.selectSingleNode("ent/row");
        Element e_mrk = row.element("c_mrk");

        // Replaces the stored Y or N flag with the text the update page uses for its checkbox:
        // "checked" for Y and empty for anything else. A missing c_mrk element makes getTextTrim
        // throw.
        if(e_mrk.getTextTrim().equals("Y")) e_mrk.setText("checked");
        	else e_mrk.setText("");
        

        // The staff member's current values are captured before the option lists are added. A
        // missing node makes getText throw into the catch.
        String a_sex = row.selectSingleNode("c_sex").getText().trim();
	    String a_nat= row.selectSingleNode("c_nat").getText().trim();
	    String a_kng=row.selectSingleNode("c_kng").getText().trim();
	    String a_rztypecod=row.selectSingleNode("c_dut").getText().trim();

           // Four container elements are added to the same row that holds the staff fields.
           Element u_sex = row.addElement("sex");
           Element u_nat = row.addElement("nat");
           Element u_kng = row.addElement("kng");
           Element u_rztypecod=row.addElement("zw");
          
           Vector xb=new Vector (cdsSesEJB.cdsDtlGetLst("","0025"));
           Vector whcd=new Vector (cdsSesEJB.cdsDtlGetLst("","0027"));
           Vector mz=new Vector (cdsSesEJB.cdsDtlGetLst("","0026"));
           Vector condutvalue=new Vector(cdsSesEJB.cdsDtlGetLst("","0033"));
          
           // The list entry whose trimmed text equals the current value is tagged own_, and every
           // other entry is tagged oth_. If c_sex holds the text of the second entry, that entry
           // becomes own_sex and the rest oth_sex. The same rule applies to zw, kng and nat.
           for(int i=0;i<xb.size();i+=4)
           {
            String temp = xb.get(i+1).toString().trim();
            u_sex.addElement(temp.equals(a_sex)?"own_sex":"oth_sex").addText(temp);
           }
           for(int j=0;j<condutvalue.size();j+=4)
           {
            	String temp1 = condutvalue.get(j+1).toString().trim();
            	u_rztypecod.addElement(temp1.equals(a_rztypecod)?"own_zw":"oth_zw").addText(temp1);
           }
          
           for(int i=0;i<whcd.size();i+=4)
           {
	       String temp = whcd.get(i+1).toString().trim();
	       u_kng.addElement(temp.equals(a_kng)?"own_kng":"oth_kng").addText(temp);
           }
           for(int i=0;i<mz.size();i+=4)
           {
	       String temp = mz.get(i+1).toString().trim();
	       u_nat.addElement(temp.equals(a_nat)?"own_nat":"oth_nat").addText(temp);
           }
    


        // The update page receives the staff row together with the tagged option lists.
        request.setAttribute("XMLDAT",doc.asXML());
        request.getRequestDispatcher(a0303_rgt_upd_URL).forward(request,
                        response);

      }
     catch (Exception ex) {
        log.writeLog(Logger.ERROR, "", "", "a0303_rgt", "toUpd()",
                     ex.getMessage());
      }
    }

    public void destroy() {
    }

    /**
     * Reads the year, month and day by fixed position: characters 0–3, 5–6 and 8–9. The separators
     * at 4 and 7 are not checked. The deprecated java.sql.Date constructor takes the year minus
     * 1900 and a zero-based month, so a year text of 1998 becomes 98 and a month text of 12
     * becomes 11. Text shorter than ten characters throws StringIndexOutOfBoundsException, and
     * non-digits throw NumberFormatException.
     */
    private Date StringToDate(String strIn) {
      
        int year = new Integer(strIn.substring(0, 4)).intValue() - 1900;
        int month = new Integer(strIn.substring(5, 7)).intValue() - 1;
        int day = new Integer(strIn.substring(8, 10));
        Date date = new Date(year, month, day);
        return date;

    }
    
}
