/*
 * Local interface of the fax session bean, called within the same container. Through it callers
 * store and delete fax records, log a received fax to customer tracking, fetch new faxes and send
 * notices to users, each call for one tenant.
 */
package faxlib;

import java.sql.Timestamp;
import javax.ejb.EJBLocalObject;

public interface FaxInfSesLocal extends EJBLocalObject {

	public void addfaxtrk(String tenantID, String faxnumFrom, String title, String dtl, Timestamp receiveTime, String strFileName, String strfaxid, String usrid);

	public int addOneFax(String tenantID, String usr, String faxAdd, String folder, String faxNumFrom, String sndnam, String title, String content, String fileName, String fileSize, String pages, Timestamp faxDate, String rcvnam, String company, String tel, String sendStatus, String not, String strangeFlg, String UnreadFlag, String UID);

	public void delOneFax(String tenantID, String id, String delFlg);

	public void faxMsg(String tenantID);

	public void RecFax(String tenantID);
}
