/*
 * Static helpers used across screens: unit conversion and screen size from the application's
 * display metrics, soft-keyboard toggling, checks on views and input strings, decimal rounding and
 * formatting, dialog sizing, app version lookup, and decoding of backslash escapes and loose
 * numeric text. No method keeps state between calls. The metric and version helpers reach the app
 * through App.getApp(), so the application object must already exist when they run.
 */
package com.cyrivia.otc.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrivia.otc.App;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {


    public static int dip2px(float dpValue) {
        final float scale = App.getApp().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10dp at density 2.75 gives 27.5 + 0.5 = 28. Negative inputs are cast toward
        // zero instead.
        return (int) (dpValue * scale + 0.5f);
    }


    public static int px2dip(float pxValue) {
        final float scale = App.getApp().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    public static int px2sp(float pxValue) {
        // scaledDensity includes the user's font-size setting, so sp conversions, unlike dp ones,
        // change when that setting does.
        final float fontScale = App.getApp().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }


    public static int sp2px(float spValue) {
        final float fontScale = App.getApp().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getScreenWidth() {
        return App.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return App.getApp().getResources().getDisplayMetrics().heightPixels;
    }


    public static void hideInputSoft(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it hidden.
        // showInputSoft below makes the identical call, so either one shows or hides depending on
        // the keyboard's state at the time.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showInputSoft(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static String unicode2Str(String src) {
        int len = src.length();
        StringBuffer buf = new StringBuffer(len);
        int i = 0;
        while (i < len) {
            char c = src.charAt(i++);
            if (c == '\\') {
                c = src.charAt(i++);
                if (c == 'u') {
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        c = src.charAt(i++);
                        switch (c) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + c - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + c - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + c - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    // A surrogate pair written as two escapes comes out as two chars appended in
                    // order, which still forms the full code point.
                    buf.append((char) value);
                } else {
                    if (c == 't') {
                        c = '\t';
                    } else if (c == 'r') {
                        c = '\r';
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 'f') {
                        c = '\f';
                    }
                    buf.append(c);
                }
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    public static boolean isNull(EditText editText) {
        // True for a missing view, missing text, or zero length. Text made of only spaces counts
        // as filled in.
        if (editText == null || editText.getText() == null) {
            return true;
        }
        if (TextUtils.isEmpty(editText.getText().toString())) {
            return true;
        }
        return false;
    }

    public static boolean isNull(TextView textView) {
        if (textView == null || textView.getText() == null) {
            return true;
        }
        if (TextUtils.isEmpty(textView.getText().toString())) {
            return true;
        }
        return false;
    }


    public static boolean isEmail(String strEmail) {
        if (TextUtils.isEmpty(strEmail))
            return false;
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return strEmail.matches(strPattern);
    }


    public static boolean isISODigit(String text) {
        if (TextUtils.isEmpty(text))
            return false;
        char[] chars = text.toCharArray();
        for (char ch : chars) {
            // A single failing char rejects the whole string; the empty and null cases were
            // already rejected above.
            if (!PhoneNumberUtils.isISODigit(ch))
                return false;
        }
        return true;
    }


    /**
     * 算法允许保留2位小数
     */
    public static double getTwoDecimal(double value) {
        // DecimalFormat rounds half-even, so 0.125 becomes 0.12. "#.00" drops a leading zero
        // (".50"), which Double.valueOf still reads as 0.5. US symbols give the point that
        // Double.valueOf reads, whatever the device's locale.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format(value));
    }


    /**
     * Same parse-back approach as getTwoDecimal with eight places, for example 0.123456789 to
     * ".12345679" and then to 0.12345679.
     */
    public static double get8Decimal(double value) {
        DecimalFormat df = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df.format(value));
    }

    public static String get8DecimalStr(double value) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(8);
        df.setMinimumFractionDigits(0);
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // With US symbols in any locale, grouping commas are stripped: 1234567.5 formats as
        // "1,234,567.5" and is returned as "1234567.5". Whole values lose their fraction, so 2.0
        // gives "2".
        return df.format(value).replaceAll(",", "");
    }


    public static int getDefaultWidthDialog() {
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 864.
        return getScreenWidth() * 4 / 5;
    }


    public static void setDialogParamsBottom(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        // The gravity is set on the window here and again on the params below, and only
        // setAttributes applies the new width and height.
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.gravity = Gravity.BOTTOM;
        p.width = d.getWidth();    //宽度设置全屏宽度
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;        //高度设置为内容高度
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);//把由于父控件的padding值，让dialog向内缩减的一部分尺寸补回来
        dialogWindow.setAttributes(p);
    }


    /**
     * 获取版本号(内部识别号)
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the 0 set above is returned, so callers cannot tell
            // that failure apart from a real version code of 0.
            e.printStackTrace();
        }
        return versionCode;
    }


    public static String getVerName() {
        String verName = "";
        try {
            verName = App.getApp().getPackageManager().
                    getPackageInfo(App.getApp().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns "" when the package lookup fails.
        return verName;
    }


    /**
     * Pulls out the first unsigned decimal number. Leading non-digits and dots are skipped, digits
     * are collected with at most one dot, and the scan stops at a second dot or at the first other
     * char after the number starts. So "abc12.34.5x" gives "12.34", "$.5" gives "5", "-3" gives
     * "3", and "7." keeps its trailing dot.
     */
    public static String getDoubleValue(String src) {
        if (src == null || src.length() == 0) {
            return "";
        }
        try {
            StringBuffer buffer = new StringBuffer();
            char[] arrays = src.toCharArray();
            for (int i = 0; i < arrays.length; ) {
                char c = arrays[i];
                if (c < '0' || c > '9') {
                    if (c == '.') {
                        if (buffer.length() == 0) {
                            // Each skip branch advances i itself, because continue jumps past the
                            // shared increment at the bottom of the loop.
                            i++;
                            continue;
                        }
                        // A second dot ends the number instead of being skipped, so "1.2.3"
                        // returns "1.2".
                        if (buffer.indexOf(".") != -1) {
                            break;
                        } else {
                            buffer.append(c);
                        }
                    } else if (buffer.length() == 0) {
                        i++;
                        continue;
                    } else
                        break;
                } else {
                    buffer.append(c);
                }
                i++;
            }
            return buffer.toString();
        } catch (Exception e) {

        }
        return "";
    }


}
