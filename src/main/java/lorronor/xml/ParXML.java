/*
 * Builds a dom4j selection list from a list element's row/ent children, marking the entry equal to
 * the current value.
 */
package lorronor.xml;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ParXML
{
  /**
   * 由列表元素（row/ent）生成选择列表：与当前值相同者为own_名称，其余为oth_名称
   */
  public Element getEltLstForOne(Element lst, String val)
  {
    String name = lst.getName();
    Element ret = DocumentHelper.createElement(name);
    for (Object o : lst.elements("row"))
    {
      String txt = ((Element)o).elementTextTrim("ent");
      // Example: for lst named cur and val "B", rows A and B give oth_cur A, then own_cur B.
      ret.addElement((txt.equals(val) ? "own_" : "oth_") + name).addText(txt);
    }
    return ret;
  }
}
