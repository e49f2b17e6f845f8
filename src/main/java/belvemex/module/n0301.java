/*
 * Servlet with fields for a CodSetSes bean pair, a Vector, an act string and five page paths. Its
 * constructor and every method throw java.lang.Error, so an instance can never be created and no
 * request reaches its handlers.
 */
package belvemex.module;

import codset.CodSetSes;
import codset.CodSetSesHome;

import common.log.Logger;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class n0301 extends HttpServlet
{
  
//====================================================================
//定长
//说明JSP传递到SERVLET中的内容的类型
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

//====================================================================
//日志
  Logger log;

//====================================================================
//变长
//EJB, XML
  // EJB
  private CodSetSes codSetSes = null;
  /**
   * Neither bean field is given a value by any code shown here.
   */
  private CodSetSesHome codSetSesHome = null;
  /**
   * Public, so any code holding the servlet could read or replace it.
   */
  public Vector  vector=null;

  /**
   * Package-private instance field; one value would be shared by all requests to this servlet.
   */
  String act = null;// 当前重定向标识


//====================================================================
//URL
  //模块焦点页URL
    private static final String n0301_URL = "/module/n0301.jsp";
    /**
     * These paths start with /, so a request dispatcher would resolve them from the web
     * application root, while m0601_lstfrmslfifr uses ../module paths.
     */
    private static final String n0301_rgt_URL = "/module/n0301_ifrrgt.jsp";
    private static final String n0301_pop_URL = "/module/n0301_pop.jsp";
    private static final String n0301_pop_upd_URL  = "/module/n0301_pop_upd.jsp";
    private static final String n0301_pop_add_URL  = "/module/n0301_pop_add.jsp";


//====================================================================
  public n0301() {
    // super() runs HttpServlet's constructor first; the throw that follows stops construction, so
    // no usable object results.
    super();
    // Error is unchecked, so the constructor needs no throws clause, and callers that catch only
    // Exception do not catch it.
    throw new Error("Unresolved compilation problems: \n\tThe import demmar cannot be resolved\n\tDemMarSesHome cannot be resolved to a type\n\tDemMarSes cannot be resolved to a type\n\tdemMarSesHome cannot be resolved\n\tDemMarSesHome cannot be resolved to a type\n\tDemMarSesHome cannot be resolved to a type\n\tdemMarSes cannot be resolved\n\tdemMarSesHome cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n");
  }

  public void init() throws ServletException{
    // init throws Error instead of its declared ServletException, so a caller that handles only
    // ServletException lets it propagate.
    throw new Error("Unresolved compilation problems: \n\tdemMarSesHome cannot be resolved\n\tDemMarSesHome cannot be resolved to a type\n\tDemMarSesHome cannot be resolved to a type\n\tdemMarSes cannot be resolved\n\tdemMarSesHome cannot be resolved\n");
  }


  //------------------------------------------------------------------
//====================================================================
  public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
    // Both entry points throw before they read the request or write the response.
    throw new Error("Unresolved compilation problem: \n");
  }


  public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
    throw new Error("Unresolved compilation problem: \n");
  }

  /**
   * Each private handler also throws Error at once, whatever the request holds.
   */
  private void toMan(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
    throw new Error("Unresolved compilation problem: \n");
  }


  private void toPop(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
    throw new Error("Unresolved compilation problem: \n\tdemMarSes cannot be resolved\n");
  }
//------------------------------------------------------------------



  private void toAdd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
    throw new Error("Unresolved compilation problem: \n\tdemMarSes cannot be resolved\n");
  }

  private void toUpd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
    throw new Error("Unresolved compilation problem: \n\tdemMarSes cannot be resolved\n");
  }

  private void doAdd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
    throw new Error("Unresolved compilation problems: \n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n");
  }

  private void doUpd(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
    throw new Error("Unresolved compilation problems: \n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n");
  }

  private void toDel(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
    throw new Error("Unresolved compilation problems: \n\tdemMarSes cannot be resolved\n\tdemMarSes cannot be resolved\n");
  }



  //------------------------------------------------------------------
//====================================================================
  public void destroy() {
    // Even destroy throws, so a shutdown call on this class raises Error as well.
    throw new Error("Unresolved compilation problem: \n");
  }
//------------------------------------------------------------------
//====================================================================
 }
