/*
 * Builds and shows a new AlertDialog on each call to show, tied to the activity given at
 * construction; only the positive button acts, while the negative one has no listener and just
 * closes the dialog.
 */
package comida.clock.wallpaper.leather.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Asks before the activity is left: yes finishes it, no keeps it open. */
public class ExitDialog {

    private final Activity activity;

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish ends only this activity; the button click closes the dialog by
                        // itself.
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
