/*
 * Sends one request object to the server off the main thread. doInBackground serializes it to JSON
 * with Gson, posts it as the form field "data", and parses the JSON reply back into an ApiObject.
 * Every failure path yields an ApiObject with error set instead of throwing. An AsyncTask can run
 * only once, so each instance carries a single request started by one of the execute helpers.
 */
package cz.evsalin.anna2.tridy;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URL;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiConnection extends AsyncTask<ApiObject, Void, ApiObject> {

    public static final String TAG = "ApiConnection";
    public static final String SERVER_ADDRESS =     "http://www.server.example/";
    /**
     * Stat.DEBUG selects the test endpoint path.
     */
    public static final String SERVER_API = Stat.DEBUG ? "apiapi/apitest.php" : "apiapi/api.php";
    private Context ctx;

    public ApiConnection(Context applicationContext) {
        ctx = applicationContext;
    }

    @Override
    protected ApiObject doInBackground(ApiObject... data) {
        try {
            String obj = new Gson().toJson(data[0]);
            URL connectURL = new URL(SERVER_ADDRESS + SERVER_API);
            OkHttpClient client = Stat.getUnsafeOkHttpClient();
            RequestBody formBody = new FormBody.Builder().add("data", obj).build();
            Request request = new Request.Builder().url(connectURL).post(formBody).build();
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            // An empty or whitespace-only body becomes an error object with the message "empty
            // result".
            if (result.trim().isEmpty())
                return new ApiObject(true, "empty result");
            ApiObject answer = new Gson().fromJson(result, ApiObject.class);
            // Stamped with the local clock at receipt, replacing any value the server sent.
            answer.server_time = System.currentTimeMillis();
            return answer;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            return new ApiObject(true, e.getMessage());
        }
    }

    public void executeLicenceActivation(String android_id, String mack_address, String password) {
        this.execute(ApiObject.registrationRequest(android_id, mack_address, password));

    }

    public void executeLicenceInfo(String password) {
        this.execute(ApiObject.infoRequest(password));
    }

}
