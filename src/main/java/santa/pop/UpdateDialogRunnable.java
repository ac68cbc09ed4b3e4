/*
 * Builds and shows the update alert dialog on the thread that runs it; showDialog posts it to the
 * UI thread. The message sits in a horizontally centred TextView, and the link goes only to the
 * Update button's listener.
 */
package santa.pop;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.TextView;

class UpdateDialogRunnable implements Runnable {
	private final String message;
	private final String link;

    UpdateDialogRunnable(String message, String link) {
        this.message = message;
        this.link = link;
    }
    
	@Override
	public void run() {
		// The event is sent before the dialog is shown, so it counts each time the dialog is
		// shown, whatever the user chooses.
		BubblesActivity._activity.SendTracker("Update dialog poped");

      AlertDialog.Builder dialog = new AlertDialog.Builder(BubblesActivity._activity);
      dialog.setTitle("Update");
      TextView myMsg = new TextView(BubblesActivity._activity);

      myMsg.setText(message); 
      myMsg.setGravity(Gravity.CENTER_HORIZONTAL);

      dialog.setView(myMsg);

      dialog.setPositiveButton("Update",new UpdateButtonListener(this, link));
      dialog.setNegativeButton("Skip", new SkipButtonListener(this));
      dialog.show();
	}
}
