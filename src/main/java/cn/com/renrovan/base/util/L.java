/*
 * Logs a JSON string pretty-printed with four-space indentation. It tries the text first as an
 * object, then as an array, and finally logs it raw; every branch logs at error level.
 */
package cn.com.renrovan.base.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class L {
    private static final int JSON_INDENT = 4;

    public static void d(String TAG,String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String jsonString = jsonObject.toString(JSON_INDENT);
            Log.e( TAG,jsonString);
        } catch (JSONException e1) {
            e1.printStackTrace();

            // Reached only after object parsing fails, for example on text that starts with "[".
            try {
                JSONArray jsonArray = new JSONArray(json);
                String jsonString = jsonArray.toString(JSON_INDENT);
                Log.e( TAG,jsonString);
            } catch (JSONException e2) {
                Log.e( TAG,json);
                e2.printStackTrace();
            }
        }
    }
}
