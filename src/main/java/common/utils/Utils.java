/*
 * Static helpers for strings, numbers, dates, XML text, character sets and image files, called
 * from other parts of the program. Most string helpers take one input, apply substring or regex
 * replacements, and on any exception print to System.err and return null, the input or a fixed
 * value. Several come in pairs applied in a set order: specialChar then specialReal,
 * replaceCharForXml then specialCharForSave, encrypt2/decrypt2, encrypt1/decrypt1 through
 * stringConvertToInt and intConvertToString, and Utf8URLencode/Utf8URLdecode in the nested
 * EncodingUtils. nullToDefault backs getTenantID and nullToSpace, pasteStr backs reSingleCom, and
 * the three date parsers share the static formatter fmt.
 */
package common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

import java.util.Base64;

public class Utils {
    /**
     * Shared formatter with date and time to the second; the date parsers append " 00:00:00" to a
     * date-only string so it fits this pattern, so "2004-11-12" is parsed as midnight on that day.
     */
    static SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Changes the tree in place starting at the root element and returns the same Document
     * instance it was given.
     */
    public static Document treeWalk(Document document) {
        treeWalk(document.getRootElement());
        return document;
    }

    /**
     * Depth-first walk: child elements are visited recursively, and each non-element child (such
     * as a text node) triggers the quote replacement on its parent element. Any exception is
     * printed to System.err and swallowed, so the caller gets no signal.
     */
    public static void treeWalk(Element element) {

        try {
            int size = element.nodeCount();
            for (int i = 0; i < size; i++) {
                Node node = element.node(i);
                if (node instanceof Element) {
                    treeWalk((Element) node);
                } else {
                    // getText here reads the parent element's whole text, not just the current
                    // node's.
                    if (element.getText().indexOf("\"") != -1) {
                        element.setText(element.getText().replaceAll("\"",
                                "&quot;"));
                    }
                }
            }
        } catch (Exception ex) {
            System.err.println("common.Utils-->treeWalk()" + ex.getMessage());
        }
    }

    /**
     * Literal, non-regex replacement of only the first match; "a-b-c" with "-" and "+" gives idx 1
     * and so "a" + "+" + "b-c" = "a+b-c". No match returns inStr unchanged, an empty oldStr
     * matches at index 0 and prefixes newStr, and a null argument is caught and yields null.
     */
    public static String replaceFirstSubString(String inStr, String oldStr,
            String newStr) {
        try {
            String retStr = inStr;
            int idx = inStr.indexOf(oldStr);
            if (idx >= 0) {
                retStr = inStr.substring(0, idx)
                        + newStr
                        + inStr.substring(idx + oldStr.length(), inStr.length());
            }
            return retStr;
        } catch (Exception ex) {
            System.err.println("common.Utils.replaceFirstSubString() error:"
                    + ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Left-pads with zeros up to maxLength. For "42" and 5 the buffer holds "00000", substring(0,
     * 3) is "000", and the result is "00042". Strings already at least maxLength long come back
     * unchanged, and an exception such as a null tarStr yields a fixed error-message string rather
     * than null.
     */
    public static String convertToZeroLeading(String tarStr, int maxLength) {
        try {
            if (tarStr.length() >= maxLength) {
                return tarStr;
            }
            StringBuffer sb = new StringBuffer(maxLength);
            for (int i = 0; i < maxLength; i++) {
                sb.append('0');
            }
            return sb.substring(0, maxLength - tarStr.length()) + tarStr;
        } catch (Exception ex) {
            System.err
                    .println("common.Utils-->convertToZeroLeading()"
                            + ex.getMessage());
            return "调用common.Utils.convertToZeroLeading方法出错";
        }
    }

    /**
     * 对租户进行初始化操作
     * 
     * @param tenantID
     *            String 数据库的TenantID
     * @return String 租户号为空值时返回默认租户号"DBA"，否则返回去空格后的租户号
     */
    public static String getTenantID(String tenantID) {
        // Because nullToDefault tests for "" before trimming, a blank ID like "  " comes back as
        // "" rather than "DBA".
        return nullToDefault(tenantID, "DBA");
    }

    /**
     * @param inDateStr
     *            长度8位的日期 String
     * @return String 转换之前格式为(20030319)；转换之后格式为(2003/03/19)
     */
    public static final String convertToDateFormat(String inDateStr) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(inDateStr);
            sb.setLength(8);
            sb.insert(4, '/');
            sb.insert(7, '/');
            return sb.toString();
        } catch (Exception e) {
            System.err.println("common.Utils-->convertToDateFormat"
                    + e.getMessage());
            return inDateStr;

        }
    }

    /**
     * 从外部传入需要转换的字串及应该转换成的格式，将字串形式为数字的转换成特定格式
     * 例inStr="172890",maxDecimal=2,转换成"172,890.00"
     * 
     * @param inStr
     *            String
     * @param maxDecimal
     *            int
     * @return String
     */
    public static final String convertToDecimalFormat(String inStr,
            int maxDecimal) {
        // The pattern is built as an integer part with grouping plus maxDecimal zeros, so
        // maxDecimal 2 gives "##,###,###,##0.00" and "172890" formats as "172,890.00".
        // DecimalFormat rounds with its default HALF_EVEN mode. A value that Double.parseDouble
        // rejects makes the method return inStr unchanged.
        try {
            String sPattern = "##,###,###,##0";
            if (maxDecimal > 0) {
                sPattern += ".";
                for (int i = 0; i < maxDecimal; i++)
                    sPattern += "0";
            }
            double dbNum = Double.parseDouble(inStr);
            StringBuffer sb = new StringBuffer();
            DecimalFormat df = new DecimalFormat(sPattern);
            // The FieldPosition only receives position details; it does not change the text
            // written to sb.
            df.format(dbNum, sb, new FieldPosition(3));
            return sb.toString();
        } catch (Exception ex) {
            System.err.println("common.Utils-->convertToDecimalFormat"
                    + ex.getMessage());
            return inStr;
        }
    }

    /**
     * A null code returns null at once. If the bundle named by ConstTable.ERROR_MESSAGE_PROPERTIES
     * or the key is missing, MissingResourceException is caught and the code itself is returned as
     * the message.
     */
    public static String getErrorMessageFromFile(String inCode) {
        try {
            String stErrorMsg = null;
            ResourceBundle resource = null;
            if (inCode == null) {
                return null;
            }
            try {
                resource = ResourceBundle.getBundle(
                        ConstTable.ERROR_MESSAGE_PROPERTIES);
                stErrorMsg = resource.getString(inCode);

            } catch (MissingResourceException ex) {
                stErrorMsg = inCode;
            }
            return stErrorMsg;
        } catch (Exception ex) {
            System.err
                    .println("common.Utils-->getErrorMessageFromFile"
                            + ex.getMessage());
            return null;
        }
    }

    /**
     * 通过错误码从ConstTable的MESSAGE_HHASHTABLE取得相应的错误信息
     * 
     * @param inCode
     * @return String
     */
    public static String getErrorMessage(String inCode) {
        // Returns null when the table holds no entry for the code; alertMessage relies on that
        // null to leave the message out.
        return (String) ConstTable.MESSAGE_HHASHTABLE.get(inCode);
    }

    /**
     * 根据需要在产生错误的地方弹出对话框，以提示操作失败的信息
     * 
     * @param inCode
     *            String
     * @return String
     */
    public static String alertMessage(String inCode) {
        // Builds a script block that shows the code and, when a message is found, a space and the
        // message; for code "E001" with message "Failed" the alert line is alert('E001 Failed');.
        // The code and message are placed between single quotes exactly as they are.
        try {
            String message = "<script language='javascript'>\n";
            message += "alert('" + inCode;
            if (getErrorMessage(inCode) == null) {
                message += "');\n";
            } else {
                message += " " + getErrorMessage(inCode) + "');\n";
            }
            message += "</script>";
            return message;
        } catch (Exception ex) {
            System.err.println("common.Utils-->alertMessage"
                    + ex.getMessage());
            return null;
        }
    }

    /**
     * 替换特殊字段
     * 
     * @param inStr
     *            String
     * @return String
     */
    public static String pasteStr(String inStr) {

        // Null becomes "", and each single quote is doubled as in an SQL string literal, so
        // "O'Neil" becomes "O''Neil".
        if (inStr == null)
            inStr = "";

        inStr = inStr.replaceAll("'", "''");

        return inStr;
    }

    public static String nullToSpace(String inStr) {

        // Null or "" gives ""; any other value is returned trimmed.
        return nullToDefault(inStr, "");

    }

    /**
     * 空值或空串时返回默认值，否则返回去空格后的字串
     * 
     * @param inStr
     *            String
     * @param defo
     *            String
     * @return String
     */
    public static String nullToDefault(String inStr, String defo) {
        // The empty test runs on the untrimmed value, so only null and exactly "" give defo; "  "
        // gives "" after trim.
        return (inStr == null || inStr.equals("")) ? defo : inStr.trim();
    }

    /**
     * 此方法用于处理日期的空值，把其转换成空字符串
     */

    public static String nullTimestampToEmptyStr(Timestamp tmp) {

        // Non-null values use Timestamp.toString, which yields the "yyyy-mm-dd hh:mm:ss.f" form
        // with at least one fraction digit.
        if (tmp == null) {
            return "";
        }
        return tmp.toString().trim();// 去空格
    }

    /**
     * 将原日期格式"2004-11-12 00:00:00.0"或"2004-11-12"转换成"2004-11-12"
     * 
     * @param tmp
     *            String
     * @return String
     */
    public static String emptyStrReturn10LengthTimestamp(String tmp) {

        if (tmp == null) {
            return "";
        }

        // Keeps the first ten characters, the "yyyy-MM-dd" part when the text starts with such a
        // date; strings of ten or fewer characters are returned as they are.
        if (tmp.length() > 10) {
            return tmp.substring(0, 10);
        }

        return tmp;
    }

    /**
     * 展出前转换属性
     * 
     * @param inStr
     *            String
     * @return String
     */
    public static String specialCharA(String inStr) {
        // Replaces each ASCII double quote with the full-width right double quote. Each pass
        // rescans from the start, and the loop ends because the replacement is not an ASCII quote.
        // A null input is caught and yields "" here, unlike most sibling methods, which return
        // null.
        try {

            int quotIdx;
            // 将所有双引号替换为中文右双引号
            while (inStr.indexOf("\"") != -1) {
                quotIdx = inStr.indexOf("\"");     
            
                inStr = inStr.substring(0, quotIdx) + "”"
                        + inStr.substring(quotIdx + 1);
            }

            return inStr;

        } catch (Exception ex) {

            return ""; //$NON-NLS-1$

        }
    }

    /**
     * 提交时将特殊字符由外表形式转换成真正字符
     * 
     * @param inStr
     *            String
     * @return String
     */
    public static String specialReal(String inStr) {
        // Turns the entities written by specialChar back into characters: &quot; becomes " and
        // &acute; becomes '. The offsets 6 and "&acute;".length() (7) skip exactly the matched
        // entity; "a&quot;b" becomes "a\"b".
        try {

            int quotIdx;
            while(inStr.indexOf("&quot;") != -1) {
                quotIdx = inStr.indexOf("&quot;");
                inStr = inStr.substring(0, quotIdx) + "\""
                        + inStr.substring(quotIdx + 6);
            }

            int acuteIdx;
            while(inStr.indexOf("&acute;") != -1) {
                acuteIdx = inStr.indexOf("&acute;");
                inStr = inStr.substring(0, acuteIdx) + "'"
                        + inStr.substring(acuteIdx + "&acute;".length());
            }            
            
            return inStr;

        } catch (Exception ex) {
            System.err.println("common.Utils-->specialReal" + ex.getMessage());
            return null;
        }
    }

    /**
     * 提交到数据库前转换属性
     * 
     * @param inStr
     *            String
     * @return String
     */
    public static String specialCharForXml(String inStr) {
        // Always asks for CDATA wrapping whenever one of the checked characters is present.
        return specialCharForXml(inStr, true);
    }

    /**
     * XML里不但需要判断是否存在特殊字符还需记录有没有特殊字符以便决定是否加CDATA
     * 
     * @param inStr
     *            String
     * @return String
     */
    public static String specialCharForXml(String inStr, boolean addflg) {
        // Only detects &, ", <, > and ?; nothing is escaped. When addflg is true and one is
        // present the whole string is wrapped, so "a<b" becomes "<![CDATA[a<b]]>"; when addflg is
        // false the input is returned unchanged. A null input is caught and yields null.
        boolean isExistflg = false;
        try {
            if (inStr.indexOf("&") != -1) {
                isExistflg = true;
            }

            if (inStr.indexOf("\"") != -1) {
                isExistflg = true;
            }
            if (inStr.indexOf("<") != -1) {
                isExistflg = true;
            }
            if (inStr.indexOf(">") != -1) {
                isExistflg = true;
            }
            if (inStr.indexOf("?") != -1) {
                isExistflg = true;
            }
            if (addflg && isExistflg) {
                inStr = "<![CDATA[" + inStr + "]]>";
            }

            return inStr;

        } catch (Exception ex) {
            System.err.println("common.Utils-->specialCharForXml"
                    + ex.getMessage());
            return null;
        }
    }

    /**
     * 把特殊字符替换成XML当中所用的实体符号
     * 
     * @param inStr
     *            String
     * @return String
     */
    public static String replaceCharForXml(String inStr) {
        // The & step runs first so that the & inside entities added by later steps is not escaped
        // again; "a&<b" becomes "a&amp;<b" and then "a&amp;&lt;b", not "a&amp;&amp;lt;b". The
        // indexOf checks only skip regex work when a character is absent.
        try {

            if (inStr.indexOf("&") != -1) {
                inStr = inStr.replaceAll("\\&", "&amp;");

            }

            if (inStr.indexOf("\"") != -1) {
                inStr = inStr.replaceAll("\"", "&quot;");

            }
            if (inStr.indexOf("<") != -1) {
                inStr = inStr.replaceAll("<", "&lt;");

            }
            if (inStr.indexOf(">") != -1) {
                inStr = inStr.replaceAll(">", "&gt;");

            }
            if (inStr.indexOf("'") != -1) {
                inStr = inStr.replaceAll("'", "&apos;");

            }
            return inStr;

        } catch (Exception ex) {
            System.err.println("common.Utils-->replaceCharForXml"
                    + ex.getMessage());
            return null;
        }
    }

    /**
     * 把XML当中所用符号替换成所对应字符
     * 
     * @param inStr
     *            String
     * @return String
     */
    public static String specialCharForSave(String inStr) {
        // Decodes only &amp;, &lt; and &gt;; &quot; and &apos; written by replaceCharForXml stay
        // encoded. &amp; is handled before the other two entities.
        try {

            if (inStr.indexOf("&amp;") != -1) {
                inStr = inStr.replaceAll("&amp;", "&");

            }
           
            if (inStr.indexOf("&lt;") != -1) {
                inStr = inStr.replaceAll("&lt;", "<");

            }
            if (inStr.indexOf("&gt;") != -1) {
                inStr = inStr.replaceAll("&gt;", ">");

            }
           

            return inStr;

        } catch (Exception ex) {
            System.err.println("common.Utils-->specialCharForSave"
                    + ex.getMessage());
            return null;
        }
    }

    /**
     * 处理页面上内容的处理的时候加上“\”前缀
     * 
     * @param inStr
     *            String
     * @return String
     */
    public static String ProcQuotForPage(String inStr) {
        // The Java literal is the regex replacement \\", which writes a backslash followed by a
        // quote, so a"b becomes a\"b.
        try {

            if (inStr.indexOf("\"") != -1) {
                inStr = inStr.replaceAll("\"", "\\\\\"");

            }
            return inStr;

        } catch (Exception ex) {
            System.err.println("common.Utils-->ProcQuotForPage"
                    + ex.getMessage());
            return null;
        }
    }

    /**
     * 展示页面前转换属性
     * 
     * @param inStr
     *            String
     * @return String
     */
    public static String specialChar(String inStr) {
        // Encodes " as &quot; and then ' as &acute;, the form specialReal decodes. Each loop
        // rescans from the start and ends because neither entity contains the character being
        // replaced.
        try {
            int quotIdx;
            while(inStr.indexOf("\"") != -1) {
                quotIdx = inStr.indexOf("\"");
                inStr = inStr.substring(0, quotIdx) + "&quot;"
                        + inStr.substring(quotIdx + 1);
            }

            int acuteIdx;
            while(inStr.indexOf("'") != -1) {
                acuteIdx = inStr.indexOf("'");
                inStr = inStr.substring(0, acuteIdx) + "&acute;"
                        + inStr.substring(acuteIdx + 1);
            }
            
            return inStr;
        } catch (Exception ex) {
            System.err.println("common.Utils.specialChar error:"
                    + ex.getMessage());
            return null;
        }
    }

    /**
     * 字符加密函数，加密规则为大写字母A-Y向后移一位。
     * 
     * @param strIn
     *            String
     * @return String
     */
    public static String encrypt(String strIn) {
        // Shifts only 'A' to 'Y' up one code point ('A' to 'B', 'Y' to 'Z'); 'Z', lowercase
        // letters and other characters are copied, so "ABZ1" becomes "BCZ1".
        char[] chrStr = strIn.toCharArray();
        String strReturn = "";
        int i;
        for (i = 0; i < chrStr.length; i++) {
            if (chrStr[i] >= 'A' && chrStr[i] <= 'Y') {
                strReturn += (char) (chrStr[i] + 1);
            } else {
                strReturn += chrStr[i];
            }
        }
        return strReturn;
    }

    /**
     * 字符解码函数，解码规则为大写字母A-Y向前移一位。
     * 
     * @param strIn
     *            String
     * @return String
     */
    public static String decrypt(String strIn) {
        char[] chrStr = strIn.toCharArray();
        String strReturn = "";
        int i;
        // Shifts 'A' to 'Y' down one code point, so 'A' becomes '@' and 'B' becomes 'A'; 'Z' and
        // every other character are copied unchanged.
        for (i = 0; i < chrStr.length; i++) {
            if (chrStr[i] >= 'A' && chrStr[i] <= 'Y') {
                strReturn += (char) (chrStr[i] - 1);
            } else {
                strReturn += chrStr[i];
            }
        }
        return strReturn;
    }

    /**
     * Null or "" becomes "0.0"; other text is trimmed and passed to the BigDecimal constructor,
     * which throws NumberFormatException for non-numeric text because nothing here catches it.
     */
    public static java.math.BigDecimal emptyStrToBigDecimal(String empStr) {
        return new java.math.BigDecimal((!"".equals(empStr) && empStr != null) ? empStr.trim()
                : "0.0");
    }

    /**
     * 将字符串转化为int，空值或空串时为0
     * <p>
     * 
     * @param empStr
     *            String：数字字符串
     * @return int：转换后的整数
     */
    public static int emptyStrToInteger(String empStr) {
        // Null or "" becomes 0; other text is trimmed and parsed as an Integer, and text that is
        // not an integer throws NumberFormatException to the caller.
        return (new Integer((!"".equals(empStr) && empStr != null) ? empStr
                .trim() : "0")).intValue();
    }

    /**
     * 验证字符串是否由纯数字组成
     * 
     * @param str
     *            String
     * @return boolean
     */
    public boolean isNumeric(String str) {
        // An instance method, so callers need a Utils object. An empty string returns true, null
        // throws, and Character.isDigit also accepts Unicode digits other than 0 to 9.
        boolean result = true;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) result = false;
        }
        return result;
    }
    /**
     * 功能说明：将scip页面树状结构存储情报转换为Map
     * @param Egrid
     * @return Map<String, List> 
     * <p>
     */
    public static Map<String, List> EnsuplateToMap(Element Egrid,int startPosition){
        // For each "row" child of Egrid, gathers the text of its "cell" children from index
        // startPosition on and stores the list under the row's "id" attribute. LinkedHashMap keeps
        // rows in document order; a repeated id overwrites the earlier list but keeps its first
        // position, and a startPosition past the cell count gives an empty list.
        Map<String,List>speciInfoMap = new LinkedHashMap<String,List>();
        Element rowElem = null;
        for (int i = 0; i < Egrid.elements("row").size(); i++) {
            rowElem = (Element) Egrid.elements("row").get(i);
            List<String> lst = new ArrayList<String>();
            for (int j = startPosition; j < rowElem.elements("cell").size(); j++) {
                lst.add(((Element) rowElem.elements("cell").get(j)).getText());
            }
            speciInfoMap.put(rowElem.attributeValue("id"), lst);
        }
        return speciInfoMap;
    }
    
    
    
    /**
     * 将单引号转义，同pasteStr
     * 
     * @param str
     *            String
     * @return String
     */
    public static String reSingleCom(String str){
    // Same result as pasteStr: null becomes "" and single quotes are doubled.
    return pasteStr(str);
    }
    
    
    
    
    /**
     * 字符加密函数，加密规则将原内容+1。
     * 
     * @param strIn
     *            String
     * @return String
     */
    public static String encrypt2(String strIn) {
        char[] chrStr = strIn.toCharArray();
        String strReturn = "";
        int i;
        for (i = 0; i < chrStr.length; i++) {           
                strReturn += (char) (chrStr[i] + 1);
        }
        return strReturn;
    }

    /**
     * 字符解码函数，解码规则将原内容-1。
     * 
     * @param strIn
     *            String
     * @return String
     */
    public static String decrypt2(String strIn) {
        char[] chrStr = strIn.toCharArray();
        String strReturn = "";
        int i;
        for (i = 0; i < chrStr.length; i++) {
                strReturn += (char) (chrStr[i] - 1);
        }
        return strReturn;
    }

    /**
     * 加密函数
     * 
     * @param strIn
     *            String
     * @return String
     */
    public static String encrypt1(String strIn) {
        // Each char becomes its offset from 'A', plus the offset of the key char at i % 8 (the key
        // "computer" has eight letters), minus 26, and is then turned back into a char. Nothing
        // wraps at 26, so the net shift is char + keyChar - 91; for 'A' at position 0 the key char
        // is 'c', giving 0 + 34 - 26 = 8, which is 'I'.
        String strComputer = "computer";

        int[] intComputer = stringConvertToInt(strComputer); // Computer位数转化成数字存入数组

        int[] intSou = stringConvertToInt(strIn); // 要加密的字串转化成数字存入数组

        int[] intDes = new int[intSou.length]; // 保存处理结果的数组

        for (int i = 0; i < intSou.length; i++) {
            intDes[i] = intSou[i] + intComputer[i % 8];
            intDes[i] = intDes[i] - 26;
        }

        return intConvertToString(intDes);
    }

    /**
     * 解密函数
     * 
     * @param inStr
     *            String
     * @return String
     */
    public static String decrypt1(String inStr) {
        String strComputer = "computer";

        int[] intComputer = stringConvertToInt(strComputer); // Computer位数转化成数字存入数组

        int[] intSou = stringConvertToInt(inStr); // 要解密的字串转化成数字存入数组

        int[] intDes = new int[intSou.length]; // 保存处理结果的数组

        for (int i = 0; i < intSou.length; i++) {
            // Undoes encrypt1 by subtracting the same key offset and adding back 26, so position 0
            // turns 'I' (8) into 8 - 34 + 26 = 0, which is 'A'.
            intDes[i] = intSou[i] - intComputer[i % 8];
            intDes[i] = intDes[i] + 26;
        }

        return intConvertToString(intDes);
    }

    /**
     * 将大写字母全部变为成0-25
     * 
     * @param inStr
     *            String
     * @return int[]
     */
    public static int[] stringConvertToInt(String inStr) {
        // Subtracts 'A' (65) from each char; only 'A' to 'Z' give 0 to 25, and other chars give
        // values outside that range, such as 32 for 'a' and -17 for '0'.
        int[] intReturn = new int[inStr.length()];

        char[] chrStr = inStr.toCharArray();

        for (int i = 0; i < chrStr.length; i++) {
            intReturn[i] = chrStr[i] - 65;
        }

        return intReturn;
    }

    /**
     * 将0-25解释为字母
     * 
     * @param inStr
     *            int[]
     * @return String
     */
    public static String intConvertToString(int[] inStr) {
        // Adds 65 to each value and casts to char, reversing stringConvertToInt for any value that
        // fits in a char.
        String strReturn = "";

        for (int i = 0; i < inStr.length; i++) {
            strReturn += (char) (inStr[i] + 65);
        }

        return strReturn;
    }

    /**
     * 根据文件后缀名拼代表该后缀名的文件的图标的HTML语句
     * 
     * @param filename
     *            String
     * @return String
     */
    public static String filNamImg(String filename) {
        String filNamExt = ""; // 文件的后缀名

        String filNamImg = ""; // 根据不同的后缀代表不同的图片

        // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so the
        // whole name is used: "README" gets the unknown-file icon, a name ending in "." gives ""
        // and no image, and a null name throws.
        filNamExt = filename.substring(filename.lastIndexOf(".") + 1, filename
                .length()); // 取得文件的后缀名

        // Extensions are compared in lowercase, so "DOC" and "doc" get the same icon.
        if (filNamExt.toLowerCase().equals("exe")) {
            filNamImg = "<img src='/entsoft/image/exe.gif' width='32' height='32' border='0'>";
        } else if (filNamExt.toLowerCase().equals("doc")) {
            filNamImg = "<img src='/entsoft/image/word1.gif' width='32' height='32' border='0'>";
        } else if (filNamExt.toLowerCase().equals("zip")
                || filNamExt.toLowerCase().equals("rar")) {
            filNamImg = "<img src='/entsoft/image/rar.gif' width='32' height='32' border='0'border='0'>";
        } else if (filNamExt.toLowerCase().equals("xls")) {
            filNamImg = "<img src='/entsoft/image/xls.gif' width='32' height='32' border='0'>";
        } else if (filNamExt.toLowerCase().equals("gif")
                || filNamExt.toLowerCase().equals("jpg")
                || filNamExt.toLowerCase().equals("bmp")) {
            filNamImg = "<img src='/entsoft/image/gif.gif' width='32' height='32' border='0'>";
        } else if (filNamExt.toLowerCase().equals("eml")) {
            filNamImg = "<img src='/entsoft/image/openmail.gif' width='32' height='32' border='0'>";
        } else if (filNamExt.toLowerCase().equals("txt")) {
            filNamImg = "<img src='/entsoft/image/txt1.gif' width='32' height='32' border='0'>";
        } else if (filNamExt.toLowerCase().equals("html")
                || filNamExt.toLowerCase().equals("htm")) {
            filNamImg = "<img src='/entsoft/image/ie.gif' width='32' height='32' border='0'>";
        } else {
            if (filNamExt.equals("")) {
                filNamImg = "";
            } else {
                filNamImg = "<img src='/entsoft/image/unknow.gif' width='32' height='32' border='0'>";
            }

        }
        return filNamImg;
    }

    public static String rightOfStr(String strOrig, int intLen) {
        String strRt = null;

        // Returns the last intLen chars, so ("12345", 2) gives "45". An intLen of 0 gives "", and
        // an intLen longer than the string throws StringIndexOutOfBoundsException.
        strRt = strOrig.substring(strOrig.length() - intLen, strOrig.length());

        return strRt;
    }
    /**
     * 
     * 对空时间的处理转换成当前时间
     * @param str
     * @return
     * @throws ParseException
     */
    public static Timestamp nullToCurTimestamp(String str) throws ParseException {
        // A non-empty date string in "yyyy-MM-dd" form is parsed as midnight through the shared
        // fmt, and a parse failure propagates as ParseException. Null or "" gives the current time
        // instead.
        return (!"".equals(str) && str!=null) ? new Timestamp(fmt.parse(str+" 00:00:00").getTime()):new Timestamp(System.currentTimeMillis()); 
    }   
    /**
     * 对空时间的处理，转换成空时间
     * @param str
     * @return
     * @throws ParseException
     */
    public static Timestamp nullReturnEmpTimestampStr(String str) throws ParseException {
        // Same parsing as nullToCurTimestamp, but null or "" gives null rather than the current
        // time.
        return (!"".equals(str) && str!=null) ? new Timestamp(fmt.parse(str+" 00:00:00").getTime()):null; 
    }
    /**
     * 对空时间的处理，转换成空时间
     * @param str
     * @return
     * @throws ParseException
     */
    public static Date nullReturnEmpSqlDateStr(String str) throws ParseException {
        // Returns the imported java.sql.Date holding the midnight millis of the parsed day, or
        // null for null or "".
        return (!"".equals(str) && str!=null) ? new Date(fmt.parse(str+" 00:00:00").getTime()):null; 
    }
    
    
    
    /**
     * 用于处理SQL中的特殊字符
     * <p> 
     * @param inStr
     * @return String
     */
    public static String specCharInSQL(String inStr)
            {
        // Wraps LIKE wildcard characters in bracket classes: [ becomes [[], % becomes [%], _
        // becomes [_] and \ becomes [\]. The [ step runs first so the brackets added by later
        // steps are not escaped again; "50%_a" becomes "50[%][_]a". A null input is caught and
        // yields null.
        try {
			if (inStr.indexOf("[") != -1) {
			    inStr = inStr.replaceAll("\\[", "\\[\\[\\]");
			}
			if (inStr.indexOf("%") != -1) {
			    inStr = inStr.replaceAll("\\%", "\\[\\%\\]");
			}
			if (inStr.indexOf("_") != -1) {
			    inStr = inStr.replaceAll("\\_", "\\[\\_\\]");
			}
			if (inStr.indexOf("\\") != -1) {
			    inStr = inStr.replaceAll("\\\\", "\\[\\\\]");
			}
			
			return inStr;
		} catch (Exception ex) {
			System.err.println("common.Utils.specCharInSQL error:"+ ex.getMessage());
			return null;
		}
            }
    /**
     * 用于将%转换为%25
     * <p> 
     * @param inStr
     * @return String
     */
    public static String baiToBai_reg(String inStr)
            {
        try {
            // The replacement "\\%25" writes the literal "%25". Text that already holds "%25"
            // becomes "%2525", so bai_regToBai restores it exactly.
            if (inStr.indexOf("%") != -1) {
                inStr = inStr.replaceAll("\\%", "\\%25");
            }
            return inStr;
        } catch (Exception ex) {
            System.err.println("common.Utils.baiToBai_reg error:"+ ex.getMessage());
            return null;
        }
            }
    /**
     * 用于将%25转换为%
     * <p> 
     * @param inStr
     * @return String
     */
    public static String bai_regToBai(String inStr)
            {
        try {
            // Turns each "%25" back into "%", reversing baiToBai_reg.
            if (inStr.indexOf("%25") != -1) {
                inStr = inStr.replaceAll("\\%25", "\\%");
            }
            
            return inStr;

        } catch (Exception ex) {
            System.err.println("common.Utils.bai_regToBai error:"+ ex.getMessage());
            return null;
        }
            }

    /**
     * Groups charset conversions and a UTF-8 percent-encoding scheme whose decoder handles only
     * three-byte sequences starting with %e.
     */
    public static class EncodingUtils {
        
        /**
         * 从ISO-8859-1到GB2312转换
         * 
         * @param text
         *            String
         * @return String
         */
        public static String ISO2GB(String text) {
            String result = "";
            try {
                // Writes each char as one ISO-8859-1 byte and reads those bytes back as GB2312, so
                // a string whose chars each hold one GB2312 byte becomes the text those bytes
                // encode. If a charset is unsupported, the exception's text is returned as the
                // result.
                result = new String(text.getBytes("ISO-8859-1"), "GB2312");
            } catch (UnsupportedEncodingException ex) {
                result = ex.toString();
            }
            return result;
        }
        
        /**
         * 从GB2312到ISO-8859-1转换
         * 
         * @param text
         *            String
         * @return String
         */
        public static String GB2ISO(String text){
            String result = "";
            try {
                // Reverse of ISO2GB: the GB2312 bytes are read back one char per byte. On an
                // unsupported charset the stack trace is printed and "" is returned.
                result = new String(text.getBytes("GB2312"), "ISO-8859-1");
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            return result;
        }

        public static String Utf8URLencode(String text) {
            StringBuilder result = new StringBuilder();
            
            for (int i = 0; i < text.length(); ++i) {
                char c = text.charAt(i);
                // Chars up to 255 other than '%' are copied as they are (c >= 0 always holds for a
                // char). '%' and higher chars are written as their UTF-8 bytes in %XX uppercase
                // hex, so '%' becomes "%25" and '€' (U+20AC) becomes "%E2%82%AC".
                if (c >= 0 && c <= 255 && c != '%') {
                    result.append(c);
                } else {
                    byte[] b = new byte[0];
                    try {
                        b = Character.toString(c).getBytes("UTF-8");
                    } catch (Exception ex) {
                    }
                    for (int j = 0; j < b.length; ++j) {
                        int k = b[j];
                        // Java bytes are signed; adding 256 maps 0x80 to 0xFF from -128..-1 to
                        // 128..255 so toHexString gives two hex digits.
                        if (k < 0) {
                            k += 256;
                        }
                        result.append("%" + Integer.toHexString(k).toUpperCase());
                    }
                }
            }
            return result.toString();
        }

        public static String Utf8URLdecode(String text) {
            String result = "";
            int p = 0;
            if (text != null && text.length() > 0) {
                // The whole text is lowercased first, so characters outside the encoded sequences
                // also come back in lowercase.
                text = text.toLowerCase();
                p = text.indexOf("%e");
                if (p == -1) return text;
                // Copies the text before each "%e", then hands the next nine chars, such as
                // "%e2%82%ac", to CodeToWord and continues after them. When fewer than nine chars
                // remain from a match, only the text collected so far is returned.
                while (p != -1) {
                    result += text.substring(0, p);
                    text = text.substring(p, text.length());
                    if (text == "" || text.length() < 9) {
                        return result;
                    }

                    result += CodeToWord(text.substring(0, 9));
                    text = text.substring(9, text.length());
                    p = text.indexOf("%e");
                }
            }
            return result + text;
        }
        public static String CodeToWord(String text) {
            String result;
            // Only a chunk shaped like "%eX%XX%XX" is decoded. The hex pairs at offsets 1, 4 and 7
            // become three bytes, so "%e2%82%ac" gives the bytes E2 82 AC and then "€". Other
            // chunks are returned as they are, and non-hex digits in a well-shaped chunk make
            // parseInt throw to the caller.
            if (Utf8codeCheck(text)) {
                byte[] code = new byte[3];
                // Subtracting 256 before the cast gives the same byte as the cast alone, since
                // only the low eight bits are kept.
                code[0] = (byte)(Integer.parseInt(text.substring(1, 3), 16) -
                                 256);
                code[1] = (byte)(Integer.parseInt(text.substring(4, 6), 16) -
                                 256);
                code[2] = (byte)(Integer.parseInt(text.substring(7, 9), 16) -
                                 256);
                try {
                    result = new String(code, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    result = null;
                }
            } else {
                result = text;
            }
            return result;
        }
        /**
         * Checks if the given byte array represents a valid UTF-8 encoded
         * string<br>
         * aMaxCount represents the maximum number of checked characters.
         * Errors at a later position will not be detected. So, if aMaxCount is
         * lower than the length of the string, this method cannot be trusted. It
         * can still be used for a first quick test.
         *
         * @param b byte[]
         * @param aMaxCount maximum number of characters to check
         * @return boolean
         */
        public static boolean isValidUtf8(byte[] b, int aMaxCount) {
            // Each pass reads one lead byte and counts one character. Signed values below -64
            // (0x80 to 0xBF alone) or above -3 (0xFE, 0xFF) fail. The lead value picks how many
            // continuation bytes follow: 0xC0 to 0xDF needs 1, 0xE0 to 0xEF needs 2, 0xF0 to 0xF7
            // needs 3, 0xF8 to 0xFB needs 4 and 0xFC to 0xFD needs 5. Each of those must be 0x80
            // to 0xBF (below -64 signed).
            int lLen = b.length, lCharCount = 0;
            for (int i = 0; i < lLen && lCharCount < aMaxCount; lCharCount++) {
                byte lByte = b[i++]; // Read the first byte
                if (lByte >= 0) { // Is it an ASCII char (0xxxxxx)?
                    // Yes --> Nothing to do
                } else {
                    if (lByte < -64 || lByte > -3) return false;
                    else {
                        // Compute the number of remaining bytes
                        int lCount = lByte > -4 ? 5 : lByte > -8 ? 4 : lByte > -16 ? 3 :
                                     lByte > -32 ? 2 : 1;
                        // Does the file contain enough bytes?
                        if (i + lCount > lLen) return false;
                        // Check if the next 1-5 bytes follow the UTF-8 rules
                        for (int j = 0; j < lCount; j++, i++)
                            // UTF-8 continuing byte always looks like 10xxxxxx
                            if (b[i] >= -64) return false;
                    }
                }
            }
            return true;
        }
        public static boolean Utf8codeCheck(String text) {
            String sign = "";
            // Records the position just after each '%', then -1 when no more are found. For
            // "%e2%82%ac" that gives 1, 4, 7 and -1, so the text passes only if it starts with
            // "%e" and has exactly three '%' at indices 0, 3 and 6. Hex digits are not checked
            // here.
            if (text.startsWith("%e")) {
                for (int i = 0, p = 0; p != -1; i++) {
                    p = text.indexOf("%", p);
                    if (p != -1) {
                        p++;
                    }
                    sign += p;
                }
            }
            return (sign.equals("147-1"));
        }
        
        /**
         * 
         * 说明：判断URL转码是否是正确的UTF-8码
         *
         * @param text
         * @return
         */
        public boolean isUtf8Url(String text){
            // An instance method. After lowercasing, it cuts nine chars from the first '%' only
            // when more than nine chars follow from that position. When exactly nine follow, the
            // full text is checked and must itself start with "%e".
            text=text.toLowerCase();
            int p = text.indexOf("%");
            if(p != -1 && text.length() - p > 9){
                text=text.substring(p, p+9);
            }
            return Utf8codeCheck(text);  
        }
        
        public static void main(String[] ars){
            // Prints "0.0___haha", since an empty string becomes BigDecimal "0.0".
            System.out.println(Utils.emptyStrToBigDecimal("")+"___haha");
        }
    }
    /**
     * 获取图片文件流，以BASE64字符串形式表示
     *
     * @param imgFile 图片文件绝对路径
     * @return
     */
    public static String GetImageStr(String imgFile) {
        InputStream in = null;
        byte[] data = null;

        try {
            // A null path is turned into "", so opening it fails with an IOException rather than a
            // NullPointerException.
            if (imgFile == null) {
                imgFile = "";
            } else {
                imgFile = imgFile.trim();
            }
            in = new FileInputStream(imgFile);
            // The array is sized from available() and filled by a single read call. On IOException
            // data stays null and "" is returned; otherwise the bytes are encoded with the MIME
            // Base64 encoder, which breaks lines at 76 chars with CRLF.
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            System.out.println("Utils-->GetImageStr-->读取图片出错！");
            e.printStackTrace();
        }

        if (data != null) {
            Base64.Encoder encoder = Base64.getMimeEncoder();
            return encoder.encodeToString(data);
        }
        
        return "";        
    }
    
    /**
     * 对字节数组字符串进行Base64解码并生成图片
     *
     * @param imgStr 图片数据
     * @param imgFilePath 图片保存路径
     * @param imgName 图片名字
     * @return
     */
    public static boolean GenerateImage(String imgStr, String imgFilePath, String imgName) {
        // Returns false for a null imgStr, or for a path or name that is null or blank after
        // trimming. The MIME decoder skips line breaks and other non-alphabet chars, so output of
        // GetImageStr decodes directly.
        if (imgStr == null) {
            return false;
        }
        
        if (imgFilePath == null) {
            imgFilePath = "";
        } else {
            imgFilePath = imgFilePath.trim();
        }
        if (imgName == null) {
            imgName = "";
        } else {
            imgName = imgName.trim();
        }
        
        if (imgFilePath.equals("") || imgName.equals("")) {
            return false;
        }
        
        Base64.Decoder decoder = Base64.getMimeDecoder();

        try {
            byte[] b = decoder.decode(imgStr);

            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {
                    b[i] += 256;
                }
            }
            
            // Missing parent directories are created before writing. The file is written to
            // imgFilePath + "/" + imgName and replaces any existing file. Any exception, including
            // bad Base64 input, is printed and gives false.
            File dir = new File(imgFilePath);

            if (!dir.exists()) {
                dir.mkdirs();
            }
            
            OutputStream out = new FileOutputStream(imgFilePath + "/" + imgName);
            out.write(b);
            out.flush();
            out.close();
            
            return true;
        } catch (Exception e) {
            System.out.println("Utils-->GenerateImage-->生成图片出错！");
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * 数字精确处理
     * @param number
     * @param col
     * @param type
     * Y表示向上取整，
     * T表示是向下取整，
     * N表示截取指定位数的小数，不足补零
     * R表示指定位数的四舍五入,0不删除（默认）
     * A表示先去零，再按照小数点后的位数四舍五入
     * 说明：为了解决数字字串型显示或处理精确度的问题
     * 
     * @return
     */
    public static String setScale(String number,int col,String type){
        // The regex accepts only digits with at most one dot and no sign, so "-1.5" fails it and
        // is returned unchanged.
        String reg = "^[0-9]*(\\.?)[0-9]*$";
        Pattern.compile(reg);
        String temp=".";
        // A null or empty type defaults to "R"; temp becomes "." followed by col zeros, so col 2
        // gives ".00".
        type=(type!=null&&!type.equals(""))?type.trim():"R";
        
        //根据要四舍五入的小数位 初始化temp
        for (int i = 0; i < col; i++){
            temp+="0";
        }
        
        try {
            // Null or text holding "0E" (a BigDecimal zero such as "0E-8") gives "0" + temp, for
            // example "0.00", or "0." when col is 0.
            if(number==null||number.indexOf("0E")!=-1)
                return "0"+temp;
                
            else if("".equals(number)){
                // Empty input gives "0" when col is 0 or less, otherwise "0" + temp.
                if(col<=0)return "0";
                return "0"+temp;
            }
            else if(!Pattern.matches(reg,number)) return number;
            else if (number.indexOf(".")==-1)
            {
                // A number without a dot gets temp appended when col is positive, so "12" with col
                // 2 gives "12.00".
                if(col<=0)return number;
                return number+temp;
            }

            else{ 
                // T drops the fraction whatever col is, so "12.78" gives "12". Y takes the integer
                // part plus one, so "12.78" gives "13".
                if(type.equals("T")){
                    return number.substring(0, number.lastIndexOf("."));
                }else if(type.equals("Y")){
                    int in = Integer.parseInt(number.substring(0, number.lastIndexOf(".")));
                    in++;
                    return new Integer(in).toString();
                }else if(type.equals("N")){
                    // N appends col zeros and then cuts col digits after the dot, which truncates:
                    // "12.5" with col 2 becomes "12.500" and then "12.50", and "12.789" gives
                    // "12.78".
                    number+=  temp.substring(1);
                    return  number.substring(0, number.lastIndexOf(".")+(col+1));
                }else if(type.equals("A")){
                    // A strips trailing zeros first. "3.000" becomes "3" and then "3.00", a fixed
                    // two decimals whatever col is. "1.2560" with col 2 becomes "1.256", whose
                    // ".256" is longer than ".00", so it is rounded half-up to "1.26". "1.2500"
                    // becomes "1.25" and is kept.
                    String tmpStr = removeDecimalOfZero(number);
                    int index = tmpStr.lastIndexOf(".");
                    if (index == -1){
                        tmpStr=tmpStr+".00";
                        return tmpStr;
                    }else{
                        BigDecimal bd = new BigDecimal(tmpStr);
                        
                        String tmpStr2 = tmpStr.substring(index, tmpStr.length());
                        
                        if (tmpStr2.length() > temp.length()){
                            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP; trailing zeros left by
                            // the rounding are removed again.
                            return removeDecimalOfZero(bd.setScale(col,4).toString());
                        }else{
                            return tmpStr;
                        }
                    }
                }else{
                    // R and any unknown type round half-up to exactly col decimals, so "2.345"
                    // with col 2 gives "2.35" and "2.3" gives "2.30".
                    BigDecimal bd = new BigDecimal(number);
            
                    return bd.setScale(col,4).toString();
                    
                }
            }
               
        } catch (Exception e) {
          e.printStackTrace();
         }
        // Reached only after an exception; the input number is returned unchanged.
        System.out.println("Utils-->setScale-->数字处理出错！");
        return number;
    }
    
    /**
     * Removes trailing zeros after the dot and drops the dot when none remain: "12.3400" gives
     * "12.34", and "12.000" or "12." gives "12". Text without a dot is returned as it is.
     */
    public static String removeDecimalOfZero(String number){
        int index = number.lastIndexOf(".");
        if(index != -1){
            String dec = number.substring(index+1, number.length());
            String inte = number.substring(0, index);
            char x[]=dec.toCharArray();
            int z=0;
            for(int i=x.length-1;i>=0;i--){
                if(x[i] == '0'){
                    z=z+1;
                }else{
                    break;
                }
            }
            if(z == x.length){
                number = inte;
            }else{
                number = inte+"."+dec.substring(0, dec.length()-z);
            }
        }
        return number;
    }
    
    public static String replaceFuzzy(String inStr) {
        try {
            // The cut to 50 chars happens before escaping, so the result can be much longer than
            // 50.
            if (inStr.length() > 50) {
                inStr = inStr.substring(0, 50);
            }

            inStr = inStr.toLowerCase();
            
            // Same bracket escapes as specCharInSQL, applied after lowercasing; single quotes are
            // then doubled with the replacement "''".
            if (inStr.indexOf("[") != -1) {
                inStr = inStr.replaceAll("\\[", "\\[\\[\\]");
            }
            
            if (inStr.indexOf("%") != -1) {
                inStr = inStr.replaceAll("\\%", "\\[\\%\\]");
            }
            
            if (inStr.indexOf("_") != -1) {
                inStr = inStr.replaceAll("\\_", "\\[\\_\\]");
            }
            
            if (inStr.indexOf("\\") != -1) {
                inStr = inStr.replaceAll("\\\\", "\\[\\\\]");
            }
            
            if (inStr.indexOf("'") != -1) {
                inStr = inStr.replaceAll("\\'", "\\''");
            }
            
            // Each lowercase letter becomes a two-case class, so "Ab%" becomes "ab[%]", then
            // "[aA]b[%]", then "[aA][bB][%]". Each step only inserts its own letter plus an
            // uppercase one, which no later step looks for, so the classes are never nested. A
            // null input prints a stack trace and returns null.
            if (inStr.indexOf("a") != -1) {
                inStr = inStr.replaceAll("a", "[aA]");
            }
            
            if (inStr.indexOf("b") != -1) {
                inStr = inStr.replaceAll("b", "[bB]");
            }
            
            if (inStr.indexOf("c") != -1) {
                inStr = inStr.replaceAll("c", "[cC]");
            }
            
            if (inStr.indexOf("d") != -1) {
                inStr = inStr.replaceAll("d", "[dD]");
            }
            
            if (inStr.indexOf("e") != -1) {
                inStr = inStr.replaceAll("e", "[eE]");
            }
            
            if (inStr.indexOf("f") != -1) {
                inStr = inStr.replaceAll("f", "[fF]");
            }
            
            if (inStr.indexOf("g") != -1) {
                inStr = inStr.replaceAll("g", "[gG]");
            }
            
            if (inStr.indexOf("h") != -1) {
                inStr = inStr.replaceAll("h", "[hH]");
            }
            
            if (inStr.indexOf("i") != -1) {
                inStr = inStr.replaceAll("i", "[iI]");
            }
            
            if (inStr.indexOf("j") != -1) {
                inStr = inStr.replaceAll("j", "[jJ]");
            }
            
            if (inStr.indexOf("k") != -1) {
                inStr = inStr.replaceAll("k", "[kK]");
            }
            
            if (inStr.indexOf("l") != -1) {
                inStr = inStr.replaceAll("l", "[lL]");
            }
            
            if (inStr.indexOf("m") != -1) {
                inStr = inStr.replaceAll("m", "[mM]");
            }
            
            if (inStr.indexOf("n") != -1) {
                inStr = inStr.replaceAll("n", "[nN]");
            }
            
            if (inStr.indexOf("o") != -1) {
                inStr = inStr.replaceAll("o", "[oO]");
            }
            
            if (inStr.indexOf("p") != -1) {
                inStr = inStr.replaceAll("p", "[pP]");
            }
            
            if (inStr.indexOf("q") != -1) {
                inStr = inStr.replaceAll("q", "[qQ]");
            }
            
            if (inStr.indexOf("r") != -1) {
                inStr = inStr.replaceAll("r", "[rR]");
            }
            
            if (inStr.indexOf("s") != -1) {
                inStr = inStr.replaceAll("s", "[sS]");
            }
            
            if (inStr.indexOf("t") != -1) {
                inStr = inStr.replaceAll("t", "[tT]");
            }
            
            if (inStr.indexOf("u") != -1) {
                inStr = inStr.replaceAll("u", "[uU]");
            }
            
            if (inStr.indexOf("v") != -1) {
                inStr = inStr.replaceAll("v", "[vV]");
            }
            
            if (inStr.indexOf("w") != -1) {
                inStr = inStr.replaceAll("w", "[wW]");
            }
            
            if (inStr.indexOf("x") != -1) {
                inStr = inStr.replaceAll("x", "[xX]");
            }            
            if (inStr.indexOf("y") != -1) {
                inStr = inStr.replaceAll("y", "[yY]");
            }
            if (inStr.indexOf("z") != -1) {
                inStr = inStr.replaceAll("z", "[zZ]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inStr;
    }


}
