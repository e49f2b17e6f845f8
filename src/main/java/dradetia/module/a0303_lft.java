/*
 * Serves the frame that edits the department tree. The act values create, save and del change one
 * node through the DradeTiaSes bean; del first checks the database for child departments and
 * staff. Every path ends in toMan, which reloads the full tree as XML, folds the delete-check
 * flags into a single result attribute and forwards to /module/a0303_ifrlft.jsp. The bean is
 * created once in init() and shared by all requests, while the delete check takes its own JDBC
 * connection from the "usr" pool. The flags set by doDel reach toMan only as request attributes,
 * so doDel must call toMan with the same request.
 */
package dradetia.module;

import common.db.DBConnectionManager;
import common.log.Logger;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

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

import org.dom4j.Document;

/**
 * EXTSCM等的servlet之一：维护部门树（treeview），本servlet涉及打开、创建、保存和删除操作，具体如下：
 * 1、打开模块
 * 2、新增一节点
 * 3、保存一树节点
 * 4、删除一树节点（删除前检查该节点是否有子节点或已有员工）
 *
 * 创建、保存和删除操作交由EJB DradeTiaSes进行处理，删除前的检查直接通过JDBC进行；
 * EJB在init()方法中进行初始化；
 * doPost()方法通过客户端传递的act参数来提供不同的请求服务。
 */
public class a0303_lft extends HttpServlet
{
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

    Logger log=new Logger();
    /**
     * Pool handle used only by the checks in doDel.
     */
    DBConnectionManager manager=DBConnectionManager.getInstance();

    private DradeTiaSes dradeTiaSes=null;
    private DradeTiaSesHome dradeTiaSesHome=null;
    private static final String a0303_lft_URL="/module/a0303_ifrlft.jsp";
    String act=null;


    /**
	 * 初始化方法：通过JNDI查找并创建本servlet所依赖的EJB DradeTiaSes，以便在doPost()方法中进行使用。
	 */
    public void init() throws ServletException
    {
    	try{
    	  //查找并创建EJB
    	  Context initial = new InitialContext();
    	  // The JNDI name must match the name the bean is bound under; a miss raises the
    	  // NamingException handled below.
    	  Object objref = initial.lookup("DradeTiaSes");
    	  dradeTiaSesHome=(DradeTiaSesHome)PortableRemoteObject.narrow(objref,DradeTiaSesHome.class);
    	  dradeTiaSes=dradeTiaSesHome.create();
        }
        catch(NamingException ex){
           // Each failure is logged and rethrown as ServletException, so the servlet is not put
           // into service.
           log.writeLog(Logger.ERROR,"","","a0303_lft","init()",ex.getMessage());
           throw new ServletException("------Error:a0303_lft.init():NamingException:初始化EJB出错!-----------");
        }
        catch(CreateException ex){
           log.writeLog(Logger.ERROR,"","","a0303_lft","init()",ex.getMessage());
           throw new ServletException("------Error:a0303_lft.init():CreateException:初始化EJB出错!-----------");
        }
        catch(RemoteException ex){
           log.writeLog(Logger.ERROR,"","","a0303_lft","init()",ex.getMessage());
           throw new ServletException("------Error:a0303_lft.init():RemoteException:初始化EJB出错!-----------");
        }
    }

    /**
	 * 此方法为本servlet的控制(重定向)方法
	 *@param request  本doGet方法的请求，它是上一个UI路线中的Request
	 *@param response  本doGet方法的响应，即它给下一个UI路线的Response
     */
   public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // doPost sets the same content type again, so GET is handled exactly as POST.
        response.setContentType(CONTENT_TYPE);

        doPost(request,response);
    }

   /**
	 * 此方法为本servlet的控制(重定向)方法
	 *@param request  本doPost方法的请求，它是上一个UI路线中的Request
	 *@param response  本doPost方法的响应，即它给下一个UI路线的Response
     */
   public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        response.setContentType(CONTENT_TYPE);
        // The encoding must be set before the first getParameter call, or it has no effect on the
        // parsed values.
        request.setCharacterEncoding("UTF-8");
        act=request.getParameter("act");
        // A missing or empty act behaves like toMan; an unknown act throws ServletException.
        if(act!=null&&act.length()!=0){
          if(act.equals("toMan")){
           //打开模块行为
           toMan(request,response);
          }
          else if(act.equals("create")){
            //增加一节点
            String root=request.getParameter("root");
            // The bean returns the node to focus after the add, which the page receives as
            // CURFOCUS; the first argument is always "" here. root is required: if it is missing,
            // trim() throws NullPointerException out of doPost.
            String CurFocus =dradeTiaSes.addOneDptFld("",root.trim());
            request.setAttribute("CURFOCUS",CurFocus);
            toMan(request,response);
          }
          else if(act.equals("save")){
           String root=request.getParameter("root");
           String changevalue=request.getParameter("changevalue");
           // changevalue is required and trimmed like root, and the focus the bean returns is
           // passed on the same way as after create.
           String CurFocus =dradeTiaSes.savOneDptFld("",root.trim(),changevalue.trim());
           request.setAttribute("CURFOCUS",CurFocus);
           toMan(request,response);
          }
          else if(act.equals("del")){
           doDel(request,response);
          }
          else throw new ServletException("--------Error:a0303_lft.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
        }
        else{
           //打开模块行为
           toMan(request,response);
       }
    }

    /**
	*显示所有的部门
	*/
    private void toMan(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
     //显示部门树

     try{

          //取出部门树

          Document XMLDAT=dradeTiaSes.getAllDptLstForSel("");

          //将各个数据放到request中
          request.setAttribute("XMLDAT",XMLDAT.asXML());

          // String.valueOf turns a missing attribute into "null", so only an explicit "true"
          // counts. The staff flag result2 is folded into result so the page reads one flag.
          // Without a delete in the request, both are absent and result becomes "false".
          if (String.valueOf(request.getAttribute("result")).equals("true")||String.valueOf(request.getAttribute("result2")).equals("true"))
             request.setAttribute("result","true");
          else request.setAttribute("result","false");

          // The forward carries XMLDAT, result and any CURFOCUS set by create or save.
          request.getRequestDispatcher(a0303_lft_URL).forward(request, response);
       }
  	   catch( Exception ex )
  	   {
         // Failures are only logged, and no page is forwarded.
         log.writeLog(Logger.ERROR,"","","a0303_lft","toMan()",ex.getMessage());
    	}
    }

    public void doDel(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
     try{
          //删除项的根
          String root=request.getParameter("root");
          // "0000" is the root node. It is never checked or deleted and goes straight to
          // result=true.
          if(!root.equals("0000")){

          Connection conn=null;
          PreparedStatement stm=null;
          PreparedStatement stm2=null;
          try
          {
          int n=0;
          conn=manager.getConnection("usr");
          // LIKE root% matches the node itself plus every code that begins with it; for example,
          // root 01 matches 01, 0101 and 0102, giving n=3.
          String SQL="select * from ta_dptcod where c_dptcod like ?";
          String SQL2="select * from ta_stfcod where c_dptnum=?";//检验该部门下是否有员工
          stm=conn.prepareStatement(SQL);
          stm.setString(1,root+"%");
          ResultSet rst=stm.executeQuery();
          stm2=conn.prepareStatement(SQL2);
          stm2.setString(1,root);
          ResultSet rst2=stm2.executeQuery();

          while(rst.next()){
            n++;
          }
          // n includes the node itself, so n>1 means at least one descendant exists; an n of 0 or
          // 1 leaves result unset.
          if(n>1){
           request.setAttribute("result","true");//判断是否该节点下面有子节点
          }

          // A single staff row in this department is enough to block the delete.
          if(rst2.next()){

           request.setAttribute("result2","true");//判断是否该部门已有员工
          }

          rst.close();
          rst2.close();
          stm.close();
          stm2.close();
          conn.close();
          } catch(Exception ex){
            log.writeLog(Logger.ERROR,"","","a0303_lft","doDel()",ex.getMessage());
            // A database failure is rethrown as EJBException and caught by the outer catch, so the
            // node is not deleted and no tree is forwarded.
            throw new EJBException(ex.toString());
          }
         }
          else{
            request.setAttribute("result","true");//已经属于根数据，所以不能删除
          }

          //判定该节点是否该删除
          if(String.valueOf(request.getAttribute("result")).equals("true")||String.valueOf(request.getAttribute("result2")).equals("true"))
            {
             // When blocked, nothing is deleted; the page learns the reason only from the result
             // attribute.
             System.out.println("不能删除");
           }
           else{
           //删除该部门节点
           dradeTiaSes.delOneDptFld("",root.trim());
           }

          // Reached after both a delete and a refusal, so the page gets the refreshed tree and the
          // combined flag.
          toMan(request,response);
       }
  	   catch( Exception ex )
  	   {
         // A missing root parameter ends here as NullPointerException, so no page is forwarded.
         log.writeLog(Logger.ERROR,"","","a0303_lft","doDel()",ex.getMessage());
    	 }
    }

    public void destroy()
    {

    }


}
