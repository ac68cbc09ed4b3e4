/*
 * Handles the update dialog's Update button: sends an "Update clicked" event, then opens the link
 * given to showDialog with an ACTION_VIEW intent started from the current activity.
 */
package santa.pop;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateButtonListener implements DialogInterface.OnClickListener{
    UpdateButtonListener(UpdateDialogRunnable outer, String link) {
        this.outer = outer;
        this.link = link;
    }

    private final UpdateDialogRunnable outer;
	/**
	 * Parsed into a Uri only when the button is clicked.
	 */
	private final String link;

	@Override
	public void onClick(DialogInterface dialog, int which) {
        BubblesActivity._activity.SendTracker("Update clicked");
		BubblesActivity._activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
}
