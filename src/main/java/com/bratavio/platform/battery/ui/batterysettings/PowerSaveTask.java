/*
 * Runs the shared power saving work and, when it finishes, pushes the result into a
 * BatterySaveCardFragment held only weakly, so the task does not keep the fragment alive. If the
 * fragment is gone by then, the result is dropped.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import com.bratavio.platform.battery.ui.PowerSavingTask;

import java.lang.ref.WeakReference;

class PowerSaveTask extends PowerSavingTask
{
    private WeakReference<BatterySaveCardFragment> fragmentRef;

    @Override
    protected void onPostExecute(final Void o) {
        // Forwards to finishPowerSaving so the fragment is updated after the background work
        // completes.
        this.finishPowerSaving((Void) o);
    }

    public PowerSaveTask(final BatterySaveCardFragment referent) {
        super();
        this.fragmentRef = new WeakReference<BatterySaveCardFragment>(referent);
    }

    @Override
    protected void finishPowerSaving(final Void void1) {
        super.finishPowerSaving(void1);
        if (this.fragmentRef.get() != null) {
            this.fragmentRef.get().resultCode = 3;
            this.fragmentRef.get().showCardResult(2);
            this.fragmentRef.get().showResultScreen2();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.fragmentRef.get() == null) {
        }
    }
}
