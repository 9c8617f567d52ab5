/*
 * Signs a user in against a web service and records the session in shared preferences. onCreate
 * goes straight to MainActivity when logged_in is already stored. Otherwise the button checks that
 * both fields are filled and a network is up, shows a non-cancelable wait dialog and calls login.
 * login sends the credentials on a background thread. On a "true" result it stores logged_in and
 * the returned id in the preferences file that Clients_Activity reads.
 */
package zendavo.represntitives;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends AppCompatActivity {
    EditText username,Pass ;
    Button  log_in ;
    /**
     * Static copies of the last typed username and password, set on every click before the fields
     * are checked.
     */
    public static String usernamelgin,passlogin ;
    private ProgressDialog pDialog ;
    /**
     * Must match Clients_Activity.PREFS_NAME, since that screen reads the user_id stored here.
     */
    public static final String PREFS_NAME = "zendavo_clients";

    public static SharedPreferences settings;
    public static SharedPreferences.Editor editor;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_);

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Boolean logged_in = settings.getBoolean("logged_in", false);


        // finish() does not return from onCreate, so the view setup below still runs.
        if (logged_in) {
            Intent i = new Intent(Login_Activity.this, MainActivity.class);
            startActivity(i);
            finish();
        }

        username = (EditText) findViewById(R.id.usernamelogin);
        Pass = (EditText) findViewById(R.id.passlogin);
        log_in = (Button) findViewById(R.id.login);
        log_in.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {

                 usernamelgin = username.getText().toString();
                 passlogin = Pass.getText().toString();

                // Both fields must be non-empty; otherwise the error dialog uses the
                // Pass_dont_match string.
                if (!(username.getText().toString().isEmpty()) &&
                        (!(Pass.getText().toString().isEmpty()))) {


                    if (isNetworkAvailable(Login_Activity.this)) {

                        pDialog = new ProgressDialog(Login_Activity.this);
                        // Not cancelable, so the dialog stays until hideDialog runs in
                        // onPostExecute.
                        pDialog.setCancelable(false);
                        pDialog.setMessage(getResources().getString(R.string.wait));
                        showDialog();
                        login(username.getText().toString(),Pass.getText().toString());

                    } else {

                        new SweetAlertDialog(Login_Activity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(  getResources().getString(R.string.Alret_Error_title))
                                .setContentText(getResources().getString(R.string.not_con_internet))
                                .show();


                    }


                } else {

                    new SweetAlertDialog(Login_Activity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(  getResources().getString(R.string.Alret_Error_title))
                            .setContentText(getResources().getString(R.string.Pass_dont_match))
                            .show();
                }


            }
        });


    }

    public void login(String UserName, String Pass) {


        // Username and password become two path segments, e.g. "user1" and "pw" give
        // .../login/user1/pw; appendPath encodes each.
        String Url =
                 Uri.parse("http://clients.example/c/mobile/login")
                       .buildUpon().appendPath(UserName).appendPath(Pass)

                        .build()
                        .toString();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {


                String body = null;
                try {


                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
                            .readTimeout(5, TimeUnit.MINUTES)   // socket timeout
                            .build();

                    Request req = new Request.Builder()
                            .url(Url)
                            .build();

                    Response res = client.newCall(req).execute();

                    body = res.body().string();


                } catch (IOException e) {

                    e.printStackTrace();
                }

                return body;
            }

            @Override
            protected void onPostExecute(String res) {
                // Drops the result if the activity was destroyed while waiting.
                if (isDestroyed())
                    return;
                // null means the request failed in doInBackground; the dialog is closed and no
                // message is shown.
                if (res == null) {
                    hideDialog();
                    return;
                }
                Log.d("ResponseLoginnnn", res);

                String result_login = null;
                String user_id = null;

                // If parsing fails, result_login stays null and neither branch below matches. If
                // result parses but id is missing, result_login keeps its value while user_id
                // stays null, and the branches still run on it.
                try {
                    JSONObject jsonObject = new JSONObject(res);
                     result_login = jsonObject.getString("result");
                    user_id = jsonObject.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                }


                if ("true".equals(result_login)) {


                    // The move to MainActivity waits for the user to confirm this dialog, but the
                    // session is saved right after it is shown, before that confirm.
                    new SweetAlertDialog(Login_Activity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("")
                            .setContentText(getResources().getString(R.string.Operation_Succ))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    Intent i = new Intent(Login_Activity.this, MainActivity.class);
                                    startActivity(i);
                                    finish();

                                }
                            }).show();
                    hideDialog();
                    settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    editor = settings.edit();
                    editor.putBoolean("logged_in", true);
                    editor.putString("user_id", user_id);
                    // commit writes synchronously; the next onCreate then reads logged_in as true
                    // and skips the form.
                    editor.commit();


                } else if  ("false".equals(result_login)) {
                    new SweetAlertDialog(Login_Activity.this)
                            .setTitleText(  getResources().getString(R.string.Alret_Error_title))
                            .setContentText(getResources().getString(R.string.Username_mobile_number_error))
                            .show();
                    hideDialog();
                }
            }
        }.execute();

    }

    /**
     * Same check as in Clients_Activity: true once any network reports CONNECTED.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * pDialog must exist before this is called, as the click handler ensures; the check keeps it
     * from being shown twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses only when showing, so a second call, such as after a parse error, does nothing.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
