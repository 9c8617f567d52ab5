/*
 * Lets a representative record a visit to a client and send it to a web service. On creation it
 * reads a location from GPSTracker and the stored user id from shared preferences. When a network
 * is connected, it starts two background GET requests that fill the client and supervisor spinners
 * from JSON arrays of id and name pairs. Spinner listeners keep client_id and sup_name matched to
 * the current selection. Picking a date fills the next-visit text and schedules a broadcast an
 * hour earlier, and the add button posts the form; on success it stores the returned visit id
 * under visit_to_confirm and finishes once the user confirms.
 */
package zendavo.represntitives;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVisit_Activity extends AppCompatActivity {


    /**
     * map_lat starts as "0.0", which the add button reads as "no location yet": while it still
     * holds that string, a press retries the GPS reading instead of sending. map_lang is null
     * until a location is read and is always assigned together with map_lat.
     */
    String User_id, map_lat = "0.0", map_lang;

    /**
     * Set to the first client when the list loads, then to each selected client; it stays empty if
     * no client list arrives, and is sent as member_id in that state.
     */
    String client_id = "";
    /**
     * Holds the selected supervisor's name rather than its id; AddVisit sends it as the admin
     * field, empty until a selection is made.
     */
    String sup_name = "";

    /**
     * Client_ID and Client_name are parallel lists: index i in each, and spinner position i,
     * describe the same client. Being static, they are shared by every instance of this activity
     * and survive recreation, so each reload empties them first through clearData.
     */
    static ArrayList<String> Client_ID = new ArrayList<>();

    static ArrayList<String> Client_name = new ArrayList<>();

    /**
     * Parallel to supervisor_name by index and emptied by clearSupData before each refill, like
     * the client lists.
     */
    static ArrayList<String> supervisor_ID = new ArrayList<>();

    static ArrayList<String> supervisor_name = new ArrayList<>();

    Spinner sp_clients,sp_partner;


    EditText ed_visit_reason,ed_visit_result,ed_note;
    TextView ed_next_visit;

    Button add_client;
    Button exit;

    GPSTracker gps;
    DatePicker dpick;
    private PendingIntent pendingIntent;



    private DatePickerDialog datePickerDialog;
    Calendar myCalendar;

    public static final String PREFS_NAME = "zendavo_clients";

    /**
     * Static and reassigned in onCreate and again when a visit is saved, so every instance points
     * at the same preferences file.
     */
    public static SharedPreferences settings;

    public static SharedPreferences.Editor editor;

    String next_visit;
    String notes;

    private ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visit);

        // Pans the window instead of resizing it when the keyboard opens, so the focused text
        // field stays in view.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // Location is read once at start; if GPSTracker cannot get one, only the settings alert
        // shows and map_lat keeps "0.0" until the add button retries.
        gps = new GPSTracker(AddVisit_Activity.this);
        if (gps.canGetLocation()) {


            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            map_lat = String.valueOf(latitude);
            map_lang = String.valueOf(longitude);

        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }

        myCalendar = Calendar.getInstance();

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Falls back to "0" when no user id was stored; that value is still used as the last path
        // segment of the clients request.
        User_id = settings.getString("user_id", "0");



        // Both list requests share the single progress dialog shown here; only the clients
        // callback hides it, and Get_supervisors never touches it. Without a connection no request
        // starts and the spinners stay empty.
        if (isNetworkAvailable(AddVisit_Activity.this)) {

            pDialog = new ProgressDialog(AddVisit_Activity.this);
            pDialog.setCancelable(false);
            pDialog.setMessage(getResources().getString(R.string.wait));
            showDialog();
            get_clients(User_id);
            Get_supervisors();

        }
        else
            new SweetAlertDialog(AddVisit_Activity.this)
                    .setTitleText(getResources().getString(R.string.Alret_Error_title))
                    .setContentText(getResources().getString(R.string.not_con_internet))
                    .show();


        // Called after the requests are started, but their callbacks run on the main thread only
        // after onCreate returns, so sp_clients and sp_partner are already bound when the
        // callbacks use them.
        intit();


    }


    /**
     * Fetches the supervisor list with a GET and fills sp_partner. A usable response is a JSON
     * object whose "result" is "true" and whose "data" array holds objects with "id" and "name".
     */
    public void Get_supervisors() {
        String Url = Uri.parse("http://visits.example/c/mobile/admin_users").buildUpon().
                build().toString();


        Log.d("urilogin", Url);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String st_response = null;
                try {
                    // Each request builds its own client with five-minute connect and read
                    // timeouts, so a stalled server keeps the background task waiting that long.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES).build();


                    Request req = new Request.Builder()
                            .url(Url)
                            .build();

                    Response res = client.newCall(req).execute();

                    // Any IOException leaves st_response null, and the callback then returns
                    // without changing the lists or the spinner.
                    st_response = res.body().string();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return st_response;
            }


            @Override
            protected void onPostExecute(String res) {
                if (res == null)
                    return;
                Log.d("ResponseLoginnnn", res);
                try {
                    // Cleared before parsing so a repeated call does not duplicate entries;
                    // because this runs before the JSON is parsed, an unparsable or "false"
                    // response leaves the supervisor lists empty.
                    clearSupData();

                    JSONObject jsonObject = new JSONObject(res);
                    String result_login = jsonObject.getString("result");
                    if (result_login.equals("true")) {

                        JSONArray posts = jsonObject.optJSONArray("data");

                        // A missing "data" array means zero iterations and an empty spinner. An
                        // element lacking "id" or "name" throws JSONException, which keeps the
                        // entries added so far but skips setting the adapter.
                        for (int i = 0; posts != null && i < posts.length(); i++) {
                            JSONObject post = posts.optJSONObject(i);
                            String id = post.getString("id");
                            String name = post.getString("name");
                            supervisor_ID.add(id);
                            supervisor_name.add(name);
                        }

                        // The adapter wraps the static list itself, so its positions line up with
                        // supervisor_name indexes used in the listener below.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddVisit_Activity.this,
                                android.R.layout.simple_spinner_item, supervisor_name); //selected item will look like a spinner set from XML
                        sp_partner.setAdapter(adapter);
                        sp_partner.setSelection(0);
                        sp_partner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                sp_partner.setSelection(position);
                                ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.blackoColor));
                                // The position indexes the same list the adapter shows; choosing
                                // position 2 stores supervisor_name.get(2).
                                sup_name = supervisor_name.get(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }

                        });



                    } else if (result_login.equals("false")) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();

    }
    /**
     * Empties both client lists; get_clients calls it only after the response parses as JSON, so
     * an unparsable response keeps the previous list.
     */
    void clearData() {
        Client_ID.clear();
        Client_name.clear();

    }


    private void intit() {

        // sp_clients is bound to the view id partner and sp_partner to the view id admin; the two
        // list loaders rely on this pairing.
        sp_clients = (Spinner) findViewById(R.id.partner);
        sp_partner = (Spinner) findViewById(R.id.admin);

        ed_visit_reason = (EditText) findViewById(R.id.visit_reason);
        ed_visit_result = (EditText) findViewById(R.id.visit_result);
        ed_note = (EditText) findViewById(R.id.notes);

        add_client = (Button) findViewById(R.id.btn_addClient);
        exit = (Button) findViewById(R.id.exit);
        ed_next_visit = (TextView) findViewById(R.id.simpleDatePicker);


        // Only year, month and day change; hour, minute and second keep the values myCalendar got
        // when the screen opened. If it opened at 14:30:05, the label shows that time on the
        // picked day and the alarm fires at 13:30:05.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();

                Intent myIntent = new Intent(AddVisit_Activity.this, MyReceiver.class);
                // With request code 0 and the same intent, getBroadcast returns a matching
                // PendingIntent each time, and setting an alarm with an equal PendingIntent
                // replaces the earlier one, so picking another date moves the single reminder
                // instead of adding one.
                pendingIntent = PendingIntent.getBroadcast(AddVisit_Activity.this, 0,
                        myIntent, 0);

                // Remind one hour before the next visit
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // RTC uses wall-clock time and does not wake a sleeping device; a trigger time
                // already in the past makes the alarm fire at once.
                alarmManager.set(AlarmManager.RTC,myCalendar.getTimeInMillis() - AlarmManager.INTERVAL_HOUR, pendingIntent);

            }

        };
        ed_next_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the last picked date, or on today before any pick.
                new DatePickerDialog(AddVisit_Activity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        add_client.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Checks run in order: connection, then non-empty visit reason and result, then a
                // known location. Notes and the next-visit text may be empty.
                if (isNetworkAvailable(AddVisit_Activity.this)) {

                    if (!ed_visit_reason.getText().toString().isEmpty() && !ed_visit_result.getText().toString().isEmpty()) {
                        // While the location is unknown, this press only attempts a reading; even
                        // when the reading succeeds, the user must press again to send.
                        if (map_lat.equals("0.0")) {
                            gps = new GPSTracker(AddVisit_Activity.this);
                            if (gps.canGetLocation()) {


                                double latitude = gps.getLatitude();
                                double longitude = gps.getLongitude();

                                map_lat = String.valueOf(latitude);
                                map_lang = String.valueOf(longitude);

                            } else {
                                // can't get location
                                // GPS or Network is not enabled
                                // Ask user to enable GPS/network in settings
                                gps.showSettingsAlert();
                            }
                        } else {


                            // A fresh progress dialog is created for each send, and hideDialog
                            // then acts on this latest one.
                            pDialog = new ProgressDialog(AddVisit_Activity.this);
                            pDialog.setCancelable(false);
                            pDialog.setMessage(getResources().getString(R.string.wait));
                            showDialog();
                            // sup_name goes out as admin and client_id as member_id; the
                            // next-visit value is the label text, empty when no date was picked.
                            AddVisit(sup_name, User_id, client_id, ed_visit_reason.getText().toString(), ed_visit_result.getText().toString(),
                                    ed_next_visit.getText().toString(), map_lat, map_lang, ed_note.getText().toString());
                        }
                    }
                    else
                        new SweetAlertDialog(AddVisit_Activity.this)
                                .setTitleText(getResources().getString(R.string.Alret_Error_title))
                                .setContentText(getResources().getString(R.string.fill_visit_data))
                                .show();
                }
                    else
                        new SweetAlertDialog(AddVisit_Activity.this)
                                .setTitleText(getResources().getString(R.string.Alret_Error_title))
                                .setContentText(getResources().getString(R.string.not_con_internet))
                                .show();

                }
        });


    }
    /**
     * Empties both supervisor lists; Get_supervisors calls it before parsing each response.
     */
    void clearSupData() {
        supervisor_ID.clear();
        supervisor_name.clear();

    }

    /**
     * Formats the date as yyyy-MM-dd HH:mm:ss; Locale.US keeps ASCII digits whatever the device
     * language, and this text is what is sent as next_visit.
     */
    private void updateLabel() {

        String myFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        ed_next_visit.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Posts the visit as a URL-encoded form and handles the JSON reply on the main thread; the
     * parameter order here differs from the order of the form fields.
     */
    private void AddVisit(String admin, String user_id, String member_id, String visit_reason, String visit_result, String next_visit,
                          String map_lat, String map_lang, String notes) {


        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String st_response = null;
                try {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES).build();

                    RequestBody formBody = new FormBody.Builder()

                            .add("user_id", user_id)
                            .add("member_id", member_id)
                            .add("visit_reason", visit_reason)
                            .add("visit_result", visit_result)
                            .add("next_visit", next_visit)
                            .add("map_lat", map_lat)
                            .add("map_lang", map_lang)
                            .add("notes", notes)
                            .add("admin", admin)

                            .build();


                    Request request = new Request.Builder()
                            .url("http://visits.example/c/mobile/add_visit")
                            .post(formBody)
                            .build();


                    // A blocking call, which is acceptable only because it runs inside
                    // doInBackground.
                    Response response = client.newCall(request).execute();

                    st_response = response.body().string();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return st_response;
            }


            @Override
            protected void onPostExecute(String response) {
                // Once the activity is destroyed its dialogs and views can no longer be shown, so
                // the reply is dropped.
                if (isDestroyed())
                    return;
                // A failed request only hides the progress dialog; no message is shown to the
                // user.
                if (response == null) {
                    hideDialog();
                    return;
                }
                Log.d("ResponseLoginnnn", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("result");


                    if (status.equals("true")) {

                        String visit_id = jsonObject.getString("id");
                        // The returned id replaces any earlier visit_to_confirm value, and commit
                        // writes it synchronously before the success alert appears.
                        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        editor = settings.edit();

                        editor.putString("visit_to_confirm", visit_id);
                        editor.commit();

                        // The activity finishes only when the user confirms this alert, not as
                        // soon as the reply arrives.
                        new SweetAlertDialog(AddVisit_Activity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("")
                                .setContentText(getResources().getString(R.string.visit_sent))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        finish();
                                    }
                                })

                                .show();


                        hideDialog();


                    } else if (status.equals("false")) {

                        new SweetAlertDialog(AddVisit_Activity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.Ok))
                                .setContentText(getResources().getString(R.string.problem))
                                .show();
                        hideDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                }
            }
        }.execute();

    }



    /**
     * Returns true as soon as any reported network is in the CONNECTED state; it returns false
     * when the connectivity service or the network list is null, or when no network is connected.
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
     * Both helpers check isShowing, so repeated calls do no harm; they need pDialog to exist,
     * which is created only on the connected paths.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Loads the user's clients with a GET and fills sp_clients. appendPath encodes the id as one
     * path segment, so the default "0" becomes a final segment of 0.
     */
    public void get_clients(String user_id) {
        String Url = Uri.parse("http://visits.example/c/mobile/members").buildUpon().
                appendPath(user_id).
                build().toString();


        Log.d("urilogin", Url);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String st_response = null;
                try {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES).build();


                    Request req = new Request.Builder()
                            .url(Url)
                            .build();

                    Response res = client.newCall(req).execute();

                    st_response = res.body().string();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return st_response;
            }


            @Override
            protected void onPostExecute(String res) {
                // A destroyed activity can no longer show dialogs or update the spinner, so the
                // reply is ignored.
                if (isDestroyed())
                    return;
                if (res == null) {
                    hideDialog();
                    return;
                }
                Log.d("ResponseLoginnnn", res);
                try {
                    JSONObject jsonObject = new JSONObject(res);

                    // Runs only after the reply parses, so on "false" the alert shows with the
                    // lists already empty.
                    clearData();

                    String sttus = jsonObject.getString("result");
                    if (sttus.equals("false")) {
                        new SweetAlertDialog(AddVisit_Activity.this)
                                .setTitleText(getResources().getString(R.string.Alret_Error_title))
                                .setContentText(getResources().getString(R.string.not_projects))
                                .show();
                        hideDialog();


                    } else if (sttus.equals("true")) {


                        JSONArray posts = jsonObject.optJSONArray("data");

                        for (int i = 0; posts != null && i < posts.length(); i++) {
                            JSONObject post = posts.optJSONObject(i);
                            String id = post.getString("id");
                            String name = post.getString("name");
                            Client_ID.add(id);
                            Client_name.add(name);

                        }
                        // The dialog is hidden as soon as parsing ends, before the spinner is
                        // filled.
                        hideDialog();
                        // With zero clients the spinner is left untouched and client_id keeps its
                        // earlier value.
                        if (Client_ID.size() > 0) {

                            ArrayAdapter<String> adapter = new ArrayAdapter<>(AddVisit_Activity.this,
                                    android.R.layout.simple_spinner_item, Client_name); //selected item will look like a spinner set from XML
                            sp_clients.setAdapter(adapter);
                            sp_clients.setSelection(0);

                            // Set explicitly so a visit sent without touching the spinner still
                            // names the first client.
                            client_id = Client_ID.get(0);

                            sp_clients.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                    sp_clients.setSelection(position);
                                    ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.blackoColor));

                                    // Uses the same position as Client_name in the adapter;
                                    // choosing position 1 sends Client_ID.get(1).
                                    client_id = Client_ID.get(position);


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {
                                }

                            });

                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                }
            }
        }.execute();

    }
}
