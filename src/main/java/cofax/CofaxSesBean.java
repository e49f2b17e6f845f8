/*
 * Moves faxes between the tenant's ts_fax table, a local work area under the fax directory and the
 * CoFax server share, with files as the hand-off between steps. Outgoing faxes go through printFax
 * (status 0 to 1, file into print/), copyPrintFile (print/ to encode/) and sendFax (encode/ to a
 * .cfx in server send/). Results go through getFaxSendStatus (server status/ to local status/) and
 * then updateFaxSendStatus. Incoming faxes go through copyFaxFile (server receive/ to local
 * receive/) and then importFax. File and lookup errors are logged and thrown as EJBException by
 * error().
 */
package cofax;

import common.db.DBQuery;
import common.log.Logger;

import doclib.ExceptionHandle;

import faxlib.FaxInfSesLocal;
import faxlib.FaxInfSesLocalBean;
import faxlib.FaxInfSesLocalHome;

import taldedex.EntAsp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * CoFax传真服务器：经其共享目录（选项COFAXPATH）交换文件。服务器目录：send（待发送）、status（发送状态）、
 * receive（收到的传真）；本地目录（传真目录下cofax/）：print（P文件）、encode（待编码）、status、receive
 */
public class CofaxSesBean implements SessionBean {

	Logger log = new Logger();

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext context) {
	}

	/** 待发送的传真（c_sendstatus 0）打印成P文件 print/<ID>.p，传真改为发送中（1）；文件不存在的为发送失败 */
	public void printFax(String tenantID) {
		// DBQuery returns every column as a string, so c_id is parsed below; rows are taken in
		// c_id order.
		for (Object o : DBQuery.getRows("enter", tenantID, "select c_id, c_filename from ts_fax where c_folder = '发送传真'"
				+ " and c_sendstatus = '0' and c_delflg <> '1' order by c_id")) {
			ArrayList row = (ArrayList) o;
			Integer id = Integer.valueOf((String) row.get(0));
			File doc = new File(faxDir(tenantID), (String) row.get(1));
			// A missing file marks the fax failed (2) with a reason and c_msgflg 0, the same flags
			// updateFaxSendStatus sets, and the loop moves on.
			if (!doc.isFile()) {
				DBQuery.update("enter", tenantID, "update ts_fax set c_sendstatus = '2', c_not = '传真文件不存在', c_msgflg = '0' where c_id = ?", id);
				continue;
			}
			try {
				// The P file is named by record ID, e.g. ID 57 gives print/57.p, which sendFax
				// turns back into the ID.
				Files.copy(doc.toPath(), new File(local(tenantID, "print"), id + ".p").toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				// Thrown before the status update, so this row stays at 0 and is retried on the
				// next call, while earlier rows keep status 1.
				throw error("printFax", e);
			}
			DBQuery.update("enter", tenantID, "update ts_fax set c_sendstatus = '1' where c_id = ?", id);
		}
	}

	/** P文件复制到编码目录 encode/ */
	public void copyPrintFile(String tenantID) {
		for (File f : files(local(tenantID, "print"))) move(f, new File(local(tenantID, "encode"), f.getName()));
	}

	/** P文件编码（首行"TO:传真号码"，其后为文件的Base64）放入服务器的发送目录 send/<ID>.cfx */
	public void sendFax(String tenantID) {
		for (File f : files(local(tenantID, "encode"))) {
			// Recovers the record ID from the name, e.g. 57.p gives 57.
			String id = f.getName().replaceAll("\\.p$", "");
			// c_from is the number the fax is sent to; null here means no ts_fax row has this ID.
			String num = DBQuery.getOne("enter", tenantID, "select c_from from ts_fax where c_id = ?", Integer.valueOf(id));
			try {
				if (num != null) {
					// The MIME encoder breaks the Base64 into lines of at most 76 characters
					// separated by CRLF, after the TO: line ended by LF.
					String cfx = "TO:" + num + "\n" + Base64.getMimeEncoder().encodeToString(Files.readAllBytes(f.toPath()));
					// Written under a .tmp name and renamed afterwards, so a .cfx name in send/
					// only appears with its full content.
					File tmp = new File(server(tenantID, "send"), id + ".tmp");
					Files.write(tmp.toPath(), cfx.getBytes("UTF-8"));
					move(tmp, new File(server(tenantID, "send"), id + ".cfx"));
				}
				// The encode file is deleted whether or not a .cfx was written, so a P file with
				// no matching record ends here.
				Files.delete(f.toPath());
			} catch (IOException e) {
				throw error("sendFax", e);
			}
		}
	}

	/** 按取回的状态文件 status/<ID>.sta（"3"发送成功，"2<TAB>原因"发送失败）更新发送状态，待告诉用户 */
	public void updateFaxSendStatus(String tenantID) {
		for (File f : files(local(tenantID, "status"))) {
			try {
				// The trim removes the trailing newline, and the split happens at the first tab
				// only, e.g. "2\tline busy" gives status 2 and reason "line busy", while "3" gives
				// status 3 and an empty reason.
				String[] sta = new String(Files.readAllBytes(f.toPath()), "UTF-8").trim().split("\t", 2);
				// Only faxes still at status 1 are changed; a status file for any other fax
				// updates nothing but is still deleted.
				DBQuery.update("enter", tenantID, "update ts_fax set c_sendstatus = ?, c_not = ?, c_msgflg = '0' where c_id = ? and c_sendstatus = '1'",
						sta[0], sta.length > 1 ? sta[1] : "", Integer.valueOf(f.getName().replaceAll("\\.sta$", "")));
				Files.delete(f.toPath());
			} catch (IOException e) {
				throw error("updateFaxSendStatus", e);
			}
		}
	}

	/** 取服务器写下的发送状态文件 */
	public void getFaxSendStatus(String tenantID) {
		// Moving rather than copying takes each file off the server, so it is fetched once.
		for (File f : files(server(tenantID, "status"))) move(f, new File(local(tenantID, "status"), f.getName()));
	}

	/** 复制服务器收到的传真文件（发件号码_时间.tif）到本地 receive/ */
	public void copyFaxFile(String tenantID) {
		for (File f : files(server(tenantID, "receive"))) move(f, new File(local(tenantID, "receive"), f.getName()));
	}

	/** 导入收到的传真：文件移到传真目录，该号码的用户（ts_faxusr，无则Admin）各一份新传真，并记入客户跟踪 */
	public void importFax(String tenantID) {
		File[] faxes = files(local(tenantID, "receive"));
		if (faxes.length == 0) return;
		FaxInfSesLocal faxInfSesLocal;
		try {
			Object objref = new InitialContext().lookup("FaxInfSesLocal");
			faxInfSesLocal = ((FaxInfSesLocalHome) PortableRemoteObject.narrow(objref, FaxInfSesLocalHome.class)).create();
		} catch (Exception e) {
			throw error("importFax", e);
		}
		for (File f : faxes) {
			// The sender number is the name up to the first underscore, e.g. 123_456.tif gives
			// 123; a name without an underscore is used whole.
			String from = f.getName().replaceAll("_.*", "");
			File fax = new File(faxDir(tenantID), f.getName());
			move(f, fax);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// Timestamp.toString() gives yyyy-mm-dd hh:mm:ss followed by fractions; 19 characters
			// keep whole seconds.
			String title = now.toString().substring(0, 19) + " 传真";
			// Passes the number three times to the FaxInfSesLocalBean.GESOFFAX query on the usr
			// pool; the flag is 3 when a row is found, 1 otherwise.
			String strange = DBQuery.getOne("usr", tenantID, FaxInfSesLocalBean.GESOFFAX, from, from, from) == null ? "1" : "3";
			ArrayList usrs = DBQuery.getRows("enter", tenantID, "select distinct c_usr from ts_faxusr where c_faxadd = ?", from);
			// With no ts_faxusr users for the number, the fax goes to Admin alone and the flag
			// becomes 2.
			if (usrs.isEmpty()) {
				usrs.add(new ArrayList(Arrays.asList("Admin")));
				strange = "2";
			}
			int id = 0;
			String usr = "";
			// One fax record per user; id and usr end up holding the last user's record ID and
			// name.
			for (Object o : usrs) {
				usr = (String) ((ArrayList) o).get(0);
				id = faxInfSesLocal.addOneFax(tenantID, usr, "CoFax", "接收传真", from, "", title, "", fax.getName(), String.valueOf(fax.length()),
						"", now, "", "", "", "", "", strange, "2", "");
			}
			faxInfSesLocal.addfaxtrk(tenantID, from, title, "", now, fax.getName(), "CoFax/" + id, usr);
		}
	}

	/** 传真目录 */
	private String faxDir(String tenantID) {
		return EntAsp.getEntsoftPath(tenantID) + "Entsoft/EnterDOC/EnterFax/";
	}

	private File local(String tenantID, String sub) {
		File dir = new File(faxDir(tenantID) + "cofax/" + sub);
		dir.mkdirs();
		return dir;
	}

	private File server(String tenantID, String sub) {
		// With no COFAXPATH row the path is empty, and Paths.get then yields a relative directory
		// such as send.
		String path = DBQuery.getOne("enter", tenantID, "select isnull(c_curval, c_dft) from ts_opt where c_id = 'COFAXPATH'");
		File dir = Paths.get(path == null ? "" : path.trim(), sub).toFile();
		dir.mkdirs();
		return dir;
	}

	/** 目录中的文件（写入中的.tmp除外），按名称 */
	private File[] files(File dir) {
		// listFiles returns null when the directory cannot be read, handled below; File ordering
		// is lexicographic, so 10.p sorts before 9.p.
		File[] files = dir.listFiles((d, name) -> !name.endsWith(".tmp") && new File(d, name).isFile());
		if (files == null) return new File[0];
		Arrays.sort(files);
		return files;
	}

	private void move(File from, File to) {
		try {
			Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw error("move " + from, e);
		}
	}

	private EJBException error(String method, Exception e) {
		log.writeLog(Logger.ERROR, "", "", "cofax.CofaxSesBean", method, e.getMessage());
		return new EJBException(ExceptionHandle.exceptionHandle(3, e.getMessage()));
	}
}
