/*
 * Handles the update dialog's Skip button by only sending a "Skip clicked" analytics event; the
 * alert dialog closes itself.
 */
package santa.pop;

import android.content.DialogInterface;

class SkipButtonListener implements DialogInterface.OnClickListener {
    SkipButtonListener(UpdateDialogRunnable outer) {
        this.outer = outer;
    }

    final UpdateDialogRunnable outer;

	@Override
	public void onClick(DialogInterface dialog, int which) {
        BubblesActivity._activity.SendTracker("Skip clicked");
	}
}
