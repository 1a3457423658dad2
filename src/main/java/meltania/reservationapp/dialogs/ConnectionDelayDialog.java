/*
 * Shows a fixed "sorry for the delay" Yes/No popup over the activity currently held by App,
 * storing the dialog in the shared AppState.alertDialog field and replacing whatever it held
 * before. Any exception, such as a null current activity, is caught and only printed, so no popup
 * appears in that case.
 */
package meltania.reservationapp.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.App;
import meltania.reservationapp.commons.AppState;

public class ConnectionDelayDialog {
    @SuppressLint("NewApi")
    public static void showDelayPopup() {

        try {
            LayoutInflater inflater = App.getCurrentActivity().getLayoutInflater();
            // Inflated with a null parent because the AlertDialog provides the window the view
            // ends up in.
            View view = inflater.inflate(R.layout.alert_popup, null);
            Button yesClick = (Button) view.findViewById(R.id.yes_click);
            Button noClick = (Button) view.findViewById(R.id.no_click);
            TextView titleTxt = (TextView) view.findViewById(R.id.title_txt);
            TextView msgTxt = (TextView) view.findViewById(R.id.message_txt);
            titleTxt.setText("Sorry for the delay");
            msgTxt.setText("We had some trouble connecting, but should have you moving shortly.");
            yesClick.setText("Yes");
            noClick.setText("No");
            AppState.alertDialog = new AlertDialog.Builder(App.getCurrentActivity()).setView(view).create();
            // Removing the title and making the window background transparent leaves only the
            // custom layout visible.
            AppState.alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            AppState.alertDialog.setView(view);
            AppState.alertDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            AppState.alertDialog.show();
            // With both cancel options disabled, neither the back button nor touches outside the
            // popup dismiss it.
            AppState.alertDialog.setCanceledOnTouchOutside(false);
            AppState.alertDialog.setCancelable(false);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
