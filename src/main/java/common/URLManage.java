/*
 * readURL fetches a URL with HttpURLConnection's default GET and returns the body as one string. A
 * malformed URL or an I/O error prints a message and returns null, while an empty body returns "".
 * The connection is disconnected in finally on every path.
 */
package common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <b>功能</b>：管理URL访问的工具类 <br>
 * <b>使用方法</b>：readURL 静态方法
 */

public class URLManage {
    /**
     * 读取URL中的信息
     * @param strURL URL地址
     * @return URL返回的内容，出错时返回null
     */
    public static String readURL(String strURL){
        // Lines are joined with their terminators dropped, so a body of "a\nb" comes back as "ab".
        String strRet="";
        HttpURLConnection httpURLCon = null;
        try{
            URL url = new URL(strURL);
            httpURLCon = (HttpURLConnection)url.openConnection();

            // No charset is given, so the platform default decodes the bytes; an HTTP error status
            // surfaces as an IOException from getInputStream.
            BufferedReader in = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream()));

            String line;
            while((line=in.readLine())!=null){
                strRet+=line;
            }
            in.close();
            in = null;
            url=null;

        } catch(MalformedURLException mue){
            System.out.println("mue:"+ mue.getMessage());
            return null;
        } catch(IOException io){
            System.out.println("io:" + io.getMessage());
            return null;
        } finally
        {
            // Runs on success and on failure; a null connection means openConnection never
            // returned.
            try{
                if(httpURLCon!=null)
                    httpURLCon.disconnect();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return strRet;

    }

}
