/*
 * Writes nested HTML table rows for a collapsible tree from a flat Vector of alternating key and
 * label entries, where a key's trimmed length gives its depth. showing takes the entries whose
 * keys have the first key's length. It marks each one that is directly followed by a key of
 * another length as a branch, writes its row, and calls itself with the entries lying under it;
 * all other entries become leaves. keyPrefix decides which branches start expanded, and each label
 * links to stfcodsel_rgt with root set to the key, opened in the frame named right.
 */
package dradetia.pubsel;

import common.log.Logger;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

public class stfcodtree {
  Logger log =new Logger();
  private static DradeTiaSes dradeTiaSes = null;
  private static DradeTiaSesHome dradeTiaSesHome = null;
  public void showing(HttpServletRequest request,JspWriter out,Vector vct_source,String keyPrefix) {
    String strNone="";
    String strImage="";
    try{
        // The first key sets the level handled by this call. An empty vector throws here, the
        // catch block only logs it, and nothing is written.
        String first = vct_source.get(0).toString().trim();
        int len = first.length();
        Vector vct_result = new Vector();
        for(int i=0;i<vct_source.size();i+=2){
            if(vct_source.get(i).toString().trim().length() == len){
                vct_result.add(vct_source.get(i));
                vct_result.add(vct_source.get(i+1));
                // A pair is a branch ("ford") when the next key has a different length. For
                // example, source [01,A,0101,B,02,C] makes 01 a branch and 02 a leaf. The last
                // pair is always a leaf.
                if((i+2<vct_source.size())&&(vct_source.get(i+2).toString().trim().length() != len)){
                    vct_result.add("ford");
                }
                else{
                    vct_result.add("file");
                }
           }
        }
        // vct_result holds triples of key, label and kind, hence the step of 3.
        for(int i=0; i<vct_result.size(); i+=3) {
                if(!vct_result.get(i+2).toString().trim().equals("file")) {
                        strNone="none";
                        strImage="brhhavchdclo";
                        // Compares the key with keyPrefix cut back 4 characters at a time. With
                        // keyPrefix 00010002, keys 00010002 and 0001 get the open icon and visible
                        // children, while other branches start with display none.
                        for(int k=0;k<keyPrefix.length();k+=4){
                                if(vct_result.get(i).toString().trim().equals(keyPrefix.substring(0,keyPrefix.length()-k))){
                                        strNone = "";
                                        strImage = "brhhavchdopnlst";
                                        break;
                                }
                        }
                        out.println("<tr>");
                        out.println("<td align='center'");
                        // The img, cnt and aux ids, each followed by the key, pass this node's
                        // icon, content cell and spacer cell to the page's turnit handler.
                        out.println("onMouseUp=turnit(cnt" + vct_result.get(i).toString().trim() + ",img" + vct_result.get(i).toString().trim() + ",aux" + vct_result.get(i).toString().trim() + ");><img id=img" + vct_result.get(i).toString().trim() + " ");
                        out.println("src='../image/" + strImage + ".gif' width='16' height='16'></td>");
                        out.println("<td nowrap><img ");
                        out.println("onDblClick=turnit(cnt"+vct_result.get(i).toString().trim()+",img"+vct_result.get(i).toString().trim()+",aux"+vct_result.get(i).toString().trim()+") id=item"+vct_result.get(i).toString().trim()+" src='../image/fldclo.gif' width='16' height='16'><a href='stfcodsel_rgt?root="+vct_result.get(i).toString().trim()+"' target='right'>");
                        out.println(vct_result.get(i+1)+"</a></td>");
                        out.println("</tr>");
                        //open node;
                        out.println("          <tr> ");
                        out.println("            <td align='center' id=aux" + vct_result.get(i).toString().trim() +" style='DISPLAY:" + strNone +"'>&nbsp;</td>");
                        out.println("            <td id='cnt" + vct_result.get(i).toString().trim() +"' style='DISPLAY:" + strNone +"'> ");
                        out.println("              <table width='100%' border='0' cellspacing='0' cellpadding='0' class='enttbl'>");
                        // assemble parameter of children node
                        Vector vct_sourceNew = new Vector();
                        int j=0;
                        // Finds the key's position in the source by equals without trimming. The
                        // children are the following pairs up to the next key of the same length,
                        // so keys of any other length go into the recursive call.
                        for(j=0;!vct_source.get(j).equals(vct_result.get(i));j+=2);
                        for(int k=j+2;k<vct_source.size() && vct_source.get(k).toString().trim().length() != vct_result.get(i).toString().trim().length();k+=2){
                                vct_sourceNew.add(vct_source.get(k));
                                vct_sourceNew.add(vct_source.get(k+1));
                        }
                        // received children node
                        showing(request,out,vct_sourceNew,keyPrefix);
                        out.println("              </table>");
                        out.println("            </td>");
                        out.println("          </tr>");
                }
                else{
                        // Leaves get a closed icon with no click handler and no child row.
                        out.println("<tr>");
                        out.println("<td align='center'>");
                        out.println("<img id=img"+vct_result.get(i).toString().trim());
                        out.println(" src='../image/brhhavchdclo.gif' width='16' height='16'></td>");
                        out.println("<td nowrap><img src='../image/fldclo.gif' width='16' height='16'><a href='stfcodsel_rgt?root="+vct_result.get(i).toString().trim()+"' target='right'>");
                        out.println(vct_result.get(i+1)+"</a>");
                        out.println("</td></tr>");
                }
        }
    } catch (Exception e) {
          log.writeLog(Logger.ERROR ,"","","stfcodtree","showing()", e.getMessage());
          e.printStackTrace();
    }
 }
}
