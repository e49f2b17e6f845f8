/*
 * Seeds one user, three customers, a contact, salesman links and one existing mapping, then runs
 * GesCodEmlUpdInfo once. It then checks which addresses in the test domain ended up in ts_mailusr
 * and which user each one points to.
 */
package common.fax;

import static org.junit.Assert.assertEquals;

import common.WebCase;

import org.junit.BeforeClass;
import org.junit.Test;

/** H4: customer and contact mail addresses mapped to the users of the customer's salesmen. */
public class GesCodEmlUpdTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	@Test
	public void mapsUnmappedAddressesToSalesmenUsers() throws Exception {
		// User ge13u belongs to staff GE13S, who is the salesman of GE13A and GE13B. GE13C's
		// salesman GE13none has no ts_usr row, so c@ is expected to stay unmapped.
		sql("insert into ts_usr (c_id, c_name, c_stfnum) values ('ge13u', 'ge13', 'GE13S')");
		sql("insert into tba_gescod (c_gesnum, c_gesnam, c_eml, c_gesothereml) values ('GE13A', 'ge13a', 'a@ge13.test', ''),"
				+ " ('GE13B', 'ge13b', 'b@ge13.test', 'b2@ge13.test'), ('GE13C', 'ge13c', 'c@ge13.test', '')");
		sql("insert into tba_gesconman (c_gesnum, c_connum, c_connam, c_eml, c_othereml) values ('GE13A', '1', 'x', 'x@ge13.test', 'y@ge13.test')");
		sql("insert into tba_usrges (c_gesnum, c_stfnum) values ('GE13A', 'GE13S'), ('GE13B', 'GE13S'), ('GE13C', 'GE13none')");
		// b@ already maps to admin, and the expected result keeps admin. Every other address,
		// including b2@ and contact x@ and y@, goes to ge13u.
		sql("insert into ts_mailusr (c_mailfrom, c_gesmail, c_usr) values ('b@ge13.test', '', 'admin')");
		new GesCodEmlUpd().GesCodEmlUpdInfo();
		// b@ was mapped already; c@'s salesman has no user
		assertEquals("[[a@ge13.test, ge13u], [b2@ge13.test, ge13u], [b@ge13.test, admin], [x@ge13.test, ge13u], [y@ge13.test, ge13u]]",
				sql("select c_mailfrom, c_usr from ts_mailusr where c_mailfrom like '%@ge13.test' order by 1").toString());
	}
}
