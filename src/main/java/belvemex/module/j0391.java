/*
 * Every body in this servlet, the constructor included, throws java.lang.Error, so creating an
 * instance fails and none of init, the request handlers or destroy runs any logic of its own. The
 * fields declare remote references and homes for five session bean types, a logger, the act flag,
 * nine JSP paths and two string parameters, and no shown body assigns or reads any of them.
 */
package belvemex.module;

import common.log.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import purmng.PurMngSes;
import purmng.PurMngSesHome;

import recissinv.InvMngSes;
import recissinv.InvMngSesHome;
import recissinv.IssMngSes;
import recissinv.IssMngSesHome;
import recissinv.RecMngSes;
import recissinv.RecMngSesHome;

import salmng.SalMngSes;
import salmng.SalMngSesHome;

/**
 * <p>Description: 销售订单跟踪-服务器端状态切换处理(销售订单跟踪接口文件)</p>
 * Every entry point fails with the unresolved compilation problems of this class.
 */
public class j0391 extends HttpServlet
{
	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
	Logger log;
	//销售业务系统EJB
	private SalMngSes salMngSes;
	private SalMngSesHome salMngSesHome;
	//采购业务系统EJB
	private PurMngSes purMngSes;
	private PurMngSesHome purMngSesHome;
	//库存业务系统EJB
	private InvMngSes invMngSes;
	private InvMngSesHome invMngSesHome;
	//进库业务系统EJB
	private RecMngSes recMngSes;
	private RecMngSesHome recMngSesHome;
	//出库业务系统EJB
	private IssMngSes issMngSes;
	private IssMngSesHome issMngSesHome;

	//建立标识变量
	String act;

	//定义URL常量
	private static final String j0391_URL = "/module/j0391.jsp";
	private static final String j0391_salordifr_URL = "/module/j0391_salordifr.jsp";
	private static final String j0391_matdemifr_URL = "/module/j0391_matdemifr.jsp";
	private static final String j0391_purordifr_URL = "/module/j0391_purordifr.jsp";
	private static final String j0391_reainvifr_URL = "/module/j0391_reainvifr.jsp";
	private static final String j0391_purrecifr_URL = "/module/j0391_purrecifr.jsp";
	private static final String j0391_useissifr_URL = "/module/j0391_useissifr.jsp";
	private static final String j0391_prdrecifr_URL = "/module/j0391_prdrecifr.jsp";
	private static final String j0391_salissifr_URL = "/module/j0391_salissifr.jsp";

	//定义URL变量
	private String ordnum;
	private String dspnum;

	/**
	 * super() runs, then the Error is thrown, so the container's attempt to instantiate the
	 * servlet fails; an Error is not an Exception, so catch (Exception) blocks do not catch it.
	 */
	public j0391()
	{
		super();
		throw new Error("Unresolved compilation problems: \n\tThe import demmar cannot be resolved\n\tDemMarSes cannot be resolved to a type\n\tDemMarSesHome cannot be resolved to a type\n\tdemMarSesHome cannot be resolved\n\tDemMarSesHome cannot be resolved to a type\n\tDemMarSesHome cannot be resolved to a type\n\tdemMarSes cannot be resolved\n\tdemMarSesHome cannot be resolved\n\tdemMarSes cannot be resolved\n");
	}

	/**
	 * init
	 *
	 * @throws ServletException
	 */
	public void init() throws ServletException
	{
		// Throws Error rather than ServletException, so the container sees an unchecked failure
		// instead of an initialization exception.
		throw new Error("Unresolved compilation problems: \n\tdemMarSesHome cannot be resolved\n\tDemMarSesHome cannot be resolved to a type\n\tDemMarSesHome cannot be resolved to a type\n\tdemMarSes cannot be resolved\n\tdemMarSesHome cannot be resolved\n");
	}
	/**
	 * doGet
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Throws for every request, before any content type is set or any output is written.
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * doPost
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Same unconditional Error for POST requests.
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Like each private handler below, it only throws, and no shown code calls it.
	 */
	private void toMan(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private void doMan(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private void toSalOrdIfr(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private void toMatDemIfr(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException
	{
		throw new Error("Unresolved compilation problem: \n\tdemMarSes cannot be resolved\n");
	}

	private void toPurOrdIfr(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private void toReaInvIfr(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private void toPurRecIfr(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private void toUseIssIfr(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private void toPrdRecIfr(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private void toSalIssIfr(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	/**
	 * destroy
	 */
	public void destroy()
	{
		// Even the shutdown hook throws, so the container's call to destroy also ends in an Error.
		throw new Error("Unresolved compilation problem: \n");
	}
}
