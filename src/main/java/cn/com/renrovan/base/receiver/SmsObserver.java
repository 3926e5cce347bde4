/*
 * Watches the SMS provider and, on each change, reads the newest message from the last ten
 * minutes. If its body contains either of two fixed keywords, the first run of four digits is
 * placed into the given EditText on that view's thread.
 */
package cn.com.renrovan.base.receiver;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {
    private EditText et_code;
    private String code = "";

    public SmsObserver(EditText et_code, Handler handler) {
        super(handler);
        this.et_code = et_code;
    }

    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Without permission to read SMS the query throws a SecurityException, which is swallowed,
        // so nothing is filled in.
        try {
            ContentResolver cr = et_code.getContext().getContentResolver();
            String[] projection = new String[]{"body", "address", "person"};
            // Looks back ten minutes: 10 * 60 * 1000 = 600000 ms before now.
            String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
            Cursor cur = cr.query(Uri.parse("content://sms/"), projection, where, null, "date desc");
            if (null == cur) return;
            // Only the newest row is checked, because of the descending date order.
            if (cur.moveToNext()) {
                String body = cur.getString(cur.getColumnIndex("body"));
                if (body.contains("机手代班") || body.contains("机械管家")) {
                    // Matches the first four consecutive digits, so in "code 123456" the result is
                    // "1234".
                    String regEx = "[0-9]{4}";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(body);
                    if (m.find()){
                        code = m.group().substring(0,4);
                        // setText is posted to the EditText, because onChange runs on the
                        // handler's thread.
                        et_code.post(new Runnable(){
                            @Override
                            public void run() {
                                et_code.setText(code);
                            }
                        });
                    }
                }
            }
            cur.close();
        } catch (SecurityException er){

        }
    }
}
