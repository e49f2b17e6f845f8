package mail;

/**
 * 营销管理的批量发邮件线程
 */
public class GroupSendController implements Runnable {
	private boolean isStart = true;

	public void run() {
	}

	public void setStart(boolean inStart) {
		isStart = inStart;
	}
}
