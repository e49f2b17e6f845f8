/*
 * Timer task that, on each tick, calls myScanATrunkCh and then myScanFaxCh on the Faxes instance
 * it holds.
 */
package common.fax;

import java.util.TimerTask;

class FaxesClosure extends TimerTask {
    private final Faxes faxes;

    FaxesClosure(Faxes faxes) {
        this.faxes = faxes;
    }

    public void run() {
        faxes.myScanATrunkCh();
        faxes.myScanFaxCh();
    }
}
