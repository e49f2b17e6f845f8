package blackcat;

/**
 * 每天一次的工作
 */
public class OnedayOnce {

	public void doOnedayOnce() {
	}
}
