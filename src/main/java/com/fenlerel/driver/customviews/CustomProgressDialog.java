/*
 * Wraps an Android Dialog that shows a tinted, indeterminate progress bar with an optional message
 * line. The constructor builds the whole view once. After that, showProgress sets the message and
 * shows the dialog, and dismissProgress hides it, so one instance can be shown and hidden many
 * times.
 */
package com.fenlerel.driver.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlerel.driver.impl.R;
import com.fenlerel.driver.utils.Utility;

public class CustomProgressDialog {

    private Dialog mDialog;

    private TextView mTxtMessage;

    public CustomProgressDialog(Context context) {
        mDialog = new Dialog(context, R.style.style_new_dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        // A transparent window background means only the inflated layout is drawn, with no window
        // panel behind it.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View lytMain = inflater.inflate(R.layout.custom_progress_dialog, null);
        ProgressBar bar = lytMain.findViewById(R.id.progress);
        // MULTIPLY tints the spinner drawable with the login_background colour resource.
        bar.getIndeterminateDrawable().setColorFilter(
                context.getResources().getColor(R.color.login_background), PorterDuff.Mode.MULTIPLY);

        mDialog.setContentView(lytMain);

        // Neither an outside touch nor the back key closes the dialog; in this class only
        // dismissProgress calls dismiss.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mTxtMessage = mDialog.findViewById(R.id.tvProgressMessage);
    }

    public void showProgress(String message) {
        // When Utility.isValueNullOrEmpty accepts the message, the text view is set to GONE and
        // the spinner shows alone.
        if (Utility.isValueNullOrEmpty(message)) {
            mTxtMessage.setVisibility(View.GONE);
        } else {
            mTxtMessage.setVisibility(View.VISIBLE);
            mTxtMessage.setText("" + message);
        }

        if (mDialog != null)
            mDialog.show();
    }

    public void dismissProgress() {
        if (mDialog != null || mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
