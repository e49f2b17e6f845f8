/*
 * Serves module D0303: after the same RgtMod permission check, it routes on act. For toBtmifr it
 * turns the gesnum, salpsn, strdat and stpdat fields into a query on the FndMngSes bean and
 * forwards the XML result as XMLDAT to d0303_btmifr.jsp. One bean created in init serves every
 * request to this instance. With no act, the page gets an empty <ent><row/></ent> document instead
 * of a query result.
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

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class d0303 extends HttpServlet {
    //页面内容类型及编码
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
    Logger log = new Logger();
    //EJB相关属性
    private FndMngSes fndMngSes = null;
    private FndMngSesHome fndMngSesHome = null;
    //标志属性
    String act = null;
    //jsp文件名称
    private static final String d0303_URL="../module/d0303.jsp";
    private static final String d0303_btmifr_URL="../module/d0303_btmifr.jsp";
    private String gesnum=null;
    private String salpsn=null;
 
    private String strdat_old=null;
    private String stpdat_old=null;
    /**
     * A startup failure is logged and rethrown as ServletException, which keeps the servlet out of
     * service rather than running with a null bean.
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
            log.writeLog(Logger.ERROR,"","","d0303","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_d0303.init():NamingException:初始化EJB出错!-----------");
        }
        catch(CreateException ex){
            //错误记录日志
            log.writeLog(Logger.ERROR,"","","d0303","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_d0303.init():CreateException:初始化EJB出错!-----------");
        }
        catch(RemoteException ex){
            //错误记录日志
            log.writeLog(Logger.ERROR,"","","d0303","init()",ex.getMessage());
            throw new ServletException("------Error:Ser_d0303.init():RemoteException:初始化EJB出错!-----------");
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
        String mod_id="D0303";
        // If the check fails, the redirect target, parameter name and value come from RgtMod for
        // D0303, and no handler runs.
        if(! RgtMod.havPrm(request,mod_id)){
            try{
                //如果该用户无权使用该模块, 则重定向到指定的提示页面
                response.sendRedirect(RgtMod.getToUrl(mod_id)+"?"+RgtMod.getSesNam(mod_id)+"="+URLEncoder.encode(RgtMod.getSesVal(mod_id)));
            }catch(Exception e){
                log.writeLog(Logger.ERROR,"","","d0303","doPost()",e.getMessage());
            }
        }else if((act==null)||(act.length()==0)){
            //未指定act时, 以空数据显示d0303_btmifr.jsp页面
            Document doc = DocumentHelper.createDocument();
            doc.addElement("ent").addElement("row");
            request.setAttribute("XMLDAT",doc.asXML());
            request.getRequestDispatcher(d0303_btmifr_URL).forward(request,response);
        }else{
            //根据act转到对应的处理
            if(act.equals("toMan")){
                toMan(request,response);
            }else if(act.equals("toBtmifr")){
                toBtmifr(request,response);
            }else if(act.equals("doUpd")){
                doUpd(request,response);
            }else{
                // act is compared case-sensitively against toMan, toBtmifr and doUpd, and any
                // other value throws.
                throw new ServletException("--------Error:d0303.doPost():指定的重定向标志值(act)有错,请在toMan,doUpd,toBtmifr中选择一个-----------");
            }
        }
        
    }
    //显示到管理主界面
    private void toMan(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
        // Unlike toBtmifr, this method does not catch a forward failure, so it propagates to the
        // container.
        request.getRequestDispatcher(d0303_URL).forward(request,response);
    }
    
    //请求转向d0303_btmifr.jsp页面
    private void toBtmifr(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
        try{
            //获取文本框值
            String gesnum= request.getParameter("gesnum") ;
            String salpsn= request.getParameter("salpsn") ;
            String strdat_old=request.getParameter("strdat");
            Timestamp strdat_new;
            // An empty start date is passed as null. A value in the form yyyy-mm-dd gets "
            // 00:00:00.0" appended, which gives the yyyy-mm-dd hh:mm:ss.f form that
            // Timestamp.valueOf requires. A missing strdat parameter is null, so equals throws and
            // the exception is only logged.
            if (strdat_old.equals(""))
            strdat_new=null;
            else
            {
            String strdat=strdat_old+" 00:00:00.0";
            strdat_new=Timestamp.valueOf(strdat);
		    
	    
             }
             String stpdat_old=request.getParameter("stpdat");
             Timestamp stpdat_new;
             // The stop date follows the same rule and also becomes midnight of the given day.
             if (stpdat_old.equals(""))
             stpdat_new=null;
             else
             {
             String stpdat=stpdat_old+" 00:00:00.0";
             stpdat_new=Timestamp.valueOf(stpdat);
		    
	    
             }
             // Either Timestamp may be null here when its field was left empty.
             Document doc=fndMngSes.getSomShdRecFndCalDtaViaCnd(gesnum,salpsn,strdat_new,stpdat_new);
            request.setAttribute("XMLDAT",doc.asXML());
            request.getRequestDispatcher(d0303_btmifr_URL).forward(request,response);
        }catch(Exception ex){
            //输出错误信息
            
            log.writeLog(Logger.ERROR,"","","d0303","toBtmifr()",ex.getMessage());
        }
    }    
    
    private void doUpd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
        }
    
    public void destroy(){
    }
}
