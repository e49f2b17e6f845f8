package common.utils;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import common.WebCase;

/** H5 PrgForCstQry: which customers and suppliers a user may query, as a page asks it with its session or user ID. */
public class PrgForCstQryTest extends WebCase {

	/** a page's request whose session holds what the login puts there */
	static HttpServletRequest page(String usr, String stfcod, String stfnam) {
		// Map.of rejects null, so none of the three values may be null.
		Map<String, Object> attrs = new HashMap<String, Object>(Map.of("usr_id", usr, "stfcod", stfcod, "stfnam", stfnam));
		// Only getAttribute answers; any other session method returns null, and one returning a
		// primitive would throw on unboxing. The code under test may read the session only through
		// getAttribute.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
				(p, m, a) -> m.getName().equals("getAttribute") ? attrs.get(a[0]) : null);
		// Only getSession answers; every other request method returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> m.getName().equals("getSession") ? session : null);
	}

	/** the customers PQG* a query with the constraint finds */
	static String ges(String constr) throws Exception {
		// The constraint is appended as it stands, so an empty one means no restriction.
		// string_agg over no rows gives null, not an empty string.
		return sql("select string_agg(c_gesnum, ' ' order by c_gesnum) from tba_gescod where c_gesnum like 'PQG%'" + constr).get(0).get(0);
	}

	static String spl(String constr) throws Exception {
		return sql("select string_agg(c_splnum, ' ' order by c_splnum) from tba_splcod where c_splnum like 'PQP%'" + constr).get(0).get(0);
	}

	@Test
	public void watcherManagerAndSalesman() throws Exception {
		startWebApp();
		// department PQ1 (with sub-department PQ10001) has client manager 'PQ经理', who works in PQ2
		sql("insert into ta_dptcod (c_dptcod, c_dptnam, c_cltmag) values ('PQ1', 'PQ一部', 'PQ经理'), ('PQ10001', 'PQ一组', ''), ('PQ2', 'PQ二部', '')");
		sql("insert into ta_stfcod (c_stfcod, c_stfnam, c_dptnum) values ('SQ1', 'PQ经理', 'PQ2'), ('SQ2', 'PQ甲', 'PQ1'),"
				+ " ('SQ3', 'PQ乙', 'PQ10001'), ('SQ4', 'PQ丙', 'PQ2'), ('SQ5', 'PQ总', 'PQ2')");
		sql("insert into ts_usr (c_id, c_name, c_stfnum) values ('pqmag', 'PQ经理', 'SQ1'), ('pqsal', 'PQ丙', 'SQ4'), ('pqall', 'PQ总', 'SQ5')");
		// The 'G' row names pqsal, yet pqsal still gets a restricted view below; only the 'U' rows
		// make pqall see everything.
		sql("insert into ts_prmgrpdtl values ('watalltrk', 'U', 'pqall'), ('splcontroller', 'U', 'pqall'), ('watalltrk', 'G', 'pqsal')");
		sql("insert into tba_gescod (c_gesnum) values ('PQG1'), ('PQG2'), ('PQG3'), ('PQG4'), ('PQG5'), ('PQG6')");
		// c_hismrk 'N' marks a customer no longer looked after, so PQG5 is not SQ4's.
		sql("insert into tba_usrges (c_stfnum, c_gesnum, c_hismrk) values ('SQ1', 'PQG1', 'Y'), ('SQ2', 'PQG2', 'Y'), ('SQ3', 'PQG3', 'Y'),"
				+ " ('SQ4', 'PQG4', 'Y'), ('SQ4', 'PQG5', 'N'), ('SQ5', 'PQG6', 'Y')");
		// c_usrspl lists staff codes separated by commas. SQ4 must match whole entries: PQP5's
		// SQ44 is not SQ4, and PQP6 and the null of PQP7 are left out, giving PQP1 to PQP4.
		sql("insert into tba_splcod (c_splnum, c_usrspl) values ('PQP1', 'SQ4'), ('PQP2', 'SQ1,SQ4'), ('PQP3', 'SQ4,SQ9'),"
				+ " ('PQP4', 'SQ1,SQ4,SQ9'), ('PQP5', 'SQ44'), ('PQP6', 'SQ1'), ('PQP7', null)");

		// the watch-all group sees every customer and supplier, and every staff member
		assertEquals("", PrgForCstQry.getCustomQryPrilege("", page("pqall", "SQ5", "PQ总")));
		assertEquals("", PrgForCstQry.getCustomQryPrilege("", "pqall"));
		assertEquals("", PrgForCstQry.getSplQryPrilege("", "pqall"));
		Vector all = PrgForCstQry.getStfInfo("", page("pqall", "SQ5", "PQ总"));
		List staff = (List) all.get(1);
		assertEquals("true", all.get(0));
		// The staff list is flat, each code followed by its name, so the name sits at the code's
		// index plus one.
		assertEquals(List.of("SQ4", "PQ丙"), staff.subList(staff.indexOf("SQ4"), staff.indexOf("SQ4") + 2));

		// a department's client manager: customers of the staff of the department and its sub-departments, and his own
		assertEquals("PQG1 PQG2 PQG3", ges(PrgForCstQry.getCustomQryPrilege("", page("pqmag", "SQ1", "PQ经理"))));
		assertEquals("PQG1 PQG2 PQG3", ges(PrgForCstQry.getCustomQryPrilege("DBA", "pqmag")));
		// The manager's staff list holds only the staff of the departments he manages. SQ1 himself
		// is not in it, though his customer PQG1 is.
		assertEquals(List.of("false", List.of("SQ2", "PQ甲", "SQ3", "PQ乙")), PrgForCstQry.getStfInfo("", page("pqmag", "SQ1", "PQ经理")));

		// a salesman (a group member only as 'G'): the customers he looks after now, the suppliers listing him
		assertEquals("PQG4", ges(PrgForCstQry.getCustomQryPrilege("", page("pqsal", "SQ4", "PQ丙"))));
		assertEquals("PQG4", ges(PrgForCstQry.getCustomQryPrilege("", "pqsal")));
		assertEquals("PQP1 PQP2 PQP3 PQP4", spl(PrgForCstQry.getSplQryPrilege("", "pqsal")));
		assertEquals(List.of("false", List.of("SQ4", "PQ丙")), PrgForCstQry.getStfInfo("", page("pqsal", "SQ4", "PQ丙")));

		sql("delete from ts_prmgrpdtl where c_dtlid in ('pqall', 'pqsal')");
	}
}
