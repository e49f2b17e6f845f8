/*
 * Reads and writes piece-rate work sheets, each a header row in tbg_workloadnoteh keyed by
 * c_listnum with detail rows in tbg_workloadnoted that share that c_listnum. It also reads
 * tba_workdefine and builds two summary reports over the details. Every public method opens its
 * own DBManipulation1 connection, builds its SQL by string concatenation, and disconnects in
 * finally, so no connection or other state is kept between calls. The read methods return a
 * HashMap with Record rows. Failures are logged and printed rather than thrown, so callers get an
 * empty or partial map, or nothing for writes.
 */
package belvemex.module;

import common.db.DBManipulation1;
import common.log.Logger;
import common.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import salmng.ExceptionHandle;

/**
 * 计件工资单证
 */
public class FlowCardBean implements Serializable {

    /**
     * Shared by all instances; because it is static it is not part of the bean's serialized state.
     */
    static Logger log = new Logger();

    public FlowCardBean() {
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // A null value stays null, which StringBuffer.append later writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    //浏览所有单证(分页)
    public HashMap getFlowCardAll(String listnum,int pageCount,int pageIndex,String machtype){
        // Returns one page of headers for a machine type, newest c_loaddate first, as Record, and
        // the total match count before paging as allCount. A listnum of % makes the test '%'='%'
        // true, so every list number matches.
        HashMap hm = new HashMap();
        DBManipulation1 dbManipulation = null;
        ArrayList arraylist = new ArrayList();

        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();

        String strSql = "";
        int count = 0;

        try{
            dbManipulation = new DBManipulation1("usr");

            strSql = new StringBuffer("select * from DBA.tbg_workloadnoteh where c_machtype='").append(escapeSql(machtype)).
                     append("' and (c_listnum='").append(escapeSql(listnum)).append("' or '").append(escapeSql(listnum)).append("'='%') ").
                     append(" order by c_loaddate desc").toString();
            System.out.println(strSql);
            // The second argument matches the sixteen values copied from each row below.
            al_Tmp = dbManipulation.execSQL(strSql, 16);

            for (Iterator it = al_Tmp.iterator(); it.hasNext(); ) {
                ArrayList al = new ArrayList();
                

                al_Tmp2 = (ArrayList) it.next();
                // Rows are counted from zero and kept only inside the requested page. With
                // pageCount 10 and pageIndex 2 the kept rows are numbers 10 through 19, while
                // count still runs over every row, so allCount is the full total. A pageIndex of 0
                // or less, or a pageCount of 0, keeps no rows.
                if ((count >= pageCount * (pageIndex - 1)) && (count < pageCount * pageIndex)) {
                    al.add(al_Tmp2.get(0));
                    al.add(al_Tmp2.get(1));
                    al.add(al_Tmp2.get(2));
                    al.add(al_Tmp2.get(3));
                    al.add(al_Tmp2.get(4));
                    al.add(al_Tmp2.get(5));
                    al.add(al_Tmp2.get(6));
                    al.add(al_Tmp2.get(7));
                    al.add(al_Tmp2.get(8));
                    al.add(al_Tmp2.get(9));
                    al.add(al_Tmp2.get(10));
                    al.add(al_Tmp2.get(11));
                    al.add(al_Tmp2.get(12));
                    al.add(al_Tmp2.get(13));
                    al.add(al_Tmp2.get(14));
                    al.add(al_Tmp2.get(15));
                     arraylist.add(al);
                }

                count++;
            }

            // allCount is stored as a String, not a number.
            hm.put("Record", arraylist);
            hm.put("allCount", String.valueOf(count));


            return hm;
        }
        catch (Exception ex) {
            // On failure the map comes back empty, because both keys are put only after the loop.
            log.writeLog(Logger.ERROR, "", "", "FlowCardBean", "getFlowCardAll", ex.getMessage());
            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            System.out.println(new StringBuffer("FlowCardBean-->getFlowCardAll:").append(error).toString());
            return hm;
        }

        finally {
            try {
                // If the DBManipulation1 constructor threw, dbManipulation is still null, and the
                // NullPointerException is swallowed here along with any disconnect error.
                dbManipulation.disConnect();
            }
            catch (Exception ex) {
            }
        }
    }

    //添加单证
    public void addFlowCard(String machtype,String ordernum, String loaddate, String flowcardnum, String bagnum,String goonam,String color, String standard, String[] worknum,String[] workname,String[] opername,String[] qty,String[] price,String[] amt){
		// Inserts one header and then one detail row for each entry of worknum. workname,
		// opername, qty, price and amt are read at the same index, so each must be at least as
		// long as worknum.
		String strSql = "";
        String strSql1 = "";

        ArrayList al_Tmp = new ArrayList();

        DBManipulation1 dbManipulation = null;
        try {
            dbManipulation = new DBManipulation1("usr");

            if (loaddate == null || loaddate.trim().equals("")) {
                loaddate = "1999-01-01";
            }

            // c_listnum is not supplied, so the database assigns it; this insert must run before
            // the max query below for the new number to be found.
            strSql = new StringBuffer("insert into DBA.tbg_workloadnoteh (c_machtype,c_ordernum,c_loaddate,c_flowcardnum,c_bagnum,c_goonam,c_color,c_standard)").
                    append("values ('").append(Utils.pasteStr(machtype)).
                    append("','").append(Utils.pasteStr(ordernum)).
                    append("','").append(Utils.pasteStr(loaddate)).
                    append("','").append(Utils.pasteStr(flowcardnum)).
                    append("','").append(Utils.pasteStr(bagnum)).
                    append("','").append(Utils.pasteStr(goonam)).
                    append("','").append(Utils.pasteStr(color)).
                    append("','").append(Utils.pasteStr(standard)).
                    append("')").toString();

            System.out.println(strSql);
            dbManipulation.execUpdate(strSql);

            // The result is the new header's number only while numbers increase and no other
            // header is inserted between these two statements.
            strSql = "select max(c_listnum) from  DBA.tbg_workloadnoteh";

            al_Tmp = dbManipulation.execSQL(strSql,1);
            // Stays 0 if the query returns no row.
            String listnum = "0";
            if (al_Tmp.size() > 0) {
                listnum = ((ArrayList) al_Tmp.get(0)).get(0).toString().trim();
            }

            System.out.println(new StringBuffer("listnum:").append(listnum).toString());

            // A null worknum throws here after the header insert has already run, and the error is
            // only logged.
            for(int i=0;i<worknum.length;i++){
                strSql1 = new StringBuffer("insert into DBA.tbg_workloadnoted (c_listnum,c_worknum,c_workname,c_opername,c_qty,c_price,c_amt)").
                    append("values ('").append(listnum).
                    append("','").append(Utils.pasteStr(worknum[i])).
                    append("','").append(Utils.pasteStr(workname[i])).
                    append("','").append(Utils.pasteStr(opername[i])).
                    append("','").append(Utils.pasteStr(qty[i])).
                    append("','").append(Utils.pasteStr(price[i])).
                    append("','").append(Utils.pasteStr(amt[i])).
                    append("')").toString();
                System.out.println(strSql1);
                dbManipulation.execUpdate(strSql1);
            }
        }

        catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "FlowCardBean", "addFlowCard", ex.getMessage());
            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            System.out.println(new StringBuffer("FlowCardBean-->addFlowCard:").append(error).toString());
        }
        finally {
            try {
                dbManipulation.disConnect();
            }
            catch (Exception ex) {
            }
        }
    }

    //获取工序定义
    public HashMap getWorkDefine(String machtype) {
        // Lists the four columns of each tba_workdefine row for one machine type in c_worknum
        // order; allCount equals the row count, since every row is kept.
        HashMap hm = new HashMap();

        DBManipulation1 dbManipulation = null;
        ArrayList arraylist = new ArrayList();

        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();

        String strSql = "";
        int count = 0;

        try{
            dbManipulation = new DBManipulation1("usr");

            strSql = new StringBuffer("select * from DBA.tba_workdefine where c_machtype='").append(escapeSql(machtype)).append("' order by c_worknum").toString();

            al_Tmp = dbManipulation.execSQL(strSql, 4);

            for (Iterator it = al_Tmp.iterator(); it.hasNext(); ) {
                ArrayList al = new ArrayList();
                

                al_Tmp2 = (ArrayList) it.next();

                al.add(al_Tmp2.get(0));
                al.add(al_Tmp2.get(1));
                al.add(al_Tmp2.get(2));
                al.add(al_Tmp2.get(3));

                arraylist.add(al);


                count++;
            }

            hm.put("Record", arraylist);
            hm.put("allCount", String.valueOf(count));


            return hm;
        }
        catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "FlowCardBean", "getWorkDefine", ex.getMessage());
            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            System.out.println(new StringBuffer("FlowCardBean-->getWorkDefine:").append(error).toString());
            return hm;
        }

        finally {
            try {
                dbManipulation.disConnect();
            }
            catch (Exception ex) {
            }
        }
    }

    //按单号读取具体单证
    public HashMap getFlowCardlistnum(String listnum) {
        // Loads one sheet for the given list number. Record holds the raw header rows (16 columns)
        // and Record1 the detail rows (8 columns); no allCount is set.
        HashMap hm = new HashMap();
        DBManipulation1 dbManipulation = null;

        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();

        String strSql = "";
        String strSql1 = "";

        try {
            dbManipulation = new DBManipulation1("usr");

            strSql = new StringBuffer("select * from DBA.tbg_workloadnoteh where c_listnum='").
                    append(escapeSql(listnum)).
                    append("'").toString();

            al_Tmp = dbManipulation.execSQL(strSql, 16);
            hm.put("Record", al_Tmp);

            strSql1 = new StringBuffer("select * from DBA.tbg_workloadnoted where c_listnum='").
                    append(escapeSql(listnum)).
                    append("'").toString();

            al_Tmp2 = dbManipulation.execSQL(strSql1, 8);
            hm.put("Record1", al_Tmp2);
        }
        catch (Exception ex) {
            // If the detail query fails, Record is already in the map and Record1 is absent.
            // Callers receive that partial map because the return follows the finally block.
            log.writeLog(Logger.ERROR, "", "", "FlowCardBean", "getFlowCardlistnum", ex.getMessage());
            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            System.out.println(new StringBuffer("FlowCardBean-->getFlowCardlistnum:").append(error).toString());
        }
        finally {
            try {
                dbManipulation.disConnect();
            }
            catch (Exception ex) {
            }
        }
        return hm;
    }

    //修改单证
    public void updateFlowCard(String listnum, String ordernum, String loaddate, String flowcardnum, String bagnum,String goonam,String color, String standard, String[] worknum,String[] workname,String[] opername,String[] qty,String[] price,String[] amt){
        // Rewrites every header field except c_machtype for listnum, then updates the detail rows
        // matched by listnum and worknum[i]. A worknum with no existing detail row changes
        // nothing, since this method never inserts. The array-length rule of addFlowCard applies.
        String strSql = "";
        String strSql1 = "";

        DBManipulation1 dbManipulation = null;

        try{
            dbManipulation = new DBManipulation1("usr");

            // Same blank-date default as addFlowCard, so an edit cannot store an empty date.
            if (loaddate == null || loaddate.trim().equals("")) {
                loaddate = "1999-01-01";
            }

            strSql = new StringBuffer("update DBA.tbg_workloadnoteh set c_ordernum='").append(Utils.pasteStr(ordernum)).
                    append("',c_loaddate='").append(Utils.pasteStr(loaddate)).
                    append("',c_flowcardnum='").append(Utils.pasteStr(flowcardnum)).
                    append("',c_bagnum='").append(Utils.pasteStr(bagnum)).
                    append("',c_goonam='").append(Utils.pasteStr(goonam)).
                    append("',c_color='").append(Utils.pasteStr(color)).
                    append("',c_standard='").append(Utils.pasteStr(standard)).
                    append("' where c_listnum='").append(Utils.pasteStr(listnum)).
                    append("'").toString();
            System.out.println(strSql);
            // The header update runs before the detail loop, so an exception among the details
            // leaves it already executed.
            dbManipulation.execUpdate(strSql);

            for(int i=0;i<worknum.length;i++){
                strSql1 = new StringBuffer("update DBA.tbg_workloadnoted set ").
                        append("c_workname='").append(Utils.pasteStr(workname[i])).
                        append("',c_opername='").append(Utils.pasteStr(opername[i])).
                        append("',c_qty='").append(Utils.pasteStr(qty[i])).
                        append("',c_price='").append(Utils.pasteStr(price[i])).
                        append("',c_amt='").append(Utils.pasteStr(amt[i])).
                        append("' where c_listnum='").append(Utils.pasteStr(listnum)).
                        append("' and c_worknum='").append(Utils.pasteStr(worknum[i])).
                        append("'").toString();
                System.out.println(strSql1);
                dbManipulation.execUpdate(strSql1);
            }
        }

        catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "FlowCardBean", "updateFlowCard", ex.getMessage());
            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            System.out.println(new StringBuffer("FlowCardBean-->updateFlowCard:").append(error).toString());
        }
        finally {
            try {
                dbManipulation.disConnect();
            }
            catch (Exception ex) {
            }
        }
    }

    //删除单证
    public void delFlowCard(String[] listnum){
        // For each list number the header is deleted before its details. A failure stops the loop,
        // so earlier numbers have already had their deletes issued and later ones are untouched. A
        // null array throws before any delete.
        String strSql = "";
        String strSql1 = "";

        DBManipulation1 dbManipulation = null;

        try{
            dbManipulation = new DBManipulation1("usr");

            for(int i=0;i<listnum.length;i++){
                strSql = new StringBuffer("delete from DBA.tbg_workloadnoteh where c_listnum='").append(escapeSql(listnum[i])).append("'").toString();
                dbManipulation.execUpdate(strSql);

                strSql1 = new StringBuffer("delete from DBA.tbg_workloadnoted where c_listnum='").append(escapeSql(listnum[i])).append("'").toString();
                dbManipulation.execUpdate(strSql1);
            }
        }
        catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "FlowCardBean", "delFlowCard", ex.getMessage());
            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            System.out.println(new StringBuffer("FlowCardBean-->delFlowCard:").append(error).toString());
        }
        finally {
            try {
                dbManipulation.disConnect();
            }
            catch (Exception ex) {
            }
        }
    }

    //工资统计
    public HashMap getSalaStat(String machtype,String startDate, String endDate) {
        // Totals c_qty and c_amt per operator and work name over details whose header has
        // c_loaddate between startDate and endDate, both bounds included. A machtype of % matches
        // every machine type through the '%'='%' test. Rows come ordered by c_opername, with the
        // columns operator, work name, quantity total and amount total.
        HashMap hm = new HashMap();

        DBManipulation1 dbManipulation = null;
        ArrayList arraylist = new ArrayList();

        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();

        String strSql = "";
        int count = 0;

        try{
            dbManipulation = new DBManipulation1("usr");

            strSql = new StringBuffer("select c_opername,c_workname,sum(c_qty),sum(c_amt) from tbg_workloadnoted where c_listnum in (select c_listnum from tbg_workloadnoteh where (c_loaddate>='").append(escapeSql(startDate)).append("'and c_loaddate<='").append(escapeSql(endDate)).
                     append("') and (c_machtype='").append(escapeSql(machtype)).append("' or '").append(escapeSql(machtype)).append("'='").append('%').append("')) ").
                     append("group by c_workname,c_opername ").
                     append("order by c_opername").toString();
            System.out.println(strSql);
            al_Tmp = dbManipulation.execSQL(strSql, 4);


            for (Iterator it = al_Tmp.iterator(); it.hasNext(); ) {
                ArrayList al = new ArrayList();
                

                al_Tmp2 = (ArrayList) it.next();

                al.add(al_Tmp2.get(0));
                al.add(al_Tmp2.get(1));
                al.add(al_Tmp2.get(2));
                al.add(al_Tmp2.get(3));

                arraylist.add(al);


                count++;
            }

            hm.put("Record", arraylist);
            hm.put("allCount", String.valueOf(count));


            return hm;
        }
        catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "FlowCardBean", "getSalaStat", ex.getMessage());
            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            System.out.println(new StringBuffer("FlowCardBean-->getSalaStat:").append(error).toString());
            return hm;
        }

        finally {
            try {
                dbManipulation.disConnect();
            }
            catch (Exception ex) {
            }
        }
    }

    //工序产量统计
    public HashMap getqtyStat(String machtype,String startDate, String endDate) {
        // Uses the same header filter as getSalaStat, but totals only c_qty per work name, ordered
        // by work name, with two columns per row.
        HashMap hm = new HashMap();

        DBManipulation1 dbManipulation = null;
        ArrayList arraylist = new ArrayList();

        ArrayList al_Tmp = new ArrayList();
        ArrayList al_Tmp2 = new ArrayList();

        String strSql = "";
        int count = 0;

        try{
            dbManipulation = new DBManipulation1("usr");

            strSql = new StringBuffer("select c_workname,sum(c_qty) from tbg_workloadnoted where c_listnum in (select c_listnum from tbg_workloadnoteh where (c_loaddate>='").append(escapeSql(startDate)).append("' and c_loaddate<='").append(escapeSql(endDate)).
                     append("') and (c_machtype='").append(escapeSql(machtype)).append("' or '").append(escapeSql(machtype)).append("'='").append('%').append("')) ").
                     append("group by c_workname ").
                     append("order by c_workname").toString();
            System.out.println(strSql);
            // Two columns are read, matching the select list.
            al_Tmp = dbManipulation.execSQL(strSql, 2);


            for (Iterator it = al_Tmp.iterator(); it.hasNext(); ) {
                ArrayList al = new ArrayList();
                

                al_Tmp2 = (ArrayList) it.next();

                al.add(al_Tmp2.get(0));
                al.add(al_Tmp2.get(1));

                arraylist.add(al);


                count++;
            }

            hm.put("Record", arraylist);
            hm.put("allCount", String.valueOf(count));


            return hm;
        }
        catch (Exception ex) {
            log.writeLog(Logger.ERROR, "", "", "FlowCardBean", "getqtyStat", ex.getMessage());
            String error = ExceptionHandle.exceptionHandle(3, ex.getMessage());
            System.out.println(new StringBuffer("FlowCardBean-->getqtyStat:").append(error).toString());
            return hm;
        }

        finally {
            try {
                dbManipulation.disConnect();
            }
            catch (Exception ex) {
            }
        }
    }
}
