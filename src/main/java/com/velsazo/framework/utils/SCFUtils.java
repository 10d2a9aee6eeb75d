/*
 * Static helpers called across the framework: color contrast, network and keyboard handling,
 * string and number formatting, button tinting, reflection-based resource lookup, language, unit
 * conversion and environment names. No method keeps state. Several read the device default locale
 * or the system display metrics, so their output varies with device settings.
 */
package com.velsazo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.velsazo.framework.R;
import com.velsazo.framework.constants.environment.SCFEnvironmentConstants;
import com.velsazo.framework.results.SCFResult;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.Locale;

/*
 * Utility class containing various methods to support specific operations required by the framework.
 */
public class SCFUtils {

    // Black for light colors, white for dark colors
    public static int getContrastColor(int color) {
        // Weighted brightness on a 0–255 scale; above 186 gives black, otherwise white. Example:
        // white (255,255,255) gives 255, so black; pure red gives 0.299×255 ≈ 76, so white.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 186 ? Color.BLACK : Color.WHITE;
    }

    // Internet connection check
    public static boolean isInternetConnected(Context context) {
        // A null ConnectivityManager makes the getActiveNetworkInfo call throw, which is caught
        // and reported as not connected; otherwise any active network info counts as connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnected = false;

        try {
            isConnected = cm.getActiveNetworkInfo() != null;
        } catch(NullPointerException e) {
            return false;
        }

        return isConnected;
    }

    // Keyboard utility methods
    public static void hideKeyboard(Activity activity) {
        // Hide the keyboard
        if(activity != null) {
            // Hiding needs a focused view's window token, so nothing happens when no view has
            // focus.
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
     * shown can hide it.
     */
    public static void showKeyboard(Activity activity) {
        // Show the keyboard
        if(activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    // Array to comma-separated String conversion
    public static String implodeArray(String[] inputArray) {
        // Joins items with ", ": {"a","b","c"} gives "a, b, c"; an empty array gives "-".
        String output;

        // Check if array is not empty
        if(inputArray.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(inputArray[0]);

            for(int i = 1; i < inputArray.length; i++)
                sb.append(", ").append(inputArray[i]);

            output = sb.toString();
        } else output = "-";

        return output;
    }

    /**
     * Clears old filters, then mutates so the new tint applies to this button's background only.
     * On API 21+ SRC_ATOP paints only over the background's opaque pixels; older versions use SRC
     * with the older setter.
     */
    public static void setButtonBackgroundColor(Button button, int colorFilter) {
        // Remove any previous color filters
        button.getBackground().setColorFilter(null);

        // Color the button based on result
        Drawable drawable = button.getBackground().mutate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
            button.setBackground(drawable);
        } else {
            //noinspection deprecation
            drawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC);
            //noinspection deprecation
            button.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Uses the same tint modes as the Button overload, but applies them to the background drawable
     * as returned, without clearing earlier filters or mutating first.
     */
    public static void setButtonBackgroundColor(ImageButton button, int colorFilter) {
        // Color the button based on result
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            button.getBackground().setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        else button.getBackground().setColorFilter(colorFilter, PorterDuff.Mode.SRC);
    }

    /**
     * Numeric marks in [5.5, 7) get the normal result text color and all others get white: "6.0"
     * gives normal, "7" gives white. A mark that does not parse as a number falls back to
     * isSufficient.
     */
    public static int getTextColorBasedOnResult(SCFResult result, Resources resources) {
        String mark = result.getMark();
        int textColor;

        try {
            double doubleMark = Double.parseDouble(mark);

            // Marks from 5.5 up to 7 get the normal text color, all others white
            textColor = doubleMark < 7 && doubleMark >= 5.5 ? resources.getColor(R.color.result_normal_text) : resources.getColor(android.R.color.white);
        } catch (NumberFormatException e) {
            textColor = result.isSufficient() ? resources.getColor(R.color.result_normal_text) : resources.getColor(android.R.color.white);
        }

        return textColor;
    }

    /**
     * Reads a static int field by name from class c through reflection; the argument to getInt is
     * ignored for static fields. Any failure is logged and returns 0.
     */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            Log.e("SCFUtils", "getId: No resource ID found for: " + resourceName + " / " + c);
            return 0;
        }
    }

    /**
     * Resolves the resource id the same way as getId, then reads it as a boolean; any failure logs
     * and returns false.
     */
    public static boolean getBoolTrueForResource(String resourceName, Class<?> c, Resources resources) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return resources.getBoolean(idField.getInt(idField));
        } catch (Exception e) {
            Log.e("SCFUtils", "getId: No resource ID found for: " + resourceName + " / " + c);
            return false;
        }
    }

    /**
     * Uses the same lookup and reads the value as a string; any failure logs and returns an empty
     * string.
     */
    public static String getStringForResource(String resourceName, Class<?> c, Resources resources) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return resources.getString(idField.getInt(idField));
        } catch (Exception e) {
            Log.e("SCFUtils", "getId: No resource ID found for: " + resourceName + " / " + c);
            return "";
        }
    }

    /**
     * Only Dutch is kept; every other device language maps to "en".
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        return !language.equals("nl") ? "en" : language;
    }

    /**
     * Formats with the device locale's grouping and decimal symbols, e.g. 1234.5 gives "1,234.5"
     * in English and "1.234,5" in German; returns the empty string if formatting throws.
     */
    public static String numberFormat(float value) {
        String result = "";

        try {
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            result = nf.format(value);
        } catch (NumberFormatException e) {
            // The value was not valid for decimal conversion
        }

        return result;
    }

    /**
     * Double version of the same locale-aware formatting and fallback.
     */
    public static String numberFormat(double value) {
        String result = "";

        try {
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            result = nf.format(value);
        } catch (NumberFormatException e) {
            // The value was not valid for decimal conversion
        }

        return result;
    }

    /**
     * Locale-aware rounding: 3.456 gives "3.46" in English locales and "3,46" where a comma
     * separates decimals.
     */
    public static String roundToTwoDecimal(float value) {
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    public static String roundToSingleDecimal(float value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /**
     * Rounds halves up to a whole number, e.g. 2.5 gives "3".
     */
    public static String roundToNoDecimal(float value) {
        return String.format(Locale.getDefault(), "%.0f", value);
    }

    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which maps to false.
     */
    public static boolean isAppInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Uses the system display density and truncates: at density 1.5, 3 dp gives 4.5, returned as
     * 4.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    /**
     * The inverse, also truncating: at density 2.0, 15 px gives 7.5, returned as 7.
     */
    public static int pxToDp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int)(px / density);
    }

    /**
     * Unknown ids fall back to the test environment name.
     */
    public static String getEnvironmentName(int environmentId) {
        switch(environmentId) {
            case SCFEnvironmentConstants.ENVIRONMENT_TEST:
                return SCFEnvironmentConstants.ENVIRONMENT_TEST_NAME;
            case SCFEnvironmentConstants.ENVIRONMENT_ACCEPTANCE:
                return SCFEnvironmentConstants.ENVIRONMENT_ACCEPTANCE_NAME;
            case SCFEnvironmentConstants.ENVIRONMENT_PRODUCTION:
                return SCFEnvironmentConstants.ENVIRONMENT_PRODUCTION_NAME;
            default:
                return SCFEnvironmentConstants.ENVIRONMENT_TEST_NAME;
        }
    }
}
