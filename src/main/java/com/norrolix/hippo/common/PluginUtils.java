package com.norrolix.hippo.common;

import android.util.Log;

import com.norrolix.hippo.struct.SDKError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PluginUtils {
    /**
     * 空的字符串数组
     */
    private static final String[] EMPTY = new String[0];

    public static int indexOf(JSONArray array, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getInt(i) == value) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static SDKError newSDKError(int errno, int channelErrno, String errmsg) {
        SDKError err = new SDKError();
        err.err = errno;
        err.channelErrno = channelErrno;
        err.errmsg = errmsg;
        return err;
    }

    public static void logVerbose(Object... args) {
        if (args.length > 0) {
            String str = args[0].toString();
            for (int i = 1; i < args.length; i++) {
                str += args[i];
            }
            Log.v("HippoJava", str);
        }
    }

    /**
     * 将ArrayList<Integer>转化成int[]
     */
    public static int[] toIntArray(ArrayList<Integer> list) {
        int[] arr = new int[list.size()];

        for (int i = 0; i < arr.length; ++i) {
            arr[i] = list.get(i);
        }

        return arr;
    }

    public static String[] splitFields(String fields) {
        if (fields == null || fields.isEmpty()) {
            return EMPTY;
        }

        return fields.split("\u0001");
    }

    public static String joinFields(ArrayList<String> fields) {
        if (fields == null || fields.size() == 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder(fields.get(0));
            for (int i = 1; i < fields.size(); ++i) {
                sb.append('\u0001');
                sb.append(fields.get(i));
            }
            return sb.toString();
        }
    }

    /**
     * 打印警告日志
     */
    public static void logWarning(Object... args) {
        if (args.length > 0) {
            String arg = args[0].toString();
            for (int i = 1; i < args.length; i++) {
                arg += args[i];
            }

            Log.w("HippoJava", "[WARNING]" + arg);
        }
    }
}
