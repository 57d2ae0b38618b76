/*
 * Two-button dialog that reuses the exit layout with a title, message and button labels supplied
 * by the caller, styled by PauseDialog. The positive button tries to open this app's page in an
 * installed store app through a market: URI, and the negative one only dismisses. The constructor
 * calls show itself, so creating the dialog displays it.
 */
package com.zalletia.diet;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class MessageDialog extends Dialog {

    public MessageDialog(final Context context, String title, String message, String positive, String negative) {
        super(context, R.style.PauseDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);

        TextView iconText = (TextView) findViewById(R.id.txt_icon);
        TextView yesText = (TextView) findViewById(R.id.txt_dialog_yes);
        TextView noText = (TextView) findViewById(R.id.txt_dialog_no);
        iconText.setTypeface(FontHelper.getTypeface(context, FontHelper.ICON_FONT));
        ((TextView) findViewById(R.id.txt_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.txt_dialog_title1)).setText(message);
        yesText.setText(positive);
        noText.setText(negative);

        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getPackageName makes the link point at whatever package the app is built
                    // under.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // no store app installed
                }
                // Dismissed in both cases, so the dialog closes even when no activity handles the
                // link.
                dismiss();
            }
        });

        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        show();
    }
}
