/*
 * Timer task that prints "Hi" and runs the same two scans as FaxesClosure. After a scan in which
 * faxes.isEnd is set, it cancels the shared m_timer.
 */
package common.fax;

import java.util.TimerTask;

class FaxesClosure2 extends TimerTask {
    private final Faxes faxes;

    FaxesClosure2(Faxes faxes) {
        this.faxes = faxes;
    }

    public void run() {

        System.out.println("Hi");
        faxes.myScanATrunkCh();
        faxes.myScanFaxCh();

        if (faxes.isEnd) faxes.m_timer.cancel(); //停止计划任务
    }
}
