/*
 * Checks in the background whether the user id passed in the start intent is still logged in. It
 * builds a signed query URL and sends it asynchronously with OkHttp, and the service stops itself
 * once the request fails or its reply has been handled. When the reply's data payload reports code
 * 500, it removes the stored login fields from the "config" preferences, runs further cleanup
 * calls, shows a toast and opens MainActivity in a new task.
 */
package com.syreren.ctcc.bgxf.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.syreren.ctcc.bgxf.a.a_2;
import com.syreren.ctcc.bgxf.a.d;
import com.syreren.ctcc.bgxf.a.e;
import com.syreren.ctcc.bgxf.a.f;
import com.syreren.ctcc.bgxf.activity.MainActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class KeepService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        try {
            int uid = intent.getIntExtra("uid", 0);
            // A missing "uid" extra reads as 0, so no request is sent; a null intent throws here
            // and is caught by the outer handler.
            if (uid==0)
                return super.onStartCommand(intent, flags, startId);
            String url = "&userid=" + uid + "&device=" + d.a(this);
            // The skey is computed over the query suffix alone, before the base URL is put in
            // front of it.
            url = "https://app2.party-portal.example/wisdompb_ws/Public/wisdompb/?service=PartyMember.isLogin2" + url + "&skey=" + e.b(url);
            Log.i("TAHJS", url);
            Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
            // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).get().build();
            client.newCall(request).enqueue(new Callback() {
                public void onFailure(@NonNull Call call, @NonNull IOException exception) {
                    stopSelf();
                }

                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // Replies whose ret is not 200 are ignored, and the service still stops
                        // below.
                        if (jsonObject.getInt("ret") == 200) {
                            String data = null;
                            // "data" is either plain JSON or an encoded string that has to be decoded first
                            try {
                                data = jsonObject.getString("data");
                                new JSONObject(data);
                            }catch (Exception e1) {
                                try {
                                    data = e.a(jsonObject.getString("data"));
                                } catch (Exception e2) {
                                    assert data != null;
                                    data = d.a(data.substring(6));
                                }
                            }
                            // Only code 500 triggers the logout cleanup; any other code leaves the
                            // stored login untouched.
                            if (new JSONObject(data).getInt("code") == 500) {
                                getSharedPreferences("config", MODE_MULTI_PROCESS).edit().remove("userID").remove("userPicUrl").remove("userName").remove("loginTime").remove("userDeptName").remove("userDeptId").remove("userStatus").remove("isDianDa").apply();
                                try {
                                    f.a(getApplicationContext(), new String[0]);
                                    a_2.a(getApplicationContext()).a();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.i("TAHJS", "异地登录");
                                // Toast needs a Looper, and the OkHttp worker thread has none, so it is
                                // shown from the main thread.
                                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "您的账号已经在其他设备登录，如果不是本人操作，请尽快修改密码！", Toast.LENGTH_LONG).show());
                                startActivity(intent1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after every handled response, including parse errors, so the service
                    // ends once per request.
                    stopSelf();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // The call returns at once while the request is still running; the callbacks call stopSelf
        // when it finishes.
        return super.onStartCommand(intent, flags, startId);
    }
}
