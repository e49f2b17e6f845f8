package faxlib;

import java.sql.Timestamp;
import javax.ejb.EJBLocalObject;

public interface FaxInfSesLocal extends EJBLocalObject {

	public void addfaxtrk(String tenantID, String faxnumFrom, String title, String p4, Timestamp receiveTime, String strFileName, String strfaxid, String usrid);

	public int addOneFax(String tenantID, String p2, String faxAdd, String p4, String faxNumFrom, String p6, String p7, String p8, String p9, String p10, String p11, Timestamp p12, String p13, String p14, String p15, String p16, String p17, String p18, String UnreadFlag, String UID);

	public void delOneFax(String tenantID, String id, String p3);

	public void faxMsg(String p1);

	public void RecFax(String p1);
}
