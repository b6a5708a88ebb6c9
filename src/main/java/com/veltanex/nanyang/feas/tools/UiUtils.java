/*
 * Shared Android UI helpers: a centered custom toast with a success or error icon, modal dialogs
 * built from app layouts, a GPS-off prompt, activity launches with a fade transition, span-based
 * text styling and a ListView height fix. All methods are static and hold no state, apart from
 * each dialog's own local listeners and handler. The dialog helpers call show() before
 * setContentView. The launch helpers then call overridePendingTransition, so the fade applies to
 * the launch just made. moveToLoginActivity reads the saved login flag to decide whether to open
 * the login screen.
 */
package com.veltanex.nanyang.feas.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.UserLoginActivity;
import com.veltanex.nanyang.feas.network.AsyncHttpWraper;

import de.keyboardsurfer.android.widget.crouton.Style;

@SuppressWarnings("deprecation")
public class UiUtils {

    /**
     * The message code that the delayed handler in showDialog3SecondClose posts and then matches
     * before dismissing.
     */
    private static final int MSG_FINISH_FRAGMENT = 1;

    /**
     * Does nothing when mActivity is null. The style is compared by its toString() text: only a
     * style whose text equals Style.CONFIRM's gets the success icon, and every other style gets
     * the error icon.
     */
    public static void showCrouton(Activity mActivity, CharSequence msg, Style style) {
        if (mActivity != null) {
            View view = LinearLayout.inflate(mActivity, R.layout.view_message, null);
            ImageView iv = (ImageView) view.findViewById(R.id.message_icon);
            TextView mes = (TextView) view.findViewById(R.id.message_info);
            if (style.toString().equals(Style.CONFIRM.toString())) {
                iv.setImageResource(R.drawable.iv_success_meesage);
            } else {
                iv.setImageResource(R.drawable.iv_error_meesage);
            }
            mes.setText(msg);
            // The toast is built on the application context and shows the inflated layout at
            // screen center for the short duration.
            Toast toast = new Toast(mActivity.getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Same as the CharSequence overload, except that msg is a string resource id.
     */
    public static void showCrouton(Activity mActivity, int msg, Style style) {
        if (mActivity != null) {
            View view = LinearLayout.inflate(mActivity, R.layout.view_message, null);
            ImageView iv = (ImageView) view.findViewById(R.id.message_icon);
            TextView mes = (TextView) view.findViewById(R.id.message_info);
            if (style.toString().equals(Style.CONFIRM.toString())) {
                iv.setImageResource(R.drawable.iv_success_meesage);
            } else {
                iv.setImageResource(R.drawable.iv_error_meesage);
            }
            // The int is resolved through getString, so it must be a valid string resource id or
            // the lookup throws.
            mes.setText(mActivity.getString(msg));
            Toast toast = new Toast(mActivity.getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showTwoDialog(Context mContext, String str,
                                     View.OnClickListener clicklisten) {
        // show() runs before setContentView because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier. The findViewById calls below then see the
        // custom layout.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.alert_two_dialog);
        Button sureButton = (Button) dialog.findViewById(R.id.btn_sure);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        TextView messageView = (TextView) dialog.findViewById(R.id.txt_show);
        messageView.setText(str);
        // The sure button runs only the caller's listener, and nothing here dismisses the dialog
        // on that click. The cancel button below always dismisses it.
        sureButton.setOnClickListener(clicklisten);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Makes the back key and outside touches leave the dialog open, so the buttons are the
        // only way out.
        dialog.setCancelable(false);
    }

    /**
     * Like showTwoDialog, but the caller supplies both click listeners. Neither button dismisses
     * the dialog unless its listener does.
     */
    public static void showTwoDialog1(Context mContext, String str,
                                      View.OnClickListener sureListener, View.OnClickListener cancelListener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.alert_two_dialog);
        Button sureButton = (Button) dialog.findViewById(R.id.btn_sure);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        TextView messageView = (TextView) dialog.findViewById(R.id.txt_show);
        messageView.setText(str);
        sureButton.setOnClickListener(sureListener);
        cancelButton.setOnClickListener(cancelListener);
        dialog.setCancelable(false);
    }

    /**
     * Shows the message in the send-success layout with no buttons wired here. It is not
     * cancelable by the back key or by touches outside.
     */
    public static void showDialog(Context mContext, String str) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.send_success_dialog);
        TextView messageView = (TextView) dialog.findViewById(R.id.txt_show);
        messageView.setText(str);
        dialog.setCancelable(false);
    }

    /**
     * Shows the send-success layout with a fixed timing text from resources, then closes it by
     * itself 2000 ms later.
     */
    public static void showDialog3SecondClose(Context mContext, String str) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.send_success_dialog);
        TextView messageView = (TextView) dialog.findViewById(R.id.txt_show);
        TextView timeView = (TextView) dialog.findViewById(R.id.time_text);
        messageView.setText(str);
        timeView.setText(mContext.getString(R.string.dialog_alert1));
        dialog.setCancelable(false);
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, normally the UI thread.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_FINISH_FRAGMENT) {
                    dialog.dismiss();
                }
                super.handleMessage(msg);
            }
        };
        mHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 2000);
    }

    /**
     * Acts only when the GPS provider is off and isUser is true; in every other case it returns
     * without showing anything.
     */
    public static void initGPS(final Context context, boolean isUser) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            if (isUser) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage(context.getString(R.string.no_gps));
                dialog.setPositiveButton(context.getString(R.string.no_gps_yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The context is cast to Activity here, so the method must be given an
                        // Activity for this button to work. The settings screen is opened with
                        // request code 0.
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        ((Activity) context).startActivityForResult(intent, 0);
                    }
                });
                dialog.setNeutralButton(context.getString(R.string.no_gps_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Besides closing the prompt, the decline button resets the shared
                        // AsyncHttpWraper.isShow flag to 0.
                        AsyncHttpWraper.isShow = 0;
                    }
                });
                dialog.show();
            }
        }
    }

    public static void showOneDialog(Context context, String str, final View.OnClickListener clicklisten) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.alert_dialog);
        Button backButton = (Button) dialog.findViewById(R.id.btn_back);
        TextView messageView = (TextView) dialog.findViewById(R.id.txt_show);
        messageView.setText(str);
        backButton.setOnClickListener(clicklisten);
        // The back button runs only the caller's listener. The dialog cannot be cancelled, so it
        // closes only if that listener closes it.
        backButton.setEnabled(true);
        dialog.setCancelable(false);
    }

    /**
     * Throws IllegalStateException when fromActivity is null, before any launch is tried.
     */
    public static void startActivity(Activity fromActivity, Intent intent) {
        if (fromActivity == null) {
            throw new IllegalStateException("Fragment " + fromActivity + " not attached to Activity");
        }
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startActivityForResult(Activity fromActivity, Intent destIntent, int requestCode) {
        fromActivity.startActivityForResult(destIntent, requestCode);
        fromActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startLoginActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, UserLoginActivity.class);
        // Request code 101 is what the calling activity sees in onActivityResult when the login
        // screen returns.
        fromActivity.startActivityForResult(intent, 101);
        fromActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns true when the stored LOGIN_STATE is false and the login screen was launched with
     * request code 101. It returns false when the user is already logged in; a missing setting
     * counts as logged out.
     */
    public static boolean moveToLoginActivity(Activity fromActivity) {
        boolean state = PreferenceSettings.getSettingBoolean(fromActivity, PreferenceSettings.SettingsField.LOGIN_STATE,
                false);
        if (!state) {
            Intent intent = new Intent(fromActivity, UserLoginActivity.class);
            fromActivity.startActivityForResult(intent, 101);
            fromActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return false;
    }

    // 下划线
    public static void textSpan(TextView tv, String text, int color) {
        // The color is set on the whole TextView, while the underline span covers every character
        // of text.
        tv.setTextColor(color);
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
    }

    // 粗体
    public static void textBold(TextView tv, String text, int length) {
        SpannableString sp = new SpannableString(text);
        // Bolds the range from 0 up to, but not including, length. The length must be between 0
        // and text.length().
        sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
    }

    // 字体颜色
    public static void textSpanColor(TextView tv, String text, int color, int start) {
        SpannableString sp = new SpannableString(text);
        // Colors the text from start to the end. For example, "Total: 12" with start 7 colors
        // "12".
        sp.setSpan(new ForegroundColorSpan(color), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
    }

    // 字体颜色和大小
    public static void textSpanColorAndSize(TextView tv, String text, int color, int start) {
        SpannableString sp = new SpannableString(text);
        // AbsoluteSizeSpan with one argument is in pixels, so the tail from start gets 38 px text
        // in the given color.
        sp.setSpan(new AbsoluteSizeSpan(38), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(color), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
    }

    // 字体颜色和大小
    public static void textSpanColor2(TextView tv, String text, int color, int start) {
        SpannableString sp = new SpannableString(text);
        // The span ends two characters before the end, so the last two characters keep the default
        // size and color. For example, "Score 95kg" with start 6 styles only "95" at 28 px. The
        // start must not exceed text.length() - 2.
        sp.setSpan(new AbsoluteSizeSpan(28), start, text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(color), start, text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
    }

    // 字体颜色
    public static void textSpanColor3(TextView tv, String text, int color, int start) {
        SpannableString sp = new SpannableString(text);
        // Leaves the last character unstyled. For example, "Paid 40%" with start 5 colors only
        // "40".
        sp.setSpan(new ForegroundColorSpan(color), start, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
    }

    // 字体颜色
    public static void textSpanColor4(TextView tv, String text, int color, int start, int end) {
        SpannableString sp = new SpannableString(text);
        // Colors the half-open range from start to end, and 0 ≤ start ≤ end ≤ text.length() must
        // hold.
        sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
    }

    public static void rbSpanColor(RadioButton rb, String text, int color, int start) {
        SpannableString sp = new SpannableString(text);
        // Colors the RadioButton's text the way textSpanColor2 does, stopping two characters
        // before the end.
        sp.setSpan(new ForegroundColorSpan(color), start, text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rb.setText(sp);
    }

    /**
     * Sets the ListView's height to the sum of all rows plus dividers, so every row is laid out
     * without the list scrolling itself. Returns with no change when there is no adapter. The list
     * must already have layout params.
     */
    public static void getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();

        if (mAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a new view for each row. Measuring with
            // UNSPECIFIED gives each row its natural height regardless of the list's width.
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
            Log.w("Other" + i, String.valueOf(totalHeight));
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider count is rows minus one; for example 3 rows of 50 px with a 2 px divider give
        // 154. An empty adapter gives no divider term.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(mAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
