package common.db.detect;

/**
 * 数据库连接检测接口
 *
 */
public interface DBConnDetector {

	/**
	 * 对象是否已经被缓存
	 * @param dataSourceName
	 */
	public boolean isCached(String dataSourceName);
	
	/**
	 * 连接是否溢出
	 * @param dataSourceName
	 */
	public boolean isOverLoad(String dataSourceName);
	
	/**
	 * 缓存检测对象
	 * @param dataSourceName
	 */
	public void cachingDetect(String dataSourceName);
}
