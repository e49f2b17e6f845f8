/*
 * Renders an editable tree as nested HTML table rows into a JSP writer. The source vector
 * alternates code and display value, and the trimmed length of the first code defines the current
 * level. Each entry at that level becomes a row, and the pairs after it up to the next same-length
 * code are rendered recursively inside a collapsible row. prefix chooses which branches start
 * open, and values are escaped for HTML and inline script.
 */
package common;

import common.log.Logger;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

public class tree {
	/**
	 * String.valueOf turns null into the text null; the five replaced characters cover element
	 * content and both quote styles used in attributes.
	 */
	private static String escapeHtml(Object o) {
		String s = String.valueOf(o);
		StringBuilder sb = new StringBuilder(s.length());
		for (int n = 0; n < s.length(); n++) {
			char c = s.charAt(n);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes for a quoted script string first, then for HTML, because the browser decodes the
	 * attribute before running the script. For example, O'Neil becomes O\'Neil and then
	 * O\&#39;Neil, which decodes back to O\'Neil.
	 */
	private static String escapeJsAttr(Object o) {
		String s = String.valueOf(o);
		StringBuilder sb = new StringBuilder(s.length());
		for (int n = 0; n < s.length(); n++) {
			char c = s.charAt(n);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return escapeHtml(sb.toString());
	}
	static public void showing(HttpServletRequest request, JspWriter out, 
			   		   Vector vct_source, String prefix)
	{
		Logger log = new Logger();
		try {	
			String strNone = "",strImage = "";
			// An empty vector fails here and ends in the catch block with nothing written.
			String ls = vct_source.get(0).toString().trim();
			int len = ls.length();
			
			// entries of the top level: id, value, and "ford" (has children) or "file" (leaf)
			Vector vct_result = new Vector();
			// Pairs are read two at a time; a code is marked ford when the next code has a
			// different length, meaning it has children. For codes 01, 0101, 02 the level length
			// is 2, so 01 is ford, 0101 is skipped and 02 is file.
			for(int i=0;i < vct_source.size(); i+=2) {
				if(vct_source.get(i).toString().trim().length() == len){
					vct_result.add(vct_source.get(i));
					vct_result.add(vct_source.get(i+1));
					if(i+2 < vct_source.size() && vct_source.get(i+2).toString().trim().length() != len) {
						vct_result.add("ford");
					}
					else{
						vct_result.add("file");
					}
				}
			}

			for(int i = 0; i < vct_result.size(); i+=3) {
				if(!vct_result.get(i+2).toString().trim().equals("file")) {
					strNone = "none";
					strImage = "brhhavchdclo";
					// Opens the branch if its code equals prefix cut back in 4-character steps:
					// prefix 01020304 is compared as 01020304 and then as 0102.
					for(int k = 0; k < prefix.length(); k+=4){
						if(vct_result.get(i).toString().trim().equals(prefix.substring(0,prefix.length()-k))){
							strNone = "";
							strImage = "brhhavchdopnlst";
							break;
						}
					}
					out.println("<tr>");
					out.println("<td align='center'");
					// The cnt, img and aux ids built from the code link this toggle to the content
					// and spacer cells written below.
					out.println("onMouseUp=turnit(cnt"+ vct_result.get(i).toString().trim() 
							     + ",img"+ vct_result.get(i).toString().trim() 
							     + ",aux"+ vct_result.get(i).toString().trim() 
								 +");><img id=img" + vct_result.get(i).toString().trim() + " ");
					out.println("src='../image/"+ strImage+ ".gif' width='16' height='16'></td>");
					out.println("<td><img ");
					out.println("onDblClick=turnit(cnt"+ vct_result.get(i).toString().trim() 
							     + ",img"+ vct_result.get(i).toString().trim() 
							     + ",aux"+ vct_result.get(i).toString().trim() 
							     + ") id=item"+vct_result.get(i).toString().trim()
							     + " src='../image/fldclo.gif' width='16' height='16'>"
				    			 + "<input type='text' name='A"+ vct_result.get(i).toString().trim() 
				    			 +"' value='");
					out.println(escapeHtml(vct_result.get(i+1))+ "' class='entlfttex' onFocus=\"show(this,'"
							    + escapeJsAttr(vct_result.get(i))+ "','"
				    			+ escapeJsAttr(vct_result.get(i+1)) +"')\" OnBlur=\"change(this)\" ></td>");
					out.println("</tr>");
	//--------------------展開---------------------------------
					out.println("          <tr> ");
					out.println("            <td align='center' id=aux"+vct_result.get(i).toString().trim()
			         		   +" style='DISPLAY:"+strNone+"'>&nbsp;</td>");
					out.println("            <td id='cnt"+vct_result.get(i).toString().trim()
			         		   +"' style='DISPLAY:"+strNone+"'> ");
					out.println("              <table width='100%' border='0' cellspacing='0' cellpadding='0' class='enttbl'>");
					
					Vector vct_sourceNew = new Vector();
					int j = 0;
					// Finds the node's own pair by object equality, then copies the following
					// pairs up to the next code of the same length. For 01 in 01, 0101, 0102, 02
					// the children are 0101 and 0102.
					while(!vct_source.get(j).equals(vct_result.get(i))){
						j += 2;
					}
					for(int k = j+2; k < vct_source.size(); k+=2){
						if(vct_source.get(k).toString().trim().length() 
							== vct_result.get(i).toString().trim().length()){
							break;
						}
						vct_sourceNew.add(vct_source.get(k));
						vct_sourceNew.add(vct_source.get(k+1));
					}
					showing(request ,out, vct_sourceNew, prefix);
					out.println("              </table>");
					out.println("            </td>"); 
					out.println("          </tr>"); 
	//--------------------展開結束---------------------------------
				}
				else{
			        // Leaves get no toggle handler and no nested row.
			        out.println("<tr>");
				    out.println("<td align='center'>");
				    out.println("<img id=img".concat(vct_result.get(i).toString().trim()));
				    out.println(" src='../image/brhhavchdclo.gif' width='16' height='16'></td>");	  
				    out.println("<td><img src='../image/fldclo.gif' width='16' height='16'>"
				    			 + "<input type='text' name='A"+ vct_result.get(i).toString().trim() 
				    			 +"' value='");
				    out.println(escapeHtml(vct_result.get(i+1))+ "' class='entlfttex' onFocus=\"show(this,'"
						    	 + escapeJsAttr(vct_result.get(i))+ "','"
			    				 + escapeJsAttr(vct_result.get(i+1)) +"')\" OnBlur=\"change(this)\" ></td>");
				    out.println("</tr>");
				}	    		    	
			}
		}
		catch(Exception e) {
			log.writeLog(Logger.ERROR,"","","common.tree","showing",e.getMessage());
			e.printStackTrace();
		}			
		
	}
}
