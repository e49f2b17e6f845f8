/*
 * Builds the fax web-service endpoint once, when the class loads, and offers static calls that
 * send a request to it. The static block reads FAX_SERVER_ADD from a properties file under the
 * JBoss path and puts it in front of the service path. If the file is missing or unreadable, the
 * error is printed and WS_ADD stays the bare service path. Each public method then creates a fresh
 * EntFaxWebServiceClient, gets a port for WS_ADD and returns the service's string reply unchanged.
 */
package common.fax;

import taldedex.EntSys;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.entsoft.EntFaxWebServiceClient;
import net.entsoft.EntFaxWebServicePortType;

/**
 * 将生成的Web服务客户端组装在一起。
 */
public class FaxWSAssembly {
	
	private static String WEEKDIFF = "3";	//周的差值   即       ||--w3--]  【w2--||--w1--]   【w0--


	/**
	 * Starts as the relative service path; the static block rewrites it to base address plus this
	 * path.
	 */
	private static String WS_ADD = "EnterCRMInterface/services/EntFaxWebService";
	private static final String DEFAULT_ADD = "http://192.168.1.158:8080/";

    /**
     * Resolved once, when the class is initialized.
     */
    private static final String PROP_PATH = (EntSys.getJbossPath() + "jb3-tom4/bin/xy.properties");

    static {
       InputStream is = null;
       Properties prop = null;
       try
       {
           is = new FileInputStream(PROP_PATH);
           prop = new Properties();
           prop.load(is);
           // The base is joined with no separator, so FAX_SERVER_ADD must end with a slash.
           WS_ADD = prop.getProperty("FAX_SERVER_ADD",DEFAULT_ADD) + WS_ADD;
           System.out.println("传真服务器地址：" + WS_ADD);
       } catch (FileNotFoundException fe)
       {
           System.err.println("FaxWSAssembly.enclosing_method()." + fe.getMessage());
       } catch (IOException e)
       {
           System.err.println("FaxWSAssembly.enclosing_method()." + e.getMessage());
       } finally
       {
           if (is != null)
           {
               try
               {
                   is.close();
               } catch (IOException e1)
               {
               }
           }
       }
    }

	/*
	 * 查询传真发送情况(主要用于发送给普通传真后查询发送的结果)
	 */
	public static String qryFaxSendResult(String faxID){
		EntFaxWebServiceClient service = new EntFaxWebServiceClient();
		EntFaxWebServicePortType type = service.getEntFaxWebServiceHttpPort(WS_ADD);
		return type.querySingleFax(faxID);
	}
	
	/*
	 * 查询未收取的传真
	 */
	public static String qryFaxReceived(String faxAdd){
		EntFaxWebServiceClient service = new EntFaxWebServiceClient();
		EntFaxWebServicePortType type = service.getEntFaxWebServiceHttpPort(WS_ADD);
		// Always sends the literal "enterfax" as the first argument and WEEKDIFF as the third.
		return type.receiveFax("enterfax",faxAdd,WEEKDIFF);
	}
	
	public static String invokeWebServiceFax(String strXML){

		EntFaxWebServiceClient service = new EntFaxWebServiceClient();
		EntFaxWebServicePortType type = service.getEntFaxWebServiceHttpPort(WS_ADD);

		System.out.println("FaxWSAssembly.invokeWebServiceFax()");
		
		return type.doWebServiceAction(strXML);
	}
}
