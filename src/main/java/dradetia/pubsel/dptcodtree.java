/*
 * Writes a collapsible tree of nested HTML table rows straight to a JspWriter. The input is a flat
 * Vector of alternating code and name entries in tree order. An entry's level is the length of its
 * trimmed code, and its descendants follow it as longer codes. showing picks the entries at the
 * first entry's level and writes one row per node. For each node with children, it gathers the
 * pairs up to the next sibling and calls itself on them inside a nested table. The expanded
 * branches come from selectedPath.
 */
package dradetia.pubsel;

import common.log.Logger;

import enterepusr.DradeTiaSes;
import enterepusr.DradeTiaSesHome;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

 public class dptcodtree{
    //用来使用EJB的代码
    private static DradeTiaSes dradeTiaSes = null;
    private static DradeTiaSesHome dradeTiaSesHome = null;
    //调用日志方法
    Logger log = new Logger();
    public  dptcodtree() {
    }
    /**
     * 绘制树
     * @param request
     * @param out 绘制树所用的JspWriter
     * @param vct_source 树中存放的属性列
     * @param selectedPath 展开的节点路径
     */
    public  void showing(HttpServletRequest request,JspWriter out,Vector vct_source,String selectedPath){

        //设置根据每个节点的路径,显示是隐藏或显现的枝 :在根据情况设定是"隐藏"还是"显现".
        String strNone ="";
        //设置该节点对应相关的图片,表示隐藏和显现
        String strImage ="";

        // If vct_source is empty, get(0) throws. The catch at the end logs it and nothing is
        // drawn.
        try {

            //取得第一个节点的层级长度
            String first = vct_source.get(0).toString().trim();
            int len = first.length();

            //将从树的第一个层级开始的节点取出放到集合中,节点中包含的信息-->层级编号;名称;是否有子节点
            Vector vct_result =new Vector();
            for (int i = 0; i < vct_source.size(); i = i+2) {
                if (vct_source.get(i).toString().trim().length()==len){
                    vct_result.add(vct_source.get(i));   //节点层级编码
                    vct_result.add(vct_source.get(i+1));//节点层级名称
                //判断下一个层级是否是向下一层
                   if (((i+2)<vct_source.size())&&(vct_source.get(i+2).toString().trim().length()!=len)){
                            vct_result.add("ford");
                        }else{
                            vct_result.add("file");//文件(最末一级)
                    }
                }
            }

            //绘制树
            for (int i = 0; i < vct_result.size(); i = i+3) {
                // A leaf row uses the same branch image as a collapsed parent. Its link calls the
                // page's set function with the code and name, and no nested table follows it.
                if (vct_result.get(i+2).toString().trim().equals("file")){
                       out.println("<tr>");
                       out.println("<td align='center'>");
                       out.println("<img id=img" + vct_result.get(i).toString().trim());
                       out.println(" src='../image/brhhavchdclo.gif' width='16' height='16'></td>");
                       out.println("<td nowrap><img src='../image/fldclo.gif' width='16' height='16'><a href=javascript:set('"+ vct_result.get(i)
                                +"','"+ vct_result.get(i+1)+"')> ");
                       out.println(vct_result.get(i+1) +"</a>");
                       out.println("</td></tr>");
                     } else{
                      //判断这个节点在展开的路径之内还是之外,如果在之内显现,如果之外隐藏.
                      strNone = "none";
                      strImage = "brhhavchdclo";
                      // The node is shown expanded when its code equals selectedPath or a prefix
                      // of it, shortened four characters at a time. For "000100020003" the
                      // candidates are the whole string, "00010002" and "0001". An empty
                      // selectedPath leaves every parent collapsed; a null one throws into the
                      // catch.
                      for (int k = 0; k < selectedPath.length(); k = k+4) {
                          if (vct_result.get(i).toString().trim().equals(selectedPath.substring(0,selectedPath.length()-k))) {
                            strNone = "";
                            strImage = "brhhavchdopnlst";
                            break;
                          }
                      }
                      out.println("<tr>");
                      out.println("<td align='center'");
                      // The cnt, img and aux ids built from the code tie this row to the two cells
                      // below. The page's turnit function receives them on mouse-up and
                      // double-click.
                      out.println("onMouseUp=turnit(cnt"
                                  + vct_result.get(i).toString().trim() + ",img"
                                  + vct_result.get(i).toString().trim() + ",aux"
                                  + vct_result.get(i).toString().trim() + ");><img id=img" + vct_result.get(i).toString().trim() + " ");
                      out.println("src='../image/" + strImage + ".gif' width='16' height='16'></td>");
                      out.println("<td nowrap><img ");
                      out.println("onDblClick=turnit(cnt"
                                    + vct_result.get(i).toString().trim() + ",img"
                                    + vct_result.get(i).toString().trim() + ",aux"
                                    + vct_result.get(i).toString().trim() + ") id=item"
                                   +vct_result.get(i).toString().trim()
                                   + " src='../image/fldclo.gif' width='16' height='16'><a href=javascript:set('"+ vct_result.get(i)
                                  +"','"+ vct_result.get(i+1)+"')> ");
                      out.println(vct_result.get(i+1) +"</a></td>");
                      out.println("</tr>");
                      out.println("          <tr> ");
                      // Both cells get DISPLAY:none unless the node lies on the selected path.
                      out.println("            <td align='center' id=aux"
                                  + vct_result.get(i).toString().trim() +
                                  " style='DISPLAY:" + strNone + "'>&nbsp;</td>");
                      out.println("            <td id='cnt" + vct_result.get(i).toString().trim() +
                                  "' style='DISPLAY:" + strNone + "'> ");
                      out.println("              <table width='100%' border='0' cellspacing='0' cellpadding='0' class='enttbl'>");

                      //取得该节点下的子节点部分
                      Vector vct_sourceNew =new Vector();
                      int j = 0 ;
                      // Steps over the names to find this node's untrimmed code by equals. The
                      // code must be present at an even index.
                      for(j = 0; !vct_source.get(j).equals(vct_result.get(i)) ;j = j+2 );
                      for(int k = j + 2; k < vct_source.size();k = k+2) {
                        // Stops at the first later code whose length equals this node's, which is
                        // its next sibling. In the example above, 0001 collects 00010001,B and
                        // 0002 ends the scan.
                        if(!(vct_source.get(k).toString().trim().length()
                           !=vct_result.get(i).toString().trim().length()))
                        {
                          break;
                        }
                        vct_sourceNew.add(vct_source.get(k));
                        vct_sourceNew.add(vct_source.get(k+1));
                      }
                      //递归绘制子树
                      this.showing(request, out, vct_sourceNew,selectedPath);
                      out.println("              </table>");
                      out.println("            </td>");
                      out.println("          </tr>");
                }

           }

       } catch (Exception e) {log.writeLog(Logger.ERROR, "", "", "dptcodtree", "showing()",e.getMessage());
          e.printStackTrace();
     }
    }

}
