package msnrobot;

/**
 * Stand-in for the MSN messenger robot: the MSN service no longer exists,
 * so the thread only runs until it is stopped.
 */
public class MsnRobot implements Runnable {
	private volatile boolean isStart = true;

	public void run() {
		while (isStart) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void setStart(boolean inStart) {
		isStart = inStart;
	}
}
