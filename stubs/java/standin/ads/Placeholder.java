/*
 * Shared by the ad network stand-ins: the plain placeholder ad they show, a solid box with the
 * word "Ad" in white on the network's colour, as a banner view or a full-screen view.
 */
package standin.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class Placeholder {
    private Placeholder() {
    }

    public static void style(TextView view, int color) {
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
    }

    /** Shows the full-screen placeholder; onClose runs when it is closed. */
    public static Dialog show(Context context, int color, final Runnable onClose) {
        TextView view = new TextView(context);
        style(view, color);
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClose.run();
            }
        });
        dialog.show();
        return dialog;
    }
}
