// Stand-in for the RateMe library's RateMeDialog (not served by any registry): the app's name and
// icon, and buttons to rate it in the store, share it, mail feedback or decline.
package com.androidsx.rateme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateMeDialog extends DialogFragment {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static final class Builder {
        private final Bundle args = new Bundle();

        public Builder(String appPackage, String appName) {
            args.putString("package", appPackage);
            args.putString("name", appName);
        }

        public Builder setHeaderBackgroundColor(int color) {
            args.putInt("headerColor", color);
            return this;
        }

        public Builder enableFeedbackByEmail(String email) {
            args.putString("email", email);
            return this;
        }

        public Builder showAppIcon(int iconRes) {
            args.putInt("icon", iconRes);
            return this;
        }

        public Builder setShowShareButton(boolean show) {
            args.putBoolean("share", show);
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color) {
            args.putInt("rateColor", color);
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color) {
            args.putInt("ratePressedColor", color);
            return this;
        }

        public RateMeDialog build() {
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final Bundle args = getArguments();
        final String appPackage = args.getString("package");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView header = new TextView(activity);
        header.setText(args.getString("name"));
        header.setTextColor(Color.WHITE);
        header.setTextSize(20);
        header.setPadding(24, 24, 24, 24);
        header.setBackgroundColor(args.getInt("headerColor", Color.DKGRAY));
        header.setCompoundDrawablesWithIntrinsicBounds(args.getInt("icon"), 0, 0, 0);
        header.setCompoundDrawablePadding(16);
        layout.addView(header);

        Button rate = addButton(layout, "Rate", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + appPackage)));
                }
                RateMeDialogTimer.stopAsking(activity);
                dismiss();
            }
        });
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(args.getInt("ratePressedColor", Color.GRAY)));
        background.addState(new int[0], new ColorDrawable(args.getInt("rateColor", Color.DKGRAY)));
        rate.setBackground(background);
        rate.setTextColor(Color.WHITE);

        if (args.getBoolean("share")) {
            addButton(layout, "Share", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, STORE_PAGE + appPackage);
                    startActivity(Intent.createChooser(send, null));
                }
            });
        }
        if (args.getString("email") != null) {
            addButton(layout, "Feedback", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString("email")))
                            .putExtra(Intent.EXTRA_SUBJECT, args.getString("name")));
                }
            });
        }
        addButton(layout, "No thanks", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateMeDialogTimer.stopAsking(activity);
                dismiss();
            }
        });
        return new AlertDialog.Builder(activity).setView(layout).create();
    }

    private static Button addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }
}
