/*
 * Feeds small fixed inputs to the HTML tree renderers, the paging bar, the ticket print script
 * builder and the list sorter, and checks fragments of their output. Output goes into a Jasper
 * BodyContentImpl created with no enclosing writer. One buffer is reused with clearBody between
 * calls so each check sees a single renderer's output. Tree inputs are flat Vectors of code and
 * name pairs (triples for pubtre), with each parent listed before its children, whose codes extend
 * the parent's code.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dradetia.pubsel.dptcodtree;
import dradetia.pubsel.regcodtree;
import dradetia.pubsel.stfcodtree;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lorronor.bas.Sot;
import lorronor.bas.Tktprt;
import lorronor.bas.pubtre;

import org.apache.jasper.runtime.BodyContentImpl;
import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/** H6: the tree and print renderers print their markup for a small input. */
public class RenderTest extends WebCase {

	@BeforeClass
	public static void start() throws Exception {
		startWebApp();
	}

	/** a department tree: 0001 with two children (selected: 00010002), and the leaf 0002 */
	static Vector tree() {
		return new Vector(List.of("0001", "总部", "00010001", "销售部", "00010002", "生产部", "0002", "分厂'"));
	}

	@Test
	public void treesForPickersAndPages() throws Exception {
		BodyContentImpl out = new BodyContentImpl(null);
		new dptcodtree().showing(null, out, tree(), "00010002");
		String dpt = out.getString();
		assertTrue(dpt.contains("onMouseUp=turnit(cnt0001,img0001,aux0001);><img id=img0001 \nsrc='../image/brhhavchdopnlst.gif'"));
		assertTrue(dpt.contains("<td id='cnt0001' style='DISPLAY:'>"));
		assertTrue(dpt.contains("<a href=javascript:set('00010002','生产部')> \n生产部</a>"));
		// The children of 0001 sit in a nested table that closes before the sibling 0002 starts.
		assertTrue(dpt.indexOf("set('00010002'") < dpt.indexOf("</table>") && dpt.indexOf("</table>") < dpt.indexOf("set('0002'"));
		// split(...).length - 1 counts the "<tr>" tags; this only works while the output does not
		// end with one, since split drops trailing empty strings.
		assertEquals(5, dpt.split("<tr>").length - 1);

		out.clearBody();
		new regcodtree().showing(null, out, tree(), "");
		assertTrue(out.getString().contains("<td id='cnt0001' style='DISPLAY:none'>") && !out.getString().contains("nowrap"));

		out.clearBody();
		new stfcodtree().showing(null, out, tree(), "0002");
		assertTrue(out.getString().contains("<a href='stfcodsel_rgt?root=00010001' target='right'>\n销售部</a>"));
		assertTrue(out.getString().contains("<td align='center'>\n<img id=img0002\n src='../image/brhhavchdclo.gif'"));

		out.clearBody();
		// In the set(...) call the space in "华 东" becomes "&np;", while the link text keeps it.
		new pubtre().showing(null, out, new Vector(List.of("01", "华 东", "1", "0101", "上海", "2", "02", "华北", "3")));
		assertTrue(out.getString().contains("set('01','华&np;东','1')> \n华 东</a>"));
		assertTrue(out.getString().contains("<img id=img0101\n src='../image/brh_nochdlst.gif'"));

		out.clearBody();
		tree.showing(null, out, tree(), "");
		assertTrue(out.getString().contains("<td align='center'>\n<img id=img0002\n src='../image/brhhavchdclo.gif'"));
		// Inside the JavaScript call the escaped apostrophe is also preceded by a backslash.
		assertTrue(out.getString().contains("<input type='text' name='A0002' value='\n分厂&#39;' class='entlfttex' onFocus=\"show(this,'0002','分厂\\&#39;')\""));

		out.clearBody();
		treedocinf.showing(null, out, new Vector<String>(List.of("0001", "总部", "00010001", "销售部")), "00010001");
		assertTrue(out.getString().contains("<img src='../image/menusanjian.gif'>") && out.getString().contains("name='A00010001' value='\n销售部'"));
		out.clearBody();
		treedocinf.showing(out, new Vector(List.of("0001", "总部", "00010001", "销售部")), "部门");
		assertTrue(out.getString().contains("var tree = new SofeeTree('部门'"));
		assertTrue(out.getString().contains("var a_00010001=new SofeeTreeItem('销售部');\na_00010001.action=\"javascript:show('00010001');\";\n"
				+ "var theRoot=findroot(\"0001\");"));

		PageControl pages = new PageControl();
		// The assertions show links built from the first argument, root taken from "r1",
		// myPageCount taken from 10, and the current page 2 of 3 shown in red.
		pages.setPageControlTable("a0316", 10, 2, 3, 25, "r1", null);
		assertTrue(pages.pageControlTable.contains("<a href='a0316?root=r1&myPageIndex=3&myPageCount=10'>3</a>"));
		assertTrue(pages.pageControlTable.contains("<font color=red>2</font></b></span><b><font color=red>/3</font></b>页"));
	}

	@Test
	public void ticketPrintAndSort() throws Exception {
		Tktprt tkt = new Tktprt();
		tkt.setDoc(DocumentHelper.parseText("<ent><row><head><row><ordnum>SO1</ordnum><date>2026-01-02</date></row></head><body>"
				+ "<row><goo>g2</goo><qty>2</qty></row><row><goo>g3</goo><qty>3</qty></row><row><goo>g1</goo><qty>1</qty></row>"
				+ "</body></row></ent>"));
		// Each "a:b:field" item shows up as SetCellContent(b, a, value); for example "2:1:ordnum"
		// gives (1,2,"SO1"). Body items add one to b per row, so goo is written at (3,1) and then
		// (4,1). The trailing "5:1" has no field and receives the page label at (1,5).
		tkt.setRowcol("2:1:ordnum;1:3:goo,2:3:qty;4:1:date;5:1");
		BodyContentImpl out = new BodyContentImpl(null);
		tkt.showHeadJS(out);
		assertEquals("Cell.SetCellContent(1,2,\"SO1\");\nCell.SetCellContent(1,4,\"2026-01-02\");\n", out.getString());
		out.clearBody();
		// Rows are sorted by goo (g1, g2, g3) and placed two to a page, giving 2 pages. On the
		// last page the unused second row is filled with empty strings.
		tkt.showBodyJS(out, "goo", 2);
		assertEquals(2, tkt.getPageNumber());
		assertEquals("if(pageNum==1){\nCell.SetCellContent(1,5,\"1/2页\" );\nCell.SetCellContent(3,1,\"g1\");\nCell.SetCellContent(3,2,\"1\");\n"
				+ "Cell.SetCellContent(4,1,\"g2\");\nCell.SetCellContent(4,2,\"2\");\n}\nif(pageNum==2){\nCell.SetCellContent(1,5,\"2/2页\" );\n"
				+ "Cell.SetCellContent(3,1,\"g3\");\nCell.SetCellContent(3,2,\"3\");\nCell.SetCellContent(4,1,\"\" );\nCell.SetCellContent(4,2,\"\" );\n}\n",
				out.getString());

		List rows = new ArrayList(List.of("b", "2", "a", "1", "c", "3"));
		// The list is read as records of two values. The test expects ascending order for the
		// arguments 0, 0 and the reverse order for 1, 1.
		assertEquals(List.of("a", "1", "b", "2", "c", "3"), Sot.sot(rows, 2, 0, 0));
		assertEquals(List.of("c", "3", "b", "2", "a", "1"), Sot.sot(rows, 2, 1, 1));
	}
}
