/*
 * Serves module D0351: it lists rows from the bean's getPrtShdPayFndViaCal and lets the user
 * submit amounts for selected rows. After the RgtMod permission check, act must be toMan or doAdd,
 * and an empty or missing act throws instead of showing a default page. doAdd passes each row with
 * a non-empty nowpayfnd to addSomShdPayFndEnl and then calls toMan, which rebuilds the list from
 * the bean after the additions. Every request shares the single FndMngSes bean created in init.
 */
package belvemex.module;

import common.log.Logger;

import taldedex.RgtMod;

import fndmng.FndMngSes;
import fndmng.FndMngSesHome;

import java.io.IOException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Timestamp;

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

public class d0351 extends HttpServlet {
    //页面内容类型及编码
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();
    //EJB相关属性
    private FndMngSes fndMngSes = null;
    private FndMngSesHome fndMngSesHome = null;
    //标志属性
    String act = null;
    //jsp文件名称
    private static final String d0351_URL="../module/d0351.jsp";
    private String [] purordnum;
    private String [] paytim;
    private String [] splnum;
    private String [] splnam;
    private String [] shdpayfnd;
    private String [] shdpaydat;
    private String [] nowpayfnd;
    private String [] ivcnum;
    private String [] purmannam;
    private String opr=null;
    private String [] not;
    /**
     * A lookup, narrow or create failure is logged and rethrown as ServletException, so the
     * servlet never serves requests without a bean.
     */
    public void init() throws ServletException{
        try{
            //初始化开始,得到注册EJB句柄
            Context initial = new InitialContext();
            Object objref = initial.lookup("FndMngSes");
          
        fndMngSesHome =(FndMngSesHome)PortableRemoteObject.narrow(objref, FndMngSesHome.class);
            fndMngSes=fndMngSesHome.create();
        }
        catch(NamingException ex){
            //错误记录日志
            log.writeLog(Logger.ERROR,"","","d0351","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_d0351.init():NamingException:初始化EJB出错!-----------");
        }
        catch(CreateException ex){
            //错误记录日志
            log.writeLog(Logger.ERROR,"","","d0351","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_d0351.init():CreateException:初始化EJB出错!-----------");
        }
        catch(RemoteException ex){
            //错误记录日志
            log.writeLog(Logger.ERROR,"","","d0351","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_d0351.init():RemoteException:初始化EJB出错!-----------");
        }
    }
    
   
    public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
        //设置浏览器语言及编码
        response.setContentType(CONTENT_TYPE);
        //交给doPost处理
        doPost( request, response);
    }
   
    public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
        //设置浏览器语言及编码
        response.setContentType(CONTENT_TYPE);
        //设置request采用UTF-8编码
        request.setCharacterEncoding("UTF-8");
        //获取标志属性,判断到那一页面去
        String act=request.getParameter("act");
	String mod_id="D0351";
        // If the check fails, the redirect target, parameter name and value come from RgtMod for
        // D0351, and no handler runs.
        if(! RgtMod.havPrm(request,mod_id)){
            try{
                //如果该用户无权使用该模块, 则重定向到指定的提示页面
                response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id)));
            }catch(Exception e){
                log.writeLog(Logger.ERROR,"","","d0351","doPost()",e.getMessage());
            }
        }else if((act==null)||(act.length()==0)){
            //表示Action值有问题
            throw new ServletException("--------Error:d0351.doPost():请指定重定向标志值(act)-----------");
        }else{
            //表示Action值没问题
            if(act.equals("toMan")){
                toMan(request,response);
            }else if(act.equals("doAdd")){
                doAdd(request,response);
            }else{
                // Any act other than toMan or doAdd, compared case-sensitively, ends the request
                // here.
                throw new ServletException("--------Error:d0351.doPost():指定的重定向标志值(act)有错,请在toMan,doAdd,doDpd,toUpd,doDel中选择一个-----------");
            }
        }
        
    }
    //显示到管理主界面
    private void toMan(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
        // Queries the bean on every call, including the call at the end of doAdd. Failures are
        // logged, and then no page is forwarded.
        try{
            Document doc = fndMngSes.getPrtShdPayFndViaCal();
              request.setAttribute("XMLDAT",doc.asXML());
              request.getRequestDispatcher(d0351_URL).forward(request,response);
        }catch(Exception ex){
          log.writeLog(Logger.ERROR,"","","d0351","toMan()",ex.getMessage());
        }
    }
    
   //加载所选记录到应付款表
    private void doAdd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
    // The parameters are parallel arrays from the submitted rows, matched by index i. The loop
    // bound is nowpayfnd.length, so every other array must be at least that long. A missing
    // nowpayfnd makes the length check throw before any insert.
    try{
        HttpSession session =request.getSession(true) ;
           String [] purordnum=request.getParameterValues("purordnum");
	       String [] paytim=request.getParameterValues("paytim") ;
           String [] splnum=request.getParameterValues("splnum") ;
           String [] splnam=request.getParameterValues("splnam") ;
           String [] shdpayfnd=request.getParameterValues("shdpayfnd") ;
           String [] shdpaydat=request.getParameterValues("shdpaydat") ;
           String [] nowpayfnd=request.getParameterValues("nowpayfnd") ;
           String [] ivcnum=request.getParameterValues("ivcnum") ;
           String [] purmannam=request.getParameterValues("purmannam");
           // The operator name comes from the session attribute stfnam, and it is null in a
           // session just created by getSession(true).
           String opr = (String)session.getAttribute("stfnam");
             String [] not=request.getParameterValues("not");
        

         //判断付款额是否为空来决定是否加入对数据库操作
         for(int i=0;i<nowpayfnd.length;i++)
         {
         // Each non-empty row is converted before the call: paytim with Integer.valueOf, the two
         // amounts with Double.valueOf, and shdpaydat with Timestamp.valueOf, which needs the
         // yyyy-mm-dd hh:mm:ss form. For example, nowpayfnd = {"", "300"} calls the bean once, for
         // row 1. A bad value in any field throws, so earlier rows stay added while later rows and
         // the final toMan are skipped.
         if (!nowpayfnd[i].equals(""))
          fndMngSes.addSomShdPayFndEnl(purordnum[i],Integer.valueOf(paytim[i]),splnum[i],splnam[i],Double.valueOf(shdpayfnd[i]),Timestamp.valueOf(shdpaydat[i]),Double.valueOf(nowpayfnd[i]),ivcnum[i],purmannam[i],opr,not[i]);
         
         }
           // Reached only when every row went through; it redisplays the list rebuilt from the
           // bean.
           toMan(request,response);
         }catch(Exception ex){
         //输出错误信息
         
          log.writeLog(Logger.ERROR,"","","d0351","doAdd()",ex.getMessage());
           }
       }
		


    public void destroy(){
    }

}
