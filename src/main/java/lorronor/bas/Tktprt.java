/*
 * Emits JavaScript statements that fill a Cell control with print data read from a dom4j document.
 * The caller must call setDoc and setRowcol before showHeadJS or showBodyJS. The layout string is
 * split on semicolons into sections 0 to 3, each a comma list of colon-separated entries holding
 * two cell coordinates and a node path. showBodyJS wraps each page of body rows in an
 * if(pageNum==n) block and stores the page count for getPageNumber. Errors are logged and printed,
 * never thrown, so output written before a failure stays in the page.
 */
package lorronor.bas;

import common.log.Logger;

import java.util.List;

import javax.servlet.jsp.JspWriter;

import org.dom4j.Document;
import org.dom4j.Element;

public class Tktprt {
	Logger log=new Logger();

	private Document doc;

	//定义行列的字符串数组
	private String rowcol;

	/**
	 * Stays 0 until showBodyJS runs.
	 */
	private int pageNumber=0;

	public void setDoc(Document doc)
	{
		this.doc=doc;
	}

	public void setRowcol(String rowcol)
	{
		this.rowcol=rowcol;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	//显示首页javascript
	public void showHeadJS(JspWriter out)
	{
		try{

			//解析定义的行列字符串rowcol
			String all[]=rowcol.split(";");
			// Sections 0 and 2 are header lists. Section 1 is read by showBodyJS.
			String head1[]=all[0].split(",");
			String head2[]=all[2].split(",");

			//显示head1map
			int i,size;
			size=head1.length;
			for(i=0;i<size;i++){
				String temp[]=head1[i].split(":");
				// temp[2] is relative to ent/row/head/row. A missing node throws
				// NullPointerException, and the cells after it are not written.
				String head_value=doc.selectSingleNode("ent/row/head/row/".concat(String.valueOf(temp[2]))).getText().trim();
				out.println(String.valueOf(new StringBuffer("Cell.SetCellContent(").append(temp[1]).append(",").append(temp[0]).append(",\"").append(head_value).append("\");")));
			}

			//显示head2map
			size=head2.length;
			for(i=0;i<size;i++){
				String temp[]=head2[i].split(":");
				String head_value=doc.selectSingleNode("ent/row/head/row/".concat(String.valueOf(temp[2]))).getText().trim();
				out.println(String.valueOf(new StringBuffer("Cell.SetCellContent(").append(temp[1]).append(",").append(temp[0]).append(",\"").append(head_value).append("\");")));
			}

		}catch(Exception ex)
		{
			log.writeLog(Logger.ERROR, "", "", "Tktprt","showHeadJS()", ex.getMessage());
			System.out.println("Error:lorronor.bas.Tktprt.showHeadJS方法出错:估计错误原因是行列定义里的名称与打印数据doc节点名称不符");
			ex.printStackTrace();
		}
	}

	//显示表体javascript
	public void showBodyJS(JspWriter out,String sortXPath,int bodySize)
	{
		try{

			//解析定义的行列字符串rowcol
			String all[]=rowcol.split(";");
			String body[]=all[1].split(",");
			System.out.println(String.valueOf(new StringBuffer("all[2]=").append(all[3]).append("---")));
			String nowPage[]=all[3].split(":");
			System.out.println(String.valueOf(new StringBuffer("nowPage=").append(nowPage[1]).append("d").append(nowPage[0]).append("---")));
			// dom4j sorts the selected rows by the value of sortXPath.
			List lst=doc.selectNodes("ent/row/body/row",sortXPath);
			// Rounds up, so 25 rows with bodySize 10 give 3 pages.
			pageNumber=(int)Math.ceil((double)lst.size()/(double)bodySize);

			//得到至少有且最少只有一个body
			String s[]=body[0].split(":");
			// Only the first body entry's second coordinate sets the starting row. Every field of
			// a record is written on that row plus the slot index.
			int row=Integer.parseInt(s[1]);
			int x=0;
			int coo=1;
			int size=lst.size();
			// Each outer pass writes one page block. x keeps advancing across pages, so each node
			// is written exactly once.
			while( x<size)
			{
				out.println(String.valueOf(new StringBuffer("if(pageNum==").append(coo).append("){")));
				out.println(String.valueOf(new StringBuffer("Cell.SetCellContent(").append(nowPage[1])
					.append(",").append(nowPage[0]).append(",\"")
					.append(coo)
					.append("/")
					.append(pageNumber)
					.append("页\" );")));
				for(int j=0; j<bodySize; j++)
				{
					// rowForEach is reset for every slot, so the row written is always the start
					// row plus j.
					int rowForEach=row;
					if(x < size){
						Element e=(Element)lst.get(x++);
						//每个节点展开在body定义的位置上
						int i,size1;
						size1=body.length;
						for(i=0;i<size1;i++){
							String temp[]=body[i].split(":");
							String body_value=e.selectSingleNode(temp[2]).getText().trim();
							out.println(String.valueOf(new StringBuffer("Cell.SetCellContent(").append(rowForEach+j).append(",").append(temp[0]).append(",\"").append(body_value).append("\");")));
						}
						rowForEach =rowForEach+1;
					}else{
						// Slots past the last record on the final page get empty strings, so every
						// page writes the same set of cells.
						int i,size1;
						size1=body.length;
						for(i=0;i<size1;i++){
							String temp[]=body[i].split(":");
							out.println(String.valueOf(new StringBuffer("Cell.SetCellContent(").append(rowForEach+j).append(",").append(temp[0]).append(",").append("\"\" );")));
						}
					}
				}
				out.println("}");
				coo++;
			}

		}
		catch(Exception ex)
		{
			log.writeLog(Logger.ERROR, "", "", "Tktprt","showBodyJS()", ex.getMessage());
			System.out.println("Error:lorronor.bas.Tktprt.showBodyJS方法出错:估计错误原因是行列定义里的名称与打印数据doc节点名称不符");
			ex.printStackTrace();
		}

	}
}
