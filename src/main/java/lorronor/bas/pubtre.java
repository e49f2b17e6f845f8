/*
 * Renders a collapsible tree as HTML table rows from a flat Vector of (code, name, number)
 * triples. Depth is shown by code length: the first triple's code length marks the current level,
 * and longer codes after an entry are its descendants. A first pass collects the entries at this
 * level and tags each one as a folder or a leaf. A second pass prints them, and for each folder it
 * recurses with that folder's descendant triples to build a nested table inside an initially
 * hidden row. Each item links to a page-side set() call with its code, name and number.
 */
package lorronor.bas;

import common.log.Logger;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

public class pubtre {

	//这个方法显示tree
	public void showing(HttpServletRequest request ,JspWriter out, Vector vct_source){

		Logger log = new Logger();

		String strNone="";
		String strImage="";
		String strname="";
		String strnum="";
		try
		{
			//得到第一个元素的长度，以此判断存储的大类型
			String first=vct_source.get(0).toString().trim();
			// An empty Vector throws on get(0). The exception is logged and nothing is printed.
			int len=first.length();

			//存储长度跟上面一样的字数组
			Vector vct_result=new Vector();
			// vct_result keeps the raw values for display. vct_result1 holds the same entries with
			// spaces replaced, for the set() link arguments.
			Vector vct_result1=new Vector();

			// Steps over whole triples. If the size is not a multiple of three, get(i+1) or
			// get(i+2) throws before anything is printed.
			for(int i=0; i<vct_source.size(); i+=3){
				if(vct_source.get(i).toString().trim().length() == len){
					vct_result1.add(vct_source.get(i));
					strname = vct_source.get(i+1).toString().trim();
					strname = strname.replaceAll(" ","&np;");
					vct_result1.add(strname);
					strnum = vct_source.get(i+2).toString().trim();
					strnum = strnum.replaceAll(" ","&np;");
					vct_result1.add(strnum);
					vct_result.add(vct_source.get(i));
				    vct_result.add(vct_source.get(i+1));
				    vct_result.add(vct_source.get(i+2));

				    //判断下下个元素
				    if( ( (i+3) < vct_source.size()) && !(vct_source.get(i+3).toString().trim().length()==len)){
						// An entry is a folder when a next triple exists and its code length
						// differs. For example, codes 01, 0101, 02 make 01 a folder and 02 a leaf;
						// the last entry is always a leaf.
						vct_result.add("ford");//为下一级目录
						vct_result1.add("ford");
					}else{
						vct_result.add("file");//为文件
						vct_result1.add("file");
					}
				}
			}

			// Both result vectors use groups of four: code, name, number and the folder/file tag.
			for(int i=0; i<vct_result.size(); i+=4)
			{
				if( !vct_result.get(i+3).toString().trim().equals("file") )
				{
					strNone="none";
					strImage="brhhavchdclo";

					out.println("<tr>");
					out.println("<td align='center'");
					// The cnt, img, aux and item ids end with the code, so the elements that
					// turnit receives are only distinct when codes are unique.
					out.println(new StringBuilder("onMouseUp=turnit(cnt").append(vct_result.get(i).toString().trim()).append(",img").append(vct_result.get(i).toString().trim()).append(",aux").append(vct_result.get(i).toString().trim()).append(");><img id=img").append(vct_result.get(i).toString().trim()).append(" ").toString());
					out.println(new StringBuilder("src='../image/").append(strImage).append(".gif' width='16' height='16'></td>").toString());
					out.println("<td nowrap><img ");
					out.println(new StringBuilder("onDblClick=turnit(cnt").append(vct_result.get(i).toString().trim()).append(",img").append(vct_result.get(i).toString().trim()).append(",aux").append(vct_result.get(i).toString().trim()).append(") id=item").append(vct_result.get(i).toString().trim()).append(" src='../image/fldclo.gif' width='16' height='16'><a href=javascript:set('").append(vct_result1.get(i)).append("','").append(vct_result1.get(i+1)).append("','").append(vct_result1.get(i+2)).append("')> ").toString());
					out.println(vct_result.get(i+1)+"</a></td>");
                    out.println("</tr>");
                    out.println("          <tr> ");
                    out.println(new StringBuilder("            <td align='center' id=aux").append(vct_result.get(i).toString().trim()).append(" style='DISPLAY:").append(strNone).append("'>&nbsp;</td>").toString());
                    out.println(new StringBuilder("            <td id='cnt").append(vct_result.get(i).toString().trim()).append("' style='DISPLAY:").append(strNone).append("'> ").toString());
                    out.println("              <table width='100%' border='0' cellspacing='0' cellpadding='0' class='enttbl'>");
                    //本次循环需要递归的结果集，递归该树的下一级
                    Vector vct_sourceNew=new Vector();
                    // Finds the folder's own triple by equals on the untrimmed object. It then
                    // copies the following triples until one has the same trimmed length. That
                    // slice, which can span several deeper levels, becomes the recursive input.
                    for(int j=0; ;j+=3){
                    	if(vct_source.get(j).equals(vct_result.get(i))){
                    		for(int k=j+3; (k<vct_source.size())&&(!(vct_source.get(k).toString().trim().length() == vct_result.get(i).toString().trim().length()) ) ;k+=3){
                    			vct_sourceNew.add(vct_source.get(k));
                    			vct_sourceNew.add(vct_source.get(k+1));
                    			vct_sourceNew.add(vct_source.get(k+2));
                    		}
                    		break;
                    	}
                    }
                    //递归调用
                    showing(request,out,vct_sourceNew);

                    out.println("              </table>");
                    out.println("            </td>");
                    out.println("          </tr>");
				}
				else
				{
					// Leaves print a single row with no nested table and no toggle handlers.
					out.println("<tr>");
					out.println("<td align='center'>");
					out.println(new StringBuilder("<img id=img").append(vct_result.get(i).toString().trim()).toString());
					out.println(" src='../image/brh_nochdlst.gif' width='16' height='16'></td>");
                    out.println(new StringBuilder("<td nowrap><img src='../image/fldclo.gif' width='16' height='16'><a href=javascript:set('").append(vct_result1.get(i)).append("','").append(vct_result1.get(i + 1)).append("','").append(vct_result1.get(i + 2)).append("')> ").toString());
					out.println(vct_result.get(i+1)+"</a>");
					out.println("</td></tr>");
				}
			}
		}
		catch (Exception e)
		{
			log.writeLog("ERROR","", "", "pubtre", "showing()",e.getMessage());
			e.printStackTrace();
		}
	}

}
