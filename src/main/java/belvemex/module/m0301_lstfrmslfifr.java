/*
 * Lists, adds, edits and deletes goods rows under one purchase order number (purordnum), choosing
 * the action from the act request parameter after a permission check. init looks up and creates
 * the PurMngSes session bean once, and every action goes through that bean. The list, add-form and
 * edit-form actions forward to a JSP with request attributes. Add, update and delete finish by
 * calling toMan on the same request, so the user returns to the refreshed list for that purordnum.
 * Parsed values are held in instance fields, and each action catches any exception and logs it
 * instead of rethrowing.
 */
package belvemex.module;

import java.net.URLEncoder;
import common.log.Logger;

import taldedex.RgtMod;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Timestamp;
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

public class m0301_lstfrmslfifr extends HttpServlet {

    /**
     * Set in both doGet and doPost so the forwarded JSP output is declared as UTF-8 HTML.
     */
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

    Logger             log              = new Logger();

    /**
     * Created once in init and reused by every action; all reads and writes of goods rows go
     * through this bean.
     */
    private PurMngSes     purMngSes  = null;

    private PurMngSesHome purMngSesHome = null;

    /**
     * Reassigned from the act parameter at the start of each doPost before any branch reads it.
     */
    String act = null;

    /**
     * Targets are reached by forward rather than redirect, so request attributes set beforehand
     * stay visible to the JSP.
     */
    private static final String m0301_lstfrmslfifr_URL       =   "../module/m0301_lstfrmslfifr.jsp";
    private static final String m0301_lstfrmslfifr_upd_URL   =   "../module/m0301_lstfrmslfifr_upd.jsp";
    private static final String m0301_lstfrmslfifr_add_URL       =   "../module/m0301_lstfrmslfifr_add.jsp";


    /**
     * These fields hold the last parsed form values; each action assigns the ones it reads before
     * reading them.
     */
    private String purordnum        = null;
    private String salordnum        = null;
    private String goocod           = null;
    private String forrecdat        = null;
    private String goonam           = null;
    private String goodes           = null;
    private String othunt           = null;
    private String basunt           = null;
    private String untrat           = null;

    private String clsnum           = null;
    private String dlvdat           = null;
    private String oprnam           = null;

    private String ordthncls        = null;
    private String not              = null;
    private String  basqty          = null;


    /**
     * Runs once before any request is served. Each of the three failure kinds is logged and turned
     * into a ServletException, so the container does not put the servlet into service with a null
     * purMngSes.
     */
    public void init() throws ServletException {
     Context ic = null;

      try{
          ic = new InitialContext();
          Object objref ;
          objref = ic.lookup("PurMngSes");
          // narrow is used because a remote lookup result cannot be relied on to cast directly to
          // the home interface.
          purMngSesHome = (PurMngSesHome)PortableRemoteObject.narrow(objref, purmng.PurMngSesHome.class);
          purMngSes  = purMngSesHome.create();

      } catch (NamingException ex) {
          log.writeLog(Logger.ERROR,"","","m0301_lstfrmslfifr","init()",ex.getMessage());
          throw new ServletException("------Error:Ser_m0301_lstfrmslfifr.init():NamingException:初始化EJB出错!-----------");
      } catch (CreateException ex) {
          log.writeLog(Logger.ERROR,"","","m0301_lstfrmslfifr","init()",ex.getMessage());
          throw new ServletException("------Error:Ser_m0301_lstfrmslfifr.init():CreateException:初始化EJB出错!-----------");
      } catch (RemoteException ex) {
          log.writeLog(Logger.ERROR,"","","m0301_lstfrmslfifr","init()",ex.getMessage());
          throw new ServletException("------Error:Ser_m0301_lstfrmslfifr.init():RemoteException:初始化EJB出错!-----------");
      }
    }

    /**
     * GET is handled exactly like POST, so an action link can be followed directly.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
              throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
              throws ServletException, IOException {

        response.setContentType(CONTENT_TYPE);
        // Must run before the first getParameter call, or the body may already have been decoded
        // with the container default.
        request.setCharacterEncoding("UTF-8");
		act = request.getParameter("act");

		String mod_id = "M0301";
		// The permission check comes before act is validated, so a user without rights is
		// redirected even when act is missing. The redirect target, parameter name and value come
		// from RgtMod, and the value is URL-encoded. A failed redirect is only logged, and the
		// method still returns.
		if(!RgtMod.havPrm(request,mod_id)){
		  try{
		     response.sendRedirect(RgtMod.getToUrl(mod_id) + "?" + RgtMod.getSesNam(mod_id) +"="+ URLEncoder.encode(RgtMod.getSesVal(mod_id),"UTF-8"));
		  }catch(Exception e1){
		     log.writeLog(Logger.ERROR,"","","m0301_lstfrmslfifr","doPost()",e1.getMessage());
		  }
		  return;
		}

        // Matching is exact and case-sensitive: a missing, empty or unlisted value, such as
        // act=toman, fails the request with ServletException.
        if (act == null || act.length()==0){
          throw new ServletException("--------Error:m0301_lstfrmslfifr.doPost():请指定重定向标志值(act)-----------");
        }
        else if(act.equals("toMan")){
    toMan(request,response);
        }
        else if(act.equals("toAdd")){
           toAdd(request,response);

        }
        else if(act.equals("doAdd")){
          doAdd(request,response);

        }
        else if(act.equals("doUpd")){
            doUpd(request,response);
        }
        else if(act.equals("toUpd")){
            toUpd(request,response);
        }
        else if(act.equals("doDel")){
          doDel(request,response);
        }
        else{
          throw new ServletException("--------Error:m0301_lstfrmslfifr.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
        }
    }

 //查询采购订单货品列表
    private void toMan(HttpServletRequest request, HttpServletResponse response)
                  throws ServletException, IOException {
        // Fetches the rows for purordnum as a dom4j Document and forwards its XML text under
        // XMLDAT. Any failure, including the trimming below, is only logged, and no page is
        // forwarded.
        try {

                purordnum  = request.getParameter("purordnum");
                request.setAttribute("purordnum",purordnum);

                Document doc = purMngSes.getPrtPurOrdGoo(purordnum,"");

                //交货日期只保留日期部分
                Iterator it2 = doc.selectNodes("ent/row/dlvdat").iterator();
                while(it2.hasNext()){
                    Element f = (Element) it2.next();
                    // Keeps the first ten characters, so a value printed as yyyy-MM-dd HH:mm:ss.f
                    // becomes yyyy-MM-dd; a shorter value throws.
                    f.setText(f.getText().substring(0,10));
                }

                request.setAttribute("XMLDAT",doc.asXML());
                request.getRequestDispatcher(m0301_lstfrmslfifr_URL).forward(request,response);
            } catch (Exception ex) {
                 log.writeLog(Logger.ERROR,"","","m0301_lstfrmslfifr","toMan()",ex.getMessage());
            }
    }

	//转向新增采购订单货品页面
	private void toAdd(HttpServletRequest request,HttpServletResponse response)
	                  throws ServletException,IOException{

       // Prepares the add form by passing purordnum through and supplying the current time of day
       // as curtime.
       try{

            purordnum   = request.getParameter("purordnum");
            request.setAttribute("purordnum",purordnum);

            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);
            // Fields are not zero-padded, so five past nine and seven seconds gives 9:5:7.0. The
            // .0 matches the fractional part that Timestamp.toString prints for whole seconds.
            String curtime = hour+":"+minute+":"+second + ".0";
            request.setAttribute("curtime",curtime);

            request.getRequestDispatcher(m0301_lstfrmslfifr_add_URL).forward(request,response);
            } catch (Exception ex) {
                 log.writeLog(Logger.ERROR,"","","m0301_lstfrmslfifr","toAdd()",ex.getMessage());
            }

	}

	//新增采购订单货品
	private void doAdd(HttpServletRequest request,HttpServletResponse response)
	                  throws ServletException,IOException{

		// Parses one new row, passes it to addOnePurOrdGoo and then shows the list. Each date
		// arrives as separate date and time fields joined with one space, for example yyyy-MM-dd
		// plus HH:mm:ss.f. Timestamp.valueOf rejects a malformed pair, which ends the add in the
		// catch.
		try {
    HttpSession sess = request.getSession();

    purordnum =request.getParameter("purordnum");
    System.out.println("purordnum="+purordnum);

    salordnum =request.getParameter("salordnum");
    System.out.println("salordnum="+salordnum);
   goocod =request.getParameter("goocod");
  System.out.println("goocod="+goocod);
   forrecdat =request.getParameter("forrecdat");
  System.out.println("forrecdat="+forrecdat);
  String forrecdattime =request.getParameter("forrecdattime");
  System.out.println("forrecdattime="+forrecdattime);

  dlvdat =request.getParameter("dlvdat");
System.out.println("dlvdat="+dlvdat);
  String dlvdattime =request.getParameter("dlvdattime");
  System.out.println("dlvdattime="+dlvdattime);

Timestamp Date_dlvdat=Timestamp.valueOf(dlvdat+" "+dlvdattime);
 Timestamp Date_forrecdat=Timestamp.valueOf(forrecdat+" "+forrecdattime);
  goonam =request.getParameter("goonam");
System.out.println("goonam="+goonam);
goodes=request.getParameter("goodes");
System.out.println("goodes="+goodes);
othunt=request.getParameter("othunt");
System.out.println("othunt="+othunt);
basunt=request.getParameter("basunt");
System.out.println("basunt="+basunt);
System.out.println("basqty="+request.getParameter("basqty"));
 // basqty, purpri and puramt are required. A missing value makes Double.valueOf throw
 // NullPointerException, and an empty or non-numeric one throws NumberFormatException.
 Double basqty=Double.valueOf(request.getParameter("basqty"));
 Double purpri=Double.valueOf(request.getParameter("purpri"));

 Double puramt=Double.valueOf(request.getParameter("puramt"));

clsnum=request.getParameter("clsnum");

 System.out.println("refpurpri="+request.getParameter("refpurpri"));
//参考采购价为空时取0
Double refpurpri=null;
// Unlike the three required numbers above, refpurpri accepts both absence and an empty string.
if(request.getParameter("refpurpri")!=null&&!request.getParameter("refpurpri").equals("")){
refpurpri=Double.valueOf(request.getParameter("refpurpri"));
}
else
{
refpurpri= new Double("0");
}
//操作员

oprnam=sess.getAttribute("stfnam").toString();

// oprnam, set just above, comes from the session attribute stfnam; if that attribute is absent,
// toString throws and the add is abandoned.
ordthncls=request.getParameter("ordthncls");

//备注
not=request.getParameter("not");

// untrat is passed as null on add. The argument order matches updOnePurOrdGoo in doUpd, where that
// position carries the form value.
purMngSes.addOnePurOrdGoo(purordnum,salordnum,goocod,Date_forrecdat,goonam,goodes,othunt,basqty,basunt,null,purpri,puramt,clsnum,Date_dlvdat,refpurpri,oprnam,ordthncls,not);
toMan(request,response);
			}catch (Exception ex) {
			 System.out.println("m0301_lstfrmslfifr.doAdd() occur error:"+ex.getMessage());
                 log.writeLog(Logger.ERROR,"","","m0301_lstfrmslfifr","doAdd()",ex.getMessage());

            }


	}
//删除选中的采购订单货品
    private void doDel(HttpServletRequest request, HttpServletResponse response)
                  throws ServletException, IOException {

		 // salordnum, goocod and forrecdat are read as parallel columns of the listed rows, so
		 // index j must describe the same row in all three. ichSubject holds the checked salordnum
		 // values.
		 try{

               purordnum  = request.getParameter("purordnum");

               String [] sal= request.getParameterValues("salordnum");
               String [] cod= request.getParameterValues("goocod");
               String [] dat= request.getParameterValues("forrecdat");

               String [] s= request.getParameterValues("ichSubject");
               if(s != null){
               for(int m=0;m<s.length;m++){
                   System.out.println(s[m]);
               }
               }


                  // For each checked value every row is scanned. If two rows share that salordnum
                  // but differ in goocod, both are deleted. Each deletion is a separate
                  // delSomPurOrdGoo call with purordnum, salordnum, goocod and the forrecdat
                  // Timestamp, in that order. With nothing checked, nothing is deleted.
                  if(s != null&& s.length >=1){

                   for(int i = 0;i<s.length;i++){

                       for (int j=0;j<sal.length;j++){
                           if (sal[j].equals(s[i])){
                            Vector a = new Vector();
                           System.out.println("============="+purordnum);
                            a.add(purordnum);
                           System.out.println("============="+sal[j]);
                            a.add(sal[j]);
                           System.out.println("============="+cod[j]);
                            a.add(cod[j]);
                          System.out.println("============="+Timestamp.valueOf(dat[j]));
                            // Here forrecdat must be a full timestamp string, because no separate
                            // time field is joined to it.
                            a.add(Timestamp.valueOf(dat[j]));
                           System.out.println(a);
                       purMngSes.delSomPurOrdGoo(a);
          }

                    }

                   }
                  }else {

                   }
               // Runs whether or not anything was deleted. An exception in any deletion skips the
               // remaining deletions and this forward.
               toMan(request, response);

			}catch (Exception ex) {
                log.writeLog(Logger.ERROR,"","","m0301_lstfrmslfifr","doDel()",ex.getMessage());

            }

    }



    //转向修改采购订单货品页面
    private void toUpd(HttpServletRequest request,HttpServletResponse response)
                  throws ServletException, IOException {
        // Loads one row by its four key parts and forwards it to the edit form, with both
        // timestamps split into date and time parts. forrecdat must arrive as a full timestamp
        // string, because it is parsed directly for the lookup.
        try {

            purordnum = request.getParameter("purordnum");
            request.setAttribute("purordnum",purordnum);

            salordnum = request.getParameter("salordnum");
            request.setAttribute("salordnum",salordnum);

            goocod = request.getParameter("goocod");
            request.setAttribute("goocod",goocod);

           this.forrecdat = request.getParameter("forrecdat");


Timestamp Date_forrecdat=Timestamp.valueOf(this.forrecdat);

request.setAttribute("forrecdat",this.forrecdat);


          Document  doc = purMngSes.getOnePurOrdGoo(purordnum,salordnum,goocod,Date_forrecdat);
          //交货日期拆分为日期和时间两部分
          Element a= (Element) doc.selectSingleNode("ent/row/dlvdat");
           // Everything after the first eleven characters, that is after yyyy-MM-dd and the space,
           // becomes the time part. Only the first matching row is used.
           String dlvdattime=a.getText().substring(11);
          request.setAttribute("dlvdattime",dlvdattime);

          a.setText(a.getText().substring(0,10));

         // The request value is split the same way. Its date part replaces the full forrecdat
         // attribute set above, so the JSP receives the date and forrecdattime separately. The
         // local variable shadows the field, which keeps the full string.
         String forrec=request.getParameter("forrecdat");
String forrecdat=forrec.substring(0,10);
 request.setAttribute("forrecdat",forrecdat);
String forrecdattime=forrec.substring(11);
request.setAttribute("forrecdattime",forrecdattime);


        request.setAttribute("XMLDAT",doc.asXML());

        request.getRequestDispatcher(m0301_lstfrmslfifr_upd_URL).forward(request,response);


            } catch (Exception ex) {
                  log.writeLog(Logger.ERROR,"","","m0301_lstfrmslfifr","toUpd()",ex.getMessage());
                    }
    }

	//修改采购订单货品
	private void doUpd(HttpServletRequest request,HttpServletResponse response)
	                  throws ServletException,IOException{

		// Mirrors doAdd, but calls updOnePurOrdGoo and also reads untrat. Here refpurpri has no
		// default for an empty value, so a missing or blank one aborts the update like the other
		// required numbers.
		try{
 HttpSession sess = request.getSession();


    purordnum =request.getParameter("purordnum");


    salordnum =request.getParameter("salordnum");

   goocod =request.getParameter("goocod");

   forrecdat =request.getParameter("forrecdat");

  String forrecdattime =request.getParameter("forrecdattime");

  // The key timestamp is rebuilt from the date and time fields that toUpd split apart for the
  // form.
  Timestamp Date_forrecdat=Timestamp.valueOf(forrecdat+" "+forrecdattime);

  goonam =request.getParameter("goonam");

goodes=request.getParameter("goodes");

othunt=request.getParameter("othunt");

Double basqty=Double.valueOf(request.getParameter("basqty"));
basunt=request.getParameter("basunt");

 untrat=request.getParameter("untrat");

 Double purpri=Double.valueOf(request.getParameter("purpri"));

 Double puramt=Double.valueOf(request.getParameter("puramt"));

clsnum=request.getParameter("clsnum");
dlvdat =request.getParameter("dlvdat");
  String dlvdattime =request.getParameter("dlvdattime");
Timestamp Date_dlvdat=Timestamp.valueOf(dlvdat+" "+dlvdattime);
Double refpurpri=Double.valueOf(request.getParameter("refpurpri"));
 //操作员
 oprnam=sess.getAttribute("stfnam").toString();
 ordthncls = request.getParameter("ordthncls");
//备注
not = request.getParameter("not");
purMngSes.updOnePurOrdGoo(purordnum,salordnum,goocod,Date_forrecdat,goonam,goodes,othunt,basqty,basunt,untrat,purpri,puramt,clsnum,Date_dlvdat,refpurpri,oprnam,ordthncls,not);
// Shows the list again for the same purordnum; skipped if any parse or the update throws.
toMan(request,response);
		}catch (Exception ex) {
                    log.writeLog(Logger.ERROR,"","","m0301_lstfrmslfifr","doUpd()",ex.getMessage());


            }

	}

    public void destroy() {
    }
}
