/*
 * Keeps one shared UrlFilterLoad, filled from the database on the first init call; getInstance
 * ignores the tenant and returns null before init.
 */
package common.cache.urlfilter;

public class UrlFilterCache {

	private static UrlFilterLoad urlload;	
	public static void init(){		
		if(UrlFilterCache.urlload == null){
			System.out.println("开始缓存URL过滤值");
			UrlFilterCache.urlload = new UrlFilterLoad();
			UrlFilterCache.urlload.loadUrlFilterData();
			System.out.println("缓存URL过滤值结束");
		}					
	}
	
	public static UrlFilterLoad getInstance(String tenantID) {				  
		return urlload;
	}

}
