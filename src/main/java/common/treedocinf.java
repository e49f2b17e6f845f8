/*
 * Renders hierarchical code trees for JSP pages. A node's depth is its code length in steps of
 * four characters, and a child's code extends its parent's. The table renderers take a flat list
 * of records, which are code and name pairs or, in showingPub, triples. They take the entries at
 * the first entry's length as siblings, tag each as a branch or a leaf by looking at the entry
 * after it, write two table rows per branch and recurse on that branch's slice of the list. The
 * script renderers emit JavaScript that builds a SofeeTree on the client, deriving each parent
 * code by dropping the last four characters, and the last two methods write indented div lists of
 * departments with the staff carried in each record.
 */
package common;

import common.utils.Utils;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * Every method is static, keeps no state and writes straight to the given JspWriter, so output
 * written before an exception stays on the page.
 */
public class treedocinf {
	/**
	 * Draws one level of the tree from alternating code and name entries, with every branch at
	 * this level shown expanded. Deeper levels go through the four-argument showing, which expands
	 * only the ancestors of strCode. Any exception, including one from an empty or odd-length
	 * list, is swallowed, so the page gets only the rows written before it.
	 */
	public static void showingExpend(HttpServletRequest request,JspWriter out,Vector vct_source,String strCode){
	
			String strNone="";
			String strImage="";

			try{
			//取当前组	
			String string = vct_source.get(0).toString().trim();
			int len = string.length();
			//取同级结点
			Vector vct_result = new Vector();
			// Builds code, name and marker triples. Example: [0001,A, 00010001,B, 0002,C] gives
			// len 4 and the triples [0001,A,ford] and [0002,C,file], because 0001 is followed by a
			// longer code and 0002 is last.
			for(int i=0;i<vct_source.size();i=i+2)
				if(vct_source.get(i).toString().trim().length()==len){
					vct_result.add(vct_source.get(i));
					vct_result.add(vct_source.get(i+1));
					// Only the very next entry is checked, so a node is marked as a branch only
					// when the entry right after it has a different code length; an entry at the
					// end of the list is always a leaf.
					if(i+2<vct_source.size()&&vct_source.get(i+2).toString().trim().length()!=len){
					    vct_result.add("ford");
					}else{
						vct_result.add("file");
					}
				}


			// Steps through the triples; the marker is compared only against file, so any other
			// marker draws a branch.
			for(int i=0;i<vct_result.size();i=i+3) 
				if(!vct_result.get(i+2).toString().trim().equals("file")){
					// Both these defaults and the match below set the same display and image, so
					// every branch at this level is drawn expanded whatever strCode holds.
					strNone = "";
					strImage = "brhhavchdopnlst";
					for(int k=0;k<strCode.length();k=k+4){
						if(vct_result.get(i).toString().trim().equals(strCode.substring(0,strCode.length()-k))){
							strNone = "";
							strImage = "brhhavchdopnlst";
							break;
						}
					}
				out.println("<tr>");
				out.println("<td width='16'");
				// The toggle cell passes this code's cnt, img, aux, item and A elements to the
				// client turnit function, so these ids must be unique per code and match the ids
				// written in the rows below.
				out.println("onMouseUp=turnit(cnt"+vct_result.get(i).toString().trim()+",img"+vct_result.get(i).toString().trim()
				   +",aux"+vct_result.get(i).toString().trim()+",item"+vct_result.get(i).toString().trim()+",A"
				   +vct_result.get(i).toString().trim()+");><img id=img"+vct_result.get(i).toString().trim()+" ");
				out.println("src='../image/"+strImage+".gif' width='16'></td>");

				out.println("<td><img ");
				out.println("onDblClick=turnit(cnt"+vct_result.get(i).toString().trim()+",img"+vct_result.get(i).toString().trim()
						+",aux"+vct_result.get(i).toString().trim()+",item"+vct_result.get(i).toString().trim()+",A"
						+vct_result.get(i).toString().trim()+") id=item"+vct_result.get(i).toString().trim()
						+" src='../image/fldclo.gif' width='16'><input type='text' name='A"+vct_result.get(i).toString().trim()+"' value='");
				// The text input is named A plus the code and holds the node name; clicking it
				// passes the raw code and name to the client show function, and leaving it calls
				// change.
				out.println(vct_result.get(i+1)+"' class='MyinputBG' onclick=\"show(this, '"+vct_result.get(i)+"','"+vct_result.get(i+1)+"',item"+vct_result.get(i).toString().trim()+")\" OnBlur=\"change(this)\" ></td>");

				out.println("</tr>");
				
				//循环建立子树
				
				out.println("<tr> ");
				// The second row holds the child table; its aux and cnt cells take the display
				// value chosen above, and these are the elements turnit receives.
				out.println("<td width='16' id=aux"+vct_result.get(i).toString().trim()+" style='DISPLAY:"+strNone+"'>&nbsp;</td>");
				out.println("<td id='cnt"+vct_result.get(i).toString().trim()+"' style='DISPLAY:"+strNone+"'> ");
				out.println("<table width='100%' cellspacing='0' cellpadding='0' class='enttbl'>");	
				//取子结点
				Vector vct_sourceNew = new Vector();
				int j = 0;
				// Finds the branch's position in the source by equals on the same object. With
				// duplicate codes the search stops at the first one, so every duplicate gets that
				// entry's children.
				for(;!vct_source.get(j).equals(vct_result.get(i));j=j+2);
				// Copies the pairs after the branch until the next code of the branch's own
				// length. In the example above the slice for 0001 is [00010001,B] and stops at
				// 0002; deeper descendants pass too, since only the sibling length ends the slice.
				for(int k=j+2;k<vct_source.size();k=k+2)
					if(!(vct_source.get(k).toString().trim().length()==vct_result.get(i).toString().trim().length()))
					{
						vct_sourceNew.add(vct_source.get(k));
						vct_sourceNew.add(vct_source.get(k+1));
					}else	break;
				// Children are drawn by the generic showing, so from the next level down branches
				// start collapsed unless they are ancestors of strCode.
				showing(request,out,vct_sourceNew,strCode);

				//循环建立子树结束
				out.println("</table>");
				out.println("</td>");
				out.println("</tr>");
			}else {
				out.println("<tr>"); 
				// A leaf gets a fixed marker image instead of the toggle cell, and no child row.
				out.println("<td width='16'><img src='../image/menusanjian.gif'>");
				out.println("</td>");

				out.println("<td><img id=item"+vct_result.get(i).toString().trim()
						+" src='../image/fldclo.gif' width='16'><input type='text' name='A"+vct_result.get(i).toString().trim()+"' value='");
				out.println(vct_result.get(i+1)+"' class='MyinputBG' onclick=\"show(this,'"+vct_result.get(i)+"','"+vct_result.get(i+1)+"',item"+vct_result.get(i).toString().trim()+")\" OnBlur=\"change(this)\" ></td>");

				out.println("</tr>"); 
			}
		}catch(Exception e) {}	
	}

	/**
	 * Same layout as showingExpend, but branches start hidden and only those whose code is strCode
	 * or a four-character prefix of it are shown, which opens the path to the selected node. The
	 * sibling scan runs before the try block and the catch takes only IOException, so an empty or
	 * odd-length list throws an index exception up to the caller.
	 */
	public static void showing(HttpServletRequest request,JspWriter out,Vector<String> vct_source,String strCode){

		
			//取当前组	
			int len = vct_source.get(0).trim().length();
			//取同级结点
			Vector<String> vct_result = new Vector<String>();
			for(int i=0,j=vct_source.size();i<j;i=i+2)
				if(vct_source.get(i).trim().length()==len){
					vct_result.add(vct_source.get(i));
					vct_result.add(vct_source.get(i+1));
					if(i+2<j&&vct_source.get(i+2).trim().length()!=len){
					    vct_result.add("ford");
					}
					else{
						vct_result.add("file");
					}
				}
			// Only the writes inside this block can fail with IOException, which is swallowed;
			// rows written before it stay on the page.
			try{
				
				for(int i=0,i1 = vct_result.size();i<i1;i=i+3) 
					if(!vct_result.get(i+2).trim().equals("file")){
						// Defaults for a collapsed branch; a matching prefix below replaces both.
						String strNone = "none";
						String strImage = "brhhavchdclo";
						// Tries strCode, then strCode cut back by 4, 8 and more characters. For
						// strCode 000100020003 it tests 000100020003, 00010002 and 0001, so each
						// of those nodes is shown with its children visible. An empty strCode
						// skips the loop and leaves every branch collapsed.
						for(int k=0,l = strCode.length();k<l;k=k+4){
							if(vct_result.get(i).trim().equals(strCode.substring(0,strCode.length()-k))){
								strNone = "";
								strImage = "brhhavchdopnlst";
								break;
							}
						}
					out.println("<tr>");
					out.println("<td width='16'");
					out.println("onMouseUp=turnit(cnt"+vct_result.get(i).trim()+",img"+vct_result.get(i).trim()
					   +",aux"+vct_result.get(i).trim()+",item"+vct_result.get(i).trim()+",A"
					   +vct_result.get(i).trim()+");><img id=img"+vct_result.get(i).trim()+" ");
					out.println("src='../image/"+strImage+".gif' width='16'></td>");

					out.println("<td><img ");
					out.println("onDblClick=turnit(cnt"+vct_result.get(i).trim()+",img"+vct_result.get(i).trim()
							+",aux"+vct_result.get(i).trim()+",item"+vct_result.get(i).trim()+",A"
							+vct_result.get(i).trim()+") id=item"+vct_result.get(i).trim()
							+" src='../image/fldclo.gif' width='16'><input type='text' name='A"+vct_result.get(i).trim()+"' value='");
					out.println(vct_result.get(i+1)+"' class='MyinputBG' onclick=\"show(this, '"+vct_result.get(i)+"','"+vct_result.get(i+1)+"',item"+vct_result.get(i).trim()+")\" OnBlur=\"change(this)\" ></td>");

					out.println("</tr>");	
					
					//循环建立子树	
					out.println("<tr>"); 
					out.println("<td width='16' id=aux"+vct_result.get(i).trim()+" style='DISPLAY:"+strNone+"'>&nbsp;</td>");
					out.println("<td id='cnt"+vct_result.get(i).trim()+"' style='DISPLAY:"+strNone+"'> ");
					out.println("<table width='100%' cellspacing='0' cellpadding='0' class='enttbl'>");	
					//取子结点
					Vector vct_sourceNew = new Vector();
					int j1 = 0;
					// Locates the branch among the source pairs. The loop has no bound of its own
					// and ends because the code came from this same list.
					for(;!vct_source.get(j1).equals(vct_result.get(i));j1=j1+2);
					int k1 = vct_source.size();
					for(int k=j1+2;k<k1;k=k+2)
						if(!(vct_source.get(k).trim().length()==vct_result.get(i).trim().length()))
						{
							vct_sourceNew.add(vct_source.get(k));
							vct_sourceNew.add(vct_source.get(k+1));
						}else	break;
					// The request argument is not read in this method, so the recursive call
					// passes null.
					showing(null,out,vct_sourceNew,strCode);

					//循环建立子树结束
					out.println("</table>");
					out.println("</td>");
					out.println("</tr>");
				}else {
					out.println("<tr>"); 
					out.println("<td width='16'><img src='../image/menusanjian.gif'>");
					out.println("</td>");

					out.println("<td><img id=item"+vct_result.get(i).trim()
							+" src='../image/fldclo.gif' width='16'><input type='text' name='A"+vct_result.get(i).trim()+"' value='");
					out.println(vct_result.get(i+1)+"' class='MyinputBG' onclick=\"show(this,'"+vct_result.get(i)+"','"+vct_result.get(i+1)+"',item"+vct_result.get(i).trim()+")\" OnBlur=\"change(this)\" ></td>");

					out.println("</tr>"); 
				}
			}catch(IOException e) {}	
	}

	/**
	 * Follows the same flow as the generic showing, drawing nodes with the fldcloOA image and
	 * swallowing any exception. Its branches' children go through the generic showing, so only
	 * this top level uses fldcloOA.
	 */
	public static void showingOA(HttpServletRequest request,JspWriter out,Vector vct_source,String strCode){
		String strNone="";
		String strImage="";

		try{
			//取当前组	
			String string = vct_source.get(0).toString().trim();
			int len = string.length();
			//取同级结点
			Vector vct_result = new Vector();
			for(int i=0;i<vct_source.size();i=i+2)
				if(vct_source.get(i).toString().trim().length()==len){
					vct_result.add(vct_source.get(i));
					vct_result.add(vct_source.get(i+1));
					if(i+2<vct_source.size()&&vct_source.get(i+2).toString().trim().length()!=len){
					    vct_result.add("ford");
					}else{
						vct_result.add("file");
					}
				}


			for(int i=0;i<vct_result.size();i=i+3) 
				if(!vct_result.get(i+2).toString().trim().equals("file")){
					strNone = "none";
					strImage = "brhhavchdclo";
					for(int k=0;k<strCode.length();k=k+4){
						if(vct_result.get(i).toString().trim().equals(strCode.substring(0,strCode.length()-k))){
							strNone = "";
							strImage = "brhhavchdopnlst";
							break;
						}
					}
				out.println("<tr>");
				out.println("<td width='16'");
				out.println("onMouseUp=turnit(cnt"+vct_result.get(i).toString().trim()+",img"+vct_result.get(i).toString().trim()
				   +",aux"+vct_result.get(i).toString().trim()+",item"+vct_result.get(i).toString().trim()+",A"
				   +vct_result.get(i).toString().trim()+");><img id=img"+vct_result.get(i).toString().trim()+" ");
				out.println("src='../image/"+strImage+".gif' width='16'></td>");

				out.println("<td><img ");
				out.println("onDblClick=turnit(cnt"+vct_result.get(i).toString().trim()+",img"+vct_result.get(i).toString().trim()
						+",aux"+vct_result.get(i).toString().trim()+",item"+vct_result.get(i).toString().trim()+",A"
						+vct_result.get(i).toString().trim()+") id=item"+vct_result.get(i).toString().trim()
						+" src='../image/fldcloOA.gif' width='16'><input type='text' name='A"+vct_result.get(i).toString().trim()+"' value='");
				out.println(vct_result.get(i+1)+"' class='MyinputBG' onclick=\"show(this, '"+vct_result.get(i)+"','"+vct_result.get(i+1)+"',item"+vct_result.get(i).toString().trim()+")\" OnBlur=\"change(this)\" ></td>");

				out.println("</tr>");
				
				//循环建立子树
				
				out.println("<tr> ");
				out.println("<td width='16' id=aux"+vct_result.get(i).toString().trim()+" style='DISPLAY:"+strNone+"'>&nbsp;</td>");
				out.println("<td id='cnt"+vct_result.get(i).toString().trim()+"' style='DISPLAY:"+strNone+"'> ");
				out.println("<table width='100%' cellspacing='0' cellpadding='0' class='enttbl'>");	
				//取子结点
				Vector vct_sourceNew = new Vector();
				int j = 0;
				for(;!vct_source.get(j).equals(vct_result.get(i));j=j+2);
				for(int k=j+2;k<vct_source.size();k=k+2)
					if(!(vct_source.get(k).toString().trim().length()==vct_result.get(i).toString().trim().length()))
					{
						vct_sourceNew.add(vct_source.get(k));
						vct_sourceNew.add(vct_source.get(k+1));
					}else	break;
				showing(request,out,vct_sourceNew,strCode);

				//循环建立子树结束
				out.println("</table>");
				out.println("</td>");
				out.println("</tr>");
			}else {
				out.println("<tr>"); 
				out.println("<td width='16'><img src='../image/menusanjian.gif'>");
				out.println("</td>");

				out.println("<td><img id=item"+vct_result.get(i).toString().trim()
						+" src='../image/fldcloOA.gif' width='16'><input type='text' name='A"+vct_result.get(i).toString().trim()+"' value='");
				out.println(vct_result.get(i+1)+"' class='MyinputBG' onclick=\"show(this,'"+vct_result.get(i)+"','"+vct_result.get(i+1)+"',item"+vct_result.get(i).toString().trim()+")\" OnBlur=\"change(this)\" ></td>");

				out.println("</tr>"); 
			}
		}catch(Exception e) {}	
	}

	/**
	 * Variant that takes the CSS class of each text input as inClass and recurses into itself, so
	 * the class carries to every level. Unlike the other table renderers, the last leaf among its
	 * siblings gets the brh_nochdlst image.
	 */
	public static void showing(HttpServletRequest request,JspWriter out,Vector vct_source,String strCode,String inClass){
	
		String strNone="";
		String strImage="";

		try{
			//取当前组	
			String string = vct_source.get(0).toString().trim();
			int len = string.length();
			//取同级结点
			Vector vct_result = new Vector();
			for(int i=0;i<vct_source.size();i=i+2)
				if(vct_source.get(i).toString().trim().length()==len){
					vct_result.add(vct_source.get(i));
					vct_result.add(vct_source.get(i+1));
					if(i+2<vct_source.size()&&vct_source.get(i+2).toString().trim().length()!=len){
					    vct_result.add("ford");
					}else{
						vct_result.add("file");
					}
				}


			for(int i=0;i<vct_result.size();i=i+3) 
				if(!vct_result.get(i+2).toString().trim().equals("file")){
					strNone = "none";
					strImage = "brhhavchdclo";
					for(int k=0;k<strCode.length();k=k+4){
						if(vct_result.get(i).toString().trim().equals(strCode.substring(0,strCode.length()-k))){
							strNone = "";
							strImage = "brhhavchdopnlst";
							break;
						}
					}
				out.println("<tr>");
				out.println("<td width='16'");
				out.println("onMouseUp=turnit(cnt"+vct_result.get(i).toString().trim()+",img"+vct_result.get(i).toString().trim()
				   +",aux"+vct_result.get(i).toString().trim()+",item"+vct_result.get(i).toString().trim()+",A"
				   +vct_result.get(i).toString().trim()+");><img id=img"+vct_result.get(i).toString().trim()+" ");
				out.println("src='../image/"+strImage+".gif' width='16'></td>");

				out.println("<td><img ");
				out.println("onDblClick=turnit(cnt"+vct_result.get(i).toString().trim()+",img"+vct_result.get(i).toString().trim()
						+",aux"+vct_result.get(i).toString().trim()+",item"+vct_result.get(i).toString().trim()+",A"
						+vct_result.get(i).toString().trim()+") id=item"+vct_result.get(i).toString().trim()
						+" src='../image/fldclo.gif' width='16'><input type='text' name='A"+vct_result.get(i).toString().trim()+"' value='");
				out.println(vct_result.get(i+1)+"' class='"+inClass+"' onclick=\"show(this, '"+vct_result.get(i)+"','"+vct_result.get(i+1)+"',item"+vct_result.get(i).toString().trim()+")\" OnBlur=\"change(this)\" ></td>");

				out.println("</tr>");
				
				//循环建立子树
				
				out.println("<tr> ");
				out.println("<td width='16' id=aux"+vct_result.get(i).toString().trim()+" style='DISPLAY:"+strNone+"'>&nbsp;</td>");
				out.println("<td id='cnt"+vct_result.get(i).toString().trim()+"' style='DISPLAY:"+strNone+"'> ");
				out.println("<table width='100%' cellspacing='0' cellpadding='0' class='enttbl'>");	
				//取子结点
				Vector vct_sourceNew = new Vector();
				int j = 0;
				for(;!vct_source.get(j).equals(vct_result.get(i));j=j+2);
				for(int k=j+2;k<vct_source.size();k=k+2)
					if(!(vct_source.get(k).toString().trim().length()==vct_result.get(i).toString().trim().length()))
					{
						vct_sourceNew.add(vct_source.get(k));
						vct_sourceNew.add(vct_source.get(k+1));
					}else	break;
				showing(request,out,vct_sourceNew,strCode,inClass);

				//循环建立子树结束
				out.println("</table>");
				out.println("</td>");
				out.println("</tr>");
			}else {
				out.println("<tr>"); 
				// i+3 equals the result size only on the last sibling. With two siblings the
				// result has six entries, so the leaf at i=3 passes the test and one at i=0 does
				// not. A last sibling that is a branch takes the branch path and gets no such
				// image.
				if (i+3 == vct_result.size()) {
					out.println("<td width='16'><img src='../image/brh_nochdlst.gif'>");
				} else {
					out.println("<td width='16'><img src='../image/menusanjian.gif'>");
				}
				out.println("</td>");

				out.println("<td><img id=item"+vct_result.get(i).toString().trim()
						+" src='../image/fldclo.gif' width='16'><input type='text' name='A"+vct_result.get(i).toString().trim()+"' value='");
				out.println(vct_result.get(i+1)+"' class='"+inClass+"' onclick=\"show(this,'"+vct_result.get(i)+"','"+vct_result.get(i+1)+"',item"+vct_result.get(i).toString().trim()+")\" OnBlur=\"change(this)\" ></td>");

				out.println("</tr>"); 
			}
				
		}catch(Exception e) {}	
	}	

	/**
	 * Table renderer for records of code, name and a third value, which replaces the code as the
	 * first data argument of the client show call. Siblings carry four entries each with the
	 * marker last, and children are sliced and drawn by this same method, so every level uses the
	 * three-entry layout and inClass.
	 */
	public static void showingPub(HttpServletRequest request,JspWriter out,Vector vct_source,String strCode,String inClass){
		String strNone="";
		String strImage="";

		try{
			//取当前组	
			String string = vct_source.get(0).toString().trim();
			int len = string.length();
			//取同级结点
			Vector vct_result = new Vector();
			// Example: [0001,A,x, 00010001,B,y] gives len 4 and the sibling record
			// [0001,A,x,ford]. 00010001 is skipped here and drawn in the recursive call. The list
			// length must be a multiple of three, or the reads at i+1 and i+2 throw and end the
			// output.
			for(int i=0;i<vct_source.size();i=i+3)
				if(vct_source.get(i).toString().trim().length()==len){
					vct_result.add(vct_source.get(i));
					vct_result.add(vct_source.get(i+1));
					vct_result.add(vct_source.get(i+2));
					if(i+3<vct_source.size()&&vct_source.get(i+3).toString().trim().length()!=len){
					    vct_result.add("ford");
					}else{
						vct_result.add("file");
					}
				}



			for(int i=0;i<vct_result.size();i=i+4) 
				if(!vct_result.get(i+3).toString().trim().equals("file")){
					strNone = "none";
					strImage = "brhhavchdclo";
					for(int k=0;k<strCode.length();k=k+4){
						if(vct_result.get(i).toString().trim().equals(strCode.substring(0,strCode.length()-k))){
							strNone = "";
							strImage = "brhhavchdopnlst";
							break;
						}
					}
				out.println("<tr>");
				out.println("<td width='16'");
				out.println("onMouseUp=turnit(cnt"+vct_result.get(i).toString().trim()+",img"+vct_result.get(i).toString().trim()
				   +",aux"+vct_result.get(i).toString().trim()+",item"+vct_result.get(i).toString().trim()+",A"
				   +vct_result.get(i).toString().trim()+");><img id=img"+vct_result.get(i).toString().trim()+" ");
				out.println("src='../image/"+strImage+".gif' width='16'></td>");

				out.println("<td><img ");
				out.println("onDblClick=turnit(cnt"+vct_result.get(i).toString().trim()+",img"+vct_result.get(i).toString().trim()
						+",aux"+vct_result.get(i).toString().trim()+",item"+vct_result.get(i).toString().trim()+",A"
						+vct_result.get(i).toString().trim()+") id=item"+vct_result.get(i).toString().trim()
						+" src='../image/fldclo.gif' width='16'><input type='text' name='A"+vct_result.get(i).toString().trim()+"' value='");
				out.println(vct_result.get(i+1)+"' class='"+inClass+"' onclick=\"show(this, '"+vct_result.get(i+2)+"','"+vct_result.get(i+1)+"',item"+vct_result.get(i).toString().trim()+")\" OnBlur=\"change(this)\" ></td>");

				out.println("</tr>");
				
				//循环建立子树
				
				out.println("<tr> ");
				out.println("<td width='16' id=aux"+vct_result.get(i).toString().trim()+" style='DISPLAY:"+strNone+"'>&nbsp;</td>");
				out.println("<td id='cnt"+vct_result.get(i).toString().trim()+"' style='DISPLAY:"+strNone+"'> ");
				out.println("<table width='100%' cellspacing='0' cellpadding='0' class='enttbl'>");	
				//取子结点
				Vector vct_sourceNew = new Vector();
				int j = 0;
				// The search and the slice both step by three, so they stay aligned on record
				// starts.
				for(;!vct_source.get(j).equals(vct_result.get(i));j=j+3);
				for(int k=j+3;k<vct_source.size();k=k+3)
					if(!(vct_source.get(k).toString().trim().length()==vct_result.get(i).toString().trim().length()))
					{
						vct_sourceNew.add(vct_source.get(k));
						vct_sourceNew.add(vct_source.get(k+1));
						vct_sourceNew.add(vct_source.get(k+2));
					}else	break;
				showingPub(request,out,vct_sourceNew,strCode,inClass);

				//循环建立子树结束
				out.println("</table>");
				out.println("</td>");
				out.println("</tr>");
			}else {
				out.println("<tr>"); 
				// Last-sibling test for four-entry records, matching the one in the inClass
				// showing.
				if (i+4 == vct_result.size()) {
					out.println("<td width='16'><img src='../image/brh_nochdlst.gif'>");
				} else {
					out.println("<td width='16'><img src='../image/menusanjian.gif'>");
				}
				out.println("</td>");

				out.println("<td><img id=item"+vct_result.get(i).toString().trim()
						+" src='../image/fldclo.gif' width='16'><input type='text' name='A"+vct_result.get(i).toString().trim()+"' value='");
				out.println(vct_result.get(i+1)+"' class='"+inClass+"' onclick=\"show(this,'"+vct_result.get(i+2)+"','"+vct_result.get(i+1)+"',item"+vct_result.get(i).toString().trim()+")\" OnBlur=\"change(this)\" ></td>");

				out.println("</tr>"); 
			}
		}catch(Exception e) {}	
	}


	
    /**
     * Emits a script that loads SofeeTree.js and builds the tree on the client from code and name
     * pairs. Each item's parent code is its code minus the last four characters, and items whose
     * code is four characters or shorter go straight under the tree. A null list writes nothing;
     * other errors are printed to the console and the method returns.
     */
    public static void showing(JspWriter out,Vector vct_source,String strCode)
    {
			try
            {
				if(vct_source==null)
					return;
            	
            	Vector vct_result = new Vector();
            	for(int i=0;i<vct_source.size();i=i+2)
            	{
            		vct_result.add(vct_source.get(i));
            		vct_result.add(vct_source.get(i+1));
            		// Example: 00010002 gets parent 0001, while 0001 gets the empty parent and so
            		// becomes a top-level item. An odd-length list fails on i+1 here, before any
            		// script is written.
            		if(vct_source.get(i).toString().trim().length()>4)
            		{
            			String tempstr=vct_source.get(i).toString().trim();
            			tempstr=tempstr.substring(0,tempstr.length()-4);
            			vct_result.add(tempstr);
            		}
            		else
            			vct_result.add("");
            	}
            	
            	out.println("<script language=\"javascript\" src=\"../js/SofeeTree.js\"></script>");
                out.println("<script language=\"javascript\">");
                // strCode becomes the first SofeeTree constructor argument; clicking the root
                // calls show with root.
                out.println("var tree = new SofeeTree('" +strCode+ "',null,null,'../image/root.gif','../image/root.gif');");
                out.println("tree.action=\"javascript:show('root');\";");
                for(int i=0;i<vct_result.size();i=i+3)
                {
                	String strnam=vct_result.get(i+1).toString().trim();
					// The name goes through Utils.specialChar before it is placed inside the
					// single-quoted SofeeTreeItem argument. Codes are written as they are and form
					// the a_ variable names, so they must be usable in a JavaScript identifier.
					strnam=Utils.specialChar(strnam);
					if(!(vct_result.get(i+2).toString().trim().equals("")))
					{
						
						out.println("var a_"+vct_result.get(i)+"=new SofeeTreeItem('"+strnam+"');");
					
						out.println("a_"+vct_result.get(i)+".action=\"javascript:show('"+vct_result.get(i)+"');\";");
						// findroot receives the parent code, and its returned string is evaluated
						// with .add(a_code) appended, so the item attaches to whatever object that
						// expression names when the line runs.
						out.println("var theRoot=findroot(\""+vct_result.get(i+2)+"\");");
						out.println("eval(theRoot+\".add(a_"+vct_result.get(i)+")\");");
					} 
					else
					{
						out.println("var a_"+vct_result.get(i)+"=new SofeeTreeItem('"+strnam+"');");
						out.println("a_"+vct_result.get(i)+".action=\"javascript:show('"+vct_result.get(i)+"');\";");
						// Items with an empty parent code are added to the tree itself.
						out.println("tree.add(a_"+vct_result.get(i)+");");
						
					}
                }
	
                // The tree is written into the page with document.write only after every item has
                // been added.
                out.println("document.write(tree);");
               
		    	out.println("</script>");
            }
            catch(Exception e){System.out.println("The \"treedocinf.showing(out,vct_source,str)\" thow error:"+e.getMessage());}	
    }
	/**
	 * Builds the same script tree as the three-argument showing, but from records of code, name
	 * and a third value. The parent is still derived from the code, while the third value is what
	 * each item's click passes to show.
	 */
	public static void showingarea(JspWriter out,Vector vct_source,String strCode){
		try
			{
				if(vct_source==null)
						return;
					
					Vector vct_result = new Vector();
					// Each record is widened to four entries by appending the derived parent code;
					// the list length must be a multiple of three.
					for(int i=0;i<vct_source.size();i=i+3)
					{
						vct_result.add(vct_source.get(i));
						vct_result.add(vct_source.get(i+1));
						vct_result.add(vct_source.get(i+2));
						if(vct_source.get(i).toString().trim().length()>4)
						{
							String tempstr=vct_source.get(i).toString().trim();
							tempstr=tempstr.substring(0,tempstr.length()-4);
							vct_result.add(tempstr);
						}
						else
							vct_result.add("");
					}
					
					out.println("<script language=\"javascript\" src=\"../js/SofeeTree.js\"></script>");
					out.println("<script language=\"javascript\">");
					out.println("var tree = new SofeeTree('" +strCode+ "',null,null,'../image/root.gif','../image/root.gif');");
					out.println("tree.action=\"javascript:show('root');\";");
					for(int i=0;i<vct_result.size();i=i+4)
					{
						String strnam=vct_result.get(i+1).toString().trim();
						strnam=Utils.specialChar(strnam);
						if(!(vct_result.get(i+3).toString().trim().equals("")))
						{
							
							out.println("var a_"+vct_result.get(i)+"=new SofeeTreeItem('"+strnam+"');");
						
							out.println("a_"+vct_result.get(i)+".action=\"javascript:show('"+vct_result.get(i+2)+"');\";");
							out.println("var theRoot=findroot(\""+vct_result.get(i+3)+"\");");
							out.println("eval(theRoot+\".add(a_"+vct_result.get(i)+")\");");
						} 
						else
						{
							out.println("var a_"+vct_result.get(i)+"=new SofeeTreeItem('"+strnam+"');");
							out.println("a_"+vct_result.get(i)+".action=\"javascript:show('"+vct_result.get(i+2)+"');\";");
							out.println("tree.add(a_"+vct_result.get(i)+");");
							
						}
					}

					out.println("document.write(tree);");

					
				   out.println("</script>");
				}
				catch(Exception e){System.out.println("The \"treedocinf.showingarea(out,vct_source,str)\" thow error:"+e.getMessage());}	
	}
/**
 * Script tree variant whose click handlers pass four arguments to show: the literal string this,
 * the third record value, the name and the code. The root item passes root for all three data
 * arguments.
 */
public static void showing4param(JspWriter out,Vector vct_source,String strCode){
		try
			{
				if(vct_source==null)
						return;
					
					Vector vct_result = new Vector();
					for(int i=0;i<vct_source.size();i=i+3)
					{
						vct_result.add(vct_source.get(i));
						vct_result.add(vct_source.get(i+1));
						vct_result.add(vct_source.get(i+2));
						if(vct_source.get(i).toString().trim().length()>4)
						{
							String tempstr=vct_source.get(i).toString().trim();
							tempstr=tempstr.substring(0,tempstr.length()-4);
							vct_result.add(tempstr);
						}
						else
							vct_result.add("");
					}
					
					out.println("<script language=\"javascript\" src=\"../js/SofeeTree.js\"></script>");
					out.println("<script language=\"javascript\">");
					out.println("var tree = new SofeeTree('" +strCode+ "',null,null,'../image/root.gif','../image/root.gif');");
					out.println("tree.action=\"javascript:show('this','root','root','root');\";");
					for(int i=0;i<vct_result.size();i=i+4)
					{
						String strmothernum=vct_result.get(i).toString().trim();
						String strnam=vct_result.get(i+1).toString().trim();
						strnam=Utils.specialChar(strnam);
						String strnum=vct_result.get(i+2).toString().trim();
						String strroot=vct_result.get(i+3).toString().trim();
						if(!strroot.equals(""))
						{
							out.println("var a_"+strmothernum+"=new SofeeTreeItem('"+strnam+"');");
						
							// The name in the action is the value already passed through
							// Utils.specialChar, and it sits inside single quotes within the
							// double-quoted action string.
							out.println("a_"+strmothernum+".action=\"javascript:show('this','"+strnum+"','"+strnam+"','"+strmothernum+"');\";");
							out.println("var theRoot=findroot(\""+strroot+"\");");
							out.println("eval(theRoot+\".add(a_"+vct_result.get(i)+")\");");
						} 
						else
						{
							out.println("var a_"+strmothernum+"=new SofeeTreeItem('"+strnam+"');");
							out.println("a_"+strmothernum+".action=\"javascript:show('this','"+strnum+"','"+strnam+"','"+strmothernum+"');\";");
							out.println("tree.add(a_"+strmothernum+");");
							
						}
					}

					out.println("document.write(tree);");

					
				   out.println("</script>");
				}
				catch(Exception e){System.out.println("The \"treedocinf.showing4param(out,vct_source,str)\" thow error:"+e.getMessage());}	
	}
	
	/**
	 * Writes an indented list of departments with their staff for a picker. Each source record is
	 * a code, a name and a Vector of alternating staff id and staff name. A leading entry selects
	 * all staff, and choosing any entry calls setStfVal and setStfNam, then selectChangedStf, then
	 * clicks the J_Close element.
	 */
	public static void showingAllInfo(JspWriter out,Vector vct_source,String strCode){
		try
		{
			if(vct_source==null)
					return;
				
			Vector vct_result = new Vector();
			for(int i=0;i<vct_source.size();i=i+3)
			{
				vct_result.add(vct_source.get(i));
				vct_result.add(vct_source.get(i+1));
				// Records are rebuilt as code, name, parent code and staff vector, so the staff
				// vector moves to the fourth slot read below.
				if(vct_source.get(i).toString().trim().length()>4)
				{
					String tempstr=vct_source.get(i).toString().trim();
					tempstr=tempstr.substring(0,tempstr.length()-4);
					vct_result.add(tempstr);
				}
				else
					vct_result.add("");
				vct_result.add(vct_source.get(i+2));
			}
				
			// The fixed first entry passes all as the staff value.
			out.println("<div><img src='../image/fldclo.gif' align='absmiddle' /><a href=\"javascript:void setStfVal('all');void setStfNam('所有业务员');selectChangedStf();document.getElementById('J_Close').click();\">所有业务员</a>");
			
			for(int i=0;i<vct_result.size();i=i+4)
			{
				String strnum=vct_result.get(i).toString().trim();
				String strnam=Utils.specialChar(vct_result.get(i+1).toString().trim());
				String strroot=vct_result.get(i+2).toString().trim();
				StringBuilder emptStr=new StringBuilder();
				// One indent group per four-character level: a code of length 4 runs the loop once
				// (k=0), and length 8 runs it twice (k=0, 4), so nesting shows as three spaces per
				// level.
				for(int k=0;k<strnum.length()-1;k=k+4){
					emptStr.append("&nbsp;&nbsp;&nbsp;");
				}
				out.println("<div>"+emptStr+"<img src='../image/fldclo.gif' align='absmiddle' /><a href=\"javascript:void(0)\" >"+strnam+"</a>");
				// Only departments with a parent close their outer div after their staff. A
				// top-level department's div is left open, so the rows that follow are written
				// inside it.
				if(!strroot.equals(""))
				{
					// The cast needs the third source entry to be a Vector; anything else throws
					// ClassCastException, which is printed while the rows already written stay on
					// the page.
					Vector vctStf = (Vector)vct_result.get(i+3);
					for(int k=vctStf.size(),j=0;j<k;j=j+2)
					{
						// Staff entries are read as id and name pairs; the name is passed through
						// Utils.specialChar for the setStfNam argument but written as it is for
						// the link text.
						out.println("<div>"+emptStr+"&nbsp;&nbsp;<img src='../image/person.gif' align='absmiddle' /><a href=\"javascript:setStfVal('"+vctStf.get(j)+"');void setStfNam('"+Utils.specialChar(vctStf.get(j+1).toString())+"');selectChangedStf();document.getElementById('J_Close').click();\" >"+vctStf.get(j+1)+"");
						out.println("</a></div>");
					}
					out.println("</div>");
				}
				else
				{
					Vector vctStf = (Vector)vct_result.get(i+3);
					for(int k=vctStf.size(),j=0;j<k;j=j+2)
					{
						out.println("<div>"+emptStr+"&nbsp;&nbsp;<img src='../image/person.gif'  align='absmiddle'  /><a href=\"javascript:setStfVal('"+vctStf.get(j)+"');void setStfNam('"+Utils.specialChar(vctStf.get(j+1).toString())+"');selectChangedStf();document.getElementById('J_Close').click();\" >"+vctStf.get(j+1)+"");
						out.println("</a></div>");
					}
				}
			}

			
		
			}
			catch(Exception e){System.out.println("The \"treedocinf.showing4param(out,vct_source,str)\" thow error:"+e.getMessage());}	
	}
	/**
	 * Gives the same department and staff listing as showingAllInfo without the select-all entry,
	 * with wider indentation and department names as plain text. Clicking a staff member calls
	 * byinsideeml with the staff id and name.
	 */
	public static void showingAllInfoInner(JspWriter out,Vector vct_source,String strCode){
		try
		{
			if(vct_source==null)
					return;
				
			Vector vct_result = new Vector();
			for(int i=0;i<vct_source.size();i=i+3)
			{
				vct_result.add(vct_source.get(i));
				vct_result.add(vct_source.get(i+1));
				if(vct_source.get(i).toString().trim().length()>4)
				{
					String tempstr=vct_source.get(i).toString().trim();
					tempstr=tempstr.substring(0,tempstr.length()-4);
					vct_result.add(tempstr);
				}
				else
					vct_result.add("");
				vct_result.add(vct_source.get(i+2));
			}
			
			for(int i=0;i<vct_result.size();i=i+4)
			{
				String strnum=vct_result.get(i).toString().trim();
				String strnam=Utils.specialChar(vct_result.get(i+1).toString().trim());
				String strroot=vct_result.get(i+2).toString().trim();
				StringBuilder emptStr=new StringBuilder();
				// Five spaces per four-character level, so a code of length 8 gets ten.
				for(int k=0;k<strnum.length()-1;k=k+4){
					emptStr.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				}
				out.println("<div>"+emptStr+"<img src='../image/fldclo.gif' align='absmiddle' />"+strnam);
				if(!strroot.equals(""))
				{
					Vector vctStf = (Vector)vct_result.get(i+3);
					for(int k=vctStf.size(),j=0;j<k;j=j+2)
					{
						// The staff id and name are written as they are into the byinsideeml call
						// and the link text.
						out.println("<div>"+emptStr+"&nbsp;&nbsp;&nbsp;&nbsp;<img src='../image/person.gif' align='absmiddle' /><a href=\"javascript:void byinsideeml('"+vctStf.get(j)+"','"+vctStf.get(j+1)+"')\" style=\"white-space:nowrap;\">"+vctStf.get(j+1)+"");
						out.println("</a></div>");
					}
					out.println("</div>");
				}
				else
				{
					Vector vctStf = (Vector)vct_result.get(i+3);
					for(int k=vctStf.size(),j=0;j<k;j=j+2)
					{
						out.println("<div>"+emptStr+"&nbsp;&nbsp;&nbsp;&nbsp;<img src='../image/person.gif'  align='absmiddle'  /><a href=\"javascript:void byinsideeml('"+vctStf.get(j)+"','"+vctStf.get(j+1)+"')\" style=\"white-space:nowrap;\">"+vctStf.get(j+1)+"");
						out.println("</a></div>");
					}
				}
			}

			
		
			}
			catch(Exception e){System.out.println("The \"treedocinf.showingAllInfoInner(out,vct_source,str)\" thow error:"+e.getMessage());}	
	}
}
