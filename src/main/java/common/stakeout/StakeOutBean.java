package common.stakeout;

/**
 * 监控数据获取
 */
public class StakeOutBean {

	public void GetAllStakeOutInfo() {
	}
}
