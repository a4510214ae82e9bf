/*
 * Static helpers that parse ASCII digit arrays into int or double values, resize and fill byte
 * arrays, test, trim, round and split strings, and release Android drawables and bitmaps. Each
 * method stands alone and keeps no state between calls. The only call from one method to another
 * is unbindDrawables calling itself for each child of a view group.
 */
package com.lanvatix.engine.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;

public class MVUtil {
    public static String CHAR_SET = "EUC-KR";

    /**
     * 숫자 문자 배열을 int로 변환한다. nLen이 음수이면 '\0'까지 읽는다.
     */
    public static int getInteger(char[] bytes, int nStart, int nLen) {
        // Only a leading '-' is treated as a sign, and it counts in nLen. Every other char is
        // taken as a digit by subtracting '0', e.g. "-42" gives 4 * 10 + 2 = 42, then -42.
        int nValue = 0;
        int nSign = 1; //1:정수, -1: 음수

        if (bytes[nStart] == '-') {
            nSign = -1;
            nStart += 1;
            nLen -= 1;
        }

        // A negative nLen switches to reading up to a '\0' terminator. A sign of -1 combined with
        // '-' becomes -2, so the mode is kept. The array must then contain a '\0', or indexing
        // runs past its end.
        if (nLen < 0) {
            for (int i = nStart; bytes[i] != '\0'; i++) {
                if (i != nStart) {
                    nValue *= 10;
                }
                // The value is built left to right as value*10 + (char - '0'), and the characters
                // are not checked.
                nValue += (bytes[i] - 0x30);
            }
        } else {
            for (int i = nStart; i < nStart + nLen; i++) {
                if (i != nStart) {
                    nValue *= 10;
                }
                nValue += (bytes[i] - 0x30);
            }
        }

        if (nSign < 0) {
            return nValue *= (-1);
        } else {
            return nValue;
        }
    }

    /**
     * 1. 소수점이 있으면 정상적으로 동작함. 2. 공백을 무시함.
     */
    public static double getDouble(byte[] bytes, int nStart, int nLen) {
        double dValue = 0;
        int nSign = 1; //1:정수, -1: 음수

        if (bytes[nStart] == 0x2d) {
            nSign = -1;
            nStart += 1;
            nLen -= 1;
        }

        int dotLen = 0;
        boolean isDot = false;

        if (nLen < 0) {
            for (int i = nStart; bytes[i] != '\0'; i++) {
                // Spaces are skipped anywhere in the range, so "1 2" reads as 12.
                if (bytes[i] != 0x20) {			//Space 무시함.
                    // After the dot, every non-space character adds one to dotLen. A second '.'
                    // would also be counted, because isDot is already true when it is reached.
                    if (isDot) dotLen++;
                    if (bytes[i] == 0x2e) {		// .
                        isDot = true;
                        continue;
                    }
                    if (i != nStart) {
                        dValue *= 10;
                    }
                    dValue += (bytes[i] - 0x30);
                }
            }
        } else {
            for (int i = nStart; i < nStart + nLen; i++) {
                if (bytes[i] != 0x20) {			//Space 무시함.
                    if (isDot) dotLen++;
                    if (bytes[i] == 0x2e) {		// .
                        isDot = true;
                        continue;
                    }
                    if (i != nStart)
                        dValue *= 10;

                    dValue += (bytes[i] - 0x30);
                }
            }
        }

        // Digits are gathered as an integer and then scaled back. For "12.5", dValue is 125 and
        // dotLen is 1, so 125 / 10 gives 12.5.
        if (dotLen > 0) {
            long divid = 1;
            for (int i = 0; i < dotLen; i++) {
                divid *= 10;
            }
            dValue /= divid;
        }

        if (nSign < 0) {
            return dValue *= -1;
        } else {
            return dValue;
        }
    }

    /**
     * 길이가 다른 byte[] bytes를 원하는 크기의 byte[]로 치환함. 클래스에서 Null 비교를 해줘야 하는 번거러움을 피하기
     * 위해서 받아서 리턴하는 메소드.
     */
    public static byte[] reSizeBytes(byte[] bytes, int toLength) {
        // The copy is zero-filled, so bytes past the source length stay 0. A negative toLength
        // throws here.
        byte[] result = new byte[toLength];

        if (bytes == null)
            return result;

        // Copies min(bytes.length, toLength) bytes, which truncates longer input.
        for (int i = 0; i < bytes.length && i < toLength; i++) {
            result[i] = bytes[i];
        }

        return result;
    }

    public static byte[] memset(byte[] bytes, int ch, int len) {
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) ch;
        }
        return bytes;
    }

    /**
     * Fills indexes start through start+len-1. The (byte) cast keeps only the low 8 bits of ch.
     */
    public static byte[] memset(byte[] bytes, int ch, int start, int len) {
        for (int i = 0; i < len; i++) {
            bytes[i + start] = (byte) ch;
        }
        return bytes;
    }

    public static boolean isDigit(String sNum) {
        boolean bRet = false;

        // Returns true only if every character is a digit, '.' or '-'. An empty string returns
        // false because the loop never runs. Where the signs and dots sit is not checked, so "-.-"
        // passes.
        for (int i = 0; i < sNum.length(); i++) {
            char ch = sNum.charAt(i);
            if (('0' <= ch && ch <= '9') || ('.' == ch) || ('-' == ch)) {
                bRet = true;
            } else {
                bRet = false;
                break;
            }
        }

        return bRet;
    }

    public static void recycleDrawable(Drawable d) {
        if (d == null) {
            return;
        }

        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null) {
                b.recycle();
            }
        }
        // Clearing the callback drops the drawable's reference to the view that hosted it.
        d.setCallback(null);
    }

    public static void recycleBitmap(ImageView iv) {
        // Recycles the bitmap but leaves the drawable set on the ImageView.
        Drawable d = iv.getDrawable();
        if (d == null) {
            return;
        }

        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null) {
                b.recycle();
            }
        }
        d.setCallback(null);
    }

    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }

        Drawable d = view.getBackground();
        if (d != null) {
            d.setCallback(null);
            view.setBackgroundDrawable(null);
        }

        if (view instanceof ImageView) {
            Drawable id = ((ImageView) view).getDrawable();
            if (id != null) {
                id.setCallback(null);
                ((ImageView) view).setImageDrawable(null);
            }
        }

        if (view instanceof ViewGroup) {
            // Children are unbound depth-first before this group removes them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            // AdapterView 계열에는 removeAllViews를 호출하지 않는다.
            if (view instanceof AdapterView<?>) {

            } else {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    public static String trimUni(String str) {
        int start = 0;
        int end = str.length();
        char[] val = str.toCharArray();

        // Trims both ASCII space (0x20) and ideographic space (U+3000) from each end. A string
        // made only of such spaces becomes "".
        while ((start < end) && ((val[start] == 0x3000) || (val[start] == 0x20))) {
            start++;
        }

        while ((start < end) && ((val[end - 1] == 0x3000) || (val[end - 1] == 0x20))) {
            end--;
        }

        // The original instance is returned when nothing was trimmed.
        return (start > 0 || end < str.length()) ? str.substring(start, end) : str;
    }

    /**
     * point 값에 따라 반올림 하여 리턴한다.
     */
    public static String round(double num, int point) {
        String sFormat = "%." + point + "f";

        // Half-up rounding by scaling. For num 1.25 and point 1: 12.5 + 0.5 floors to 13, which
        // gives 1.3, formatted "1.3". Negative halves round toward positive, so -1.25 gives -1.2.
        // The format uses the default locale, so the decimal separator can differ.
        return String.format(sFormat, Math.floor((num * Math.pow(10, point)) + 0.5) / Math.pow(10, point));
    }

    /***
     * _source를 _spliter 기준으로 나눈 문자열 목록을 리턴한다.
     * 입력 값이 null이거나 비어 있으면 null을 리턴한다.
     */
    public static ArrayList<String> split(String _source, String _spliter) {
        if (_source == null || _source.length() <= 0) return null;
        if (_spliter == null || _spliter.length() <= 0) return null;

        ArrayList<String> _return = new ArrayList<String>();

        int _end = 0;
        int _indexOf;
        int _safe_end = 0;
        int _source_count = _source.length();
        int _spliter_count = _spliter.length();

        // For "a,,b" split on ",", the pieces are "a", "" and "b". Empty pieces are kept, and a
        // trailing separator adds a final "".
        while (true) {
            _indexOf = _source.indexOf(_spliter, _end);

            if (_indexOf < 0) {
                _safe_end = _source_count;
                _return.add(_source.substring(_end, _safe_end));
                break;
            }

            _safe_end = _indexOf;
            if (_safe_end >= _source_count)
                _safe_end = _source_count;

            _return.add(_source.substring(_end, _safe_end));
            // The next search starts just past the separator, so a multi-character separator is
            // consumed whole.
            _end = _safe_end + _spliter_count;
        }

        return _return;
    }
}
