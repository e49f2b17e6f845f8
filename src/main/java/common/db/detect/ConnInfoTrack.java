/*
 * Times work per thread: record stores the current time and two caller frames under the thread's
 * string form in a static map shared by all instances, printDebugInfo prints elapsed milliseconds
 * per entry, and finishOneRecord removes the entry.
 */
package common.db.detect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConnInfoTrack {

	private static Map<String,ArrayList> cacheInfo = new HashMap<String,ArrayList>();
	
	/**
	 * 清除一个线程的记录
	 */
	public void finishOneRecord(){
		
		cacheInfo.remove(Thread.currentThread().toString());
	}
	
	public void printDebugInfo(){
		
        long currentTime = System.currentTimeMillis(); 
        for(Map.Entry<String, ArrayList> detail : cacheInfo.entrySet()){
        	System.out.println(detail.getValue().get(1).toString()+"运行了"+(currentTime-((Long)detail.getValue().get(0)).longValue()));
        }
	}
	
	/**
	 * 记录一个线程的运行情况
	 */
	public void record(){
		ArrayList trackInfoList = new ArrayList();
		trackInfoList.add(System.currentTimeMillis());
		StackTraceElement stElements[] = (new Throwable()).getStackTrace();
		// Index 0 is record itself, so frames 3 and 4 lie further up the call chain; a stack under
		// five frames deep throws ArrayIndexOutOfBoundsException.
		trackInfoList.add(stElements[3].toString()+"行号"+stElements[3].getLineNumber()+stElements[4].toString()+"行号"+stElements[4].getLineNumber()); 
		cacheInfo.put(Thread.currentThread().toString(), trackInfoList);
	}
       
}
