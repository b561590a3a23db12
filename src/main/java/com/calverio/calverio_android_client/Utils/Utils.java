/*
 * Converts between screen units with round-to-nearest integer results, turns a bitmap into Base64
 * PNG text and back, masks the middle of a phone number, makes a six-digit code, and formats
 * second-based stamps through one private helper. The stamp methods multiply by 1000 to reach
 * milliseconds and use the default time zone, so isToday and getCurrentHours depend on the
 * device's zone.
 */
package com.calverio.calverio_android_client.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers for sizes, images, phone numbers and time stamps. Stamps are in seconds.
 */
public class Utils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5 px, where the cast alone would give 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    //图片转Base64字符串
    public static String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the bytes; Base64.DEFAULT
        // output carries line breaks, which the DEFAULT decode in stringtoBitmap accepts.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    //Base64字符串转图片，无法解码时返回null
    public static Bitmap stringtoBitmap(String string) {
        try {
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            // Invalid Base64 throws IllegalArgumentException and ends in the null below, while
            // bytes that decode but are not an image make decodeByteArray return null, so callers
            // get null either way.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    //隐藏手机号中间四位：13800000000 -> 138****0000
    public static String hidePhoneNumber(String tel) {
        if (tel == null || tel.length() < 7) {
            return tel;
        }
        // Keeps the first three and the last four characters, and inputs shorter than 7, including
        // null, come back unchanged.
        return tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4);
    }

    //六位数字短信验证码
    public static String randomAuthString() {
        return String.format(Locale.US, "%06d", new Random().nextInt(1000000));
    }

    public static long getCurrentStamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static String stamp2String(long stamp) {
        return format("yyyy-MM-dd", stamp);
    }

    public static String stamp2StringInfo(long stamp) {
        return format("yyyy-MM-dd HH:mm:ss", stamp);
    }

    public static String stamp2StringInfoNOS(long stamp) {
        return format("yyyy-MM-dd HH:mm", stamp);
    }

    public static String stamp2monthday(long stamp) {
        return format("MM月dd日", stamp);
    }

    public static boolean isToday(long stamp) {
        return stamp2String(stamp).equals(stamp2String(getCurrentStamp()));
    }

    //时间戳所在的小时（0-23）
    public static int getCurrentHours(long stamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stamp * 1000);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private static String format(String pattern, long stamp) {
        // A new SimpleDateFormat on each call means the formatter, which is not thread-safe, is
        // never shared between callers.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(stamp * 1000));
    }
}
