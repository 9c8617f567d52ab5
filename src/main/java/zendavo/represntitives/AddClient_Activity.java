/*
 * Screen for registering a new client: it loads representatives and service categories from a
 * server, lets the user fill in the client's details, and posts them as a form. onCreate binds the
 * views through intit. When a network is connected, it then shows a blocking progress dialog and
 * starts Get_Reps and Get_Servs. Get_Reps fills the partner autocomplete and dismisses the dialog,
 * while Get_Servs fills the service spinner and the array used by the multi-choice service dialog.
 * Selections land in the fields part_id, service_name and rep_cpmpany, which the add button passes
 * to AddClient. The name and id lists are static, so every instance of this screen shares them,
 * and they are cleared before each reload.
 */
package zendavo.represntitives;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddClient_Activity extends AppCompatActivity {

    /**
     * Autocomplete for picking a representative by name; its suggestions come from Rep_name once
     * Get_Reps succeeds.
     */
    AutoCompleteTextView ed_partner ;

    /**
     * Service names shown by the multi-choice dialog. It stays null until Get_Servs gets a "true"
     * result, and then holds a copy of Serv_name as it was at that moment.
     */
    CharSequence items_services[];

    Spinner sp_companies ;
    Spinner sp_partner ;
    Spinner sp_service ;
    EditText ed_name ;
    EditText ed_username ;
    EditText ed_email ;
    EditText ed_owner ;
    EditText ed_sender ;
    EditText ed_phone ;
    EditText ed_mobile ;
    EditText ed_other_mobile ;
    Button exit ;
    Button add_client ;
    /**
     * Id of the representative picked in the partner autocomplete. It stays empty until a
     * suggestion is chosen, and typing text alone never changes it.
     */
    String part_id = "";
    /**
     * Set by the supervisor spinner to the selected supervisor's name, not to its id.
     */
    String sup_id ;
    /**
     * Company name sent with the client; intit seeds it with the first entry, so it has a value
     * even if the spinner is never touched.
     */
    String rep_cpmpany ;
    TextView services ;
    /**
     * Services sent with the client. The multi-choice dialog writes a "-"-joined list, and the
     * service spinner writes a single name; whichever ran last wins.
     */
    String service_name = "" ;
    private ProgressDialog pDialog;
    /**
     * Entries ticked during the current run of the service dialog. It is cleared each time the
     * dialog opens, so picks from an earlier run are not kept.
     */
    final ArrayList seletedItems = new ArrayList();
    /**
     * Logged-in user id read from preferences; it is sent in the owner form field.
     */
    String User_id ;
    /** Name of the shared preferences file */
    public static final String PREFS_NAME = "zendavo_clients";
    public static SharedPreferences settings;
    public static SharedPreferences.Editor editor;
    /**
     * Parallel lists: index i of Rep_ID holds the id of the name at index i of Rep_name. Because
     * they are static, they outlive this activity and are shared by all its instances.
     */
    static ArrayList<String> Rep_ID = new ArrayList<String>();
    static ArrayList<String> Rep_name = new ArrayList<String>();
    static ArrayList<String> supervisor_ID = new ArrayList<String>();
    static ArrayList<String> supervisor_name = new ArrayList<String>();
    static ArrayList<String> Serv_name = new ArrayList<String>();
    /**
     * Single-entry placeholder list that the supervisor and service spinners show when the server
     * answers "false".
     */
    static  ArrayList<String> temp = new ArrayList<String>();

    /**
     * Fixed choices for the company spinner; rep_cpmpany always holds one of these strings.
     */
    String companies[] = {"الشركة الأولى","الشركة الثانية","الشركة الثالثة"} ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);
        // temp is static, so it is cleared first; otherwise every new instance would append
        // another copy of the placeholder.
        temp.clear();
        temp.add("لا يوجد اختيارات") ;


        // Pans the window when the soft keyboard opens instead of resizing the form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // Falls back to "0" when no user id was stored.
        User_id = settings.getString("user_id", "0");

        intit() ;
        // Without a connection nothing is loaded and pDialog stays null, so the static lists and
        // items_services keep whatever they held before.
        if (isNetworkAvailable(AddClient_Activity.this)) {
            pDialog = new ProgressDialog(this);
            pDialog.setCancelable(false);

            pDialog.setMessage(getResources().getString(R.string.wait));
            showDialog() ;
            // Both requests run at the same time, but only Get_Reps dismisses the progress dialog.
            // The screen therefore stays blocked until the representatives answer is handled,
            // however Get_Servs ends.
            Get_Reps() ;
            Get_Servs() ;
        }
    }
    private void intit() {
        ed_partner = (AutoCompleteTextView)findViewById(R.id.partenerEdit);
        ed_name = (EditText) findViewById(R.id.name) ;
        ed_username = (EditText) findViewById(R.id.username) ;
        ed_email = (EditText) findViewById(R.id.email) ;
        ed_phone = (EditText) findViewById(R.id.phone) ;
        ed_mobile = (EditText) findViewById(R.id.mobile) ;
        ed_owner = (EditText) findViewById(R.id.owner) ;
        ed_sender = (EditText) findViewById(R.id.sender) ;
        sp_partner = (Spinner) findViewById(R.id.partner) ;
        sp_service = (Spinner) findViewById(R.id.service) ;
        sp_companies = (Spinner) findViewById(R.id.company) ;
        rep_cpmpany = companies[0];
        ed_other_mobile = (EditText) findViewById(R.id.other_mobile) ;
        add_client = (Button) findViewById(R.id.btn_addClient) ;
        exit = (Button) findViewById(R.id.exit) ;
        services = (TextView)findViewById(R.id.services);

        // Builds a fresh dialog on every tap with no items pre-checked, so each confirmation
        // replaces the previous service choice instead of adding to it.
        services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seletedItems.clear();
                AlertDialog dialog = new AlertDialog.Builder(AddClient_Activity.this)
                        .setTitle("إختار الخدمات المرشحة :")
                        .setMultiChoiceItems( items_services, null,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int indexSelected,
                                                        boolean isChecked) {
                                        // Ticking appends the entry and unticking removes it only
                                        // if present, so the final order follows the order in
                                        // which items were ticked.
                                        if (isChecked) {
                                            seletedItems.add(items_services[indexSelected]);
                                        } else if (seletedItems.contains(items_services[indexSelected])) {
                                            seletedItems.remove(items_services[indexSelected]);
                                        }
                                    }
                                })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Append the chosen services, separated by "-"
                                service_name = "";
                                // Example: ticking A and then B gives "A-B-", with a trailing
                                // separator; confirming with nothing ticked sets an empty string.
                                for (int i = 0; i < seletedItems.size(); i++) {
                                    service_name += seletedItems.get(i).toString()+"-";
                                }

                                services.setText(service_name);

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).create();

                dialog.show();


            }
        });


        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add button sends the form only after the connection and required-field checks below
        // pass.
        add_client.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // With no connection the tap does nothing, and no message is shown.
                if (isNetworkAvailable(AddClient_Activity.this)) {
                    // Only name, username and mobile are required; email, phone, sender, other
                    // mobile, services and partner id may go out as empty strings.
                    if(!ed_name.getText().toString().isEmpty() && !ed_username.getText().toString().isEmpty()  && !ed_mobile.getText().toString().isEmpty()){
                        // Argument order matters here: User_id fills the owner parameter, so the
                        // owner text field's content is not sent.
                        AddClient(ed_name.getText().toString(),ed_username.getText().toString(),ed_email.getText().toString(),
                                service_name,ed_phone.getText().toString(),rep_cpmpany,ed_mobile.getText().toString(),
                                User_id,ed_sender.getText().toString(),part_id,ed_other_mobile.getText().toString()) ;

                    }else {
                        new SweetAlertDialog(AddClient_Activity.this).setTitleText(getResources().getString(R.string.Alret_Error_title)).setContentText(getResources().getString(R.string.fill_data)).show();
                    }

                }
            }
        });

        // The company list is local, so this spinner works even when the network loads are
        // skipped.
        ArrayAdapter adapter1 = new ArrayAdapter(AddClient_Activity.this,android.R.layout.simple_spinner_item,companies);
        sp_companies.setAdapter(adapter1);
        sp_companies.setSelection(0);
        sp_companies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                sp_companies.setSelection(position);
                ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.blackoColor));
                // The selected index maps directly into companies, keeping rep_cpmpany in step
                // with the spinner.
                rep_cpmpany = companies[position];
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

    }
    /**
     * Each clear method empties its static lists before a reload, so entries from earlier loads or
     * other instances are not duplicated.
     */
    void clearServiceData() {
        Serv_name.clear();
    }
    void clearRepsData() {
        Rep_ID.clear();
        Rep_name.clear();
    }
    void clearSupData() {
        supervisor_ID.clear();
        supervisor_name.clear();
    }
    /**
     * Posts the client form on a background thread and reports the server's verdict in a dialog.
     * The parameters are final because the anonymous task reads them later from another thread.
     */
    private void AddClient(final String name , final String username , final String email , final String service , final String phone , final String company , final String mobile
    , final String owner , final String sender , final String partner_id , final String other_mobile) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String Response_body = null;
                try {
                    // A new client with five-minute connect and read timeouts is built for each
                    // call, so a slow server can keep the task running for that long.
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .build();
                    RequestBody formBody = new FormBody.Builder()
                            .add("name", name)
                            .add("username", username)
                            .add("email", email)
                            .add("service", service)
                            .add("phone", phone)
                            .add("company", company)
                            .add("mobile", mobile)
                            .add("owner", owner)
                            .add("sender", sender)
                            .add("partner_id", partner_id)
                            .add("other_mobile", other_mobile)
                            .build();
                    Request request = new Request.Builder()
                            .url("http://clients.example/c/mobile/add_member")
                            .post(formBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    Response_body = response.body().string();
                } catch (IOException e) {
                    // Any IOException leaves Response_body null, which onPostExecute treats as no
                    // answer.
                    e.printStackTrace();
                }
                return Response_body;
            }
            @Override
            protected void onPostExecute(String response) {
                // Returns early once the activity is destroyed, so no dialog is attached to a dead
                // window. It also returns when the request failed, in which case the user sees
                // nothing.
                if (isDestroyed() || response == null)
                    return;
                Log.d("ResponseLoginnnn", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the exact strings "true" and "false" are handled; any other result
                    // value, or a missing key that raises JSONException, shows no message.
                    String status = jsonObject.getString("result");
                    if (status.equals("true")) {
                        // On success, the confirm button closes this screen; on "false", the user
                        // stays on the filled form and can send it again.
                        new SweetAlertDialog(AddClient_Activity.this,SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("")
                                .setContentText(getResources().getString(R.string.profile_sent))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        finish();
                                    }
                                })
                                .show();

                    }
                    else if (status.equals("false")){

                        new SweetAlertDialog(AddClient_Activity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.Ok))
                                .setContentText(getResources().getString(R.string.problem))
                                .show();    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }
    /**
     * Returns true as soon as any network the system reports is in the CONNECTED state. A missing
     * connectivity service, a null network array or an empty one all count as offline.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        // The ConnectivityManager class answer queries about the state of network connectivity
        // It also notifies applications when network connectivity changes
        ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info == null) {
                return false;
            }

            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * showDialog and hideDialog check isShowing, so repeated calls neither stack nor re-dismiss
     * the dialog. Both need the pDialog that onCreate creates only when online.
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
     * Loads representatives into Rep_ID and Rep_name and wires up the partner autocomplete. While
     * the activity is alive, every path dismisses the progress dialog, except a result value other
     * than "true" or "false".
     */
    public void Get_Reps(){
        // Parsing and rebuilding the URI leaves it unchanged, since no query parameters are added.
        String Url = Uri.parse("http://clients.example/c/mobile/users").buildUpon().build().toString();
        Log.d("urilogin", Url);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String Response_body = null;
                try {
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .build();
                    Request req = new Request.Builder()
                            .url(Url)
                            .build();
                    Response res = client.newCall(req).execute();
                    Response_body = res.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return Response_body;
            }
            @Override
            protected void onPostExecute(String res) {
                // After destruction, the dialog and views are left alone.
                if (isDestroyed())
                    return;
                if (res == null) {
                    hideDialog();
                    return;
                }
                Log.d("ResponseLoginnnn", res);
                try {
                    // The lists are cleared before parsing, so a "false" answer or a parse error
                    // leaves them empty rather than stale.
                    clearRepsData();
                    JSONObject jsonObject = new JSONObject(res);
                    String result_login = jsonObject.getString("result");
                    if (result_login.equals("true")) {
                        JSONArray posts = jsonObject.optJSONArray("data");
                        // A missing or non-array data field gives zero iterations and an empty
                        // suggestion list; an entry without id or name throws and stops the parse.
                        for (int i = 0; posts != null && i < posts.length(); i++) {
                            JSONObject post = posts.optJSONObject(i);
                            String id = post.getString("id");
                            String name = post.getString("name");

                            Rep_ID.add(id);
                            Rep_name.add(name);

                        }
                        hideDialog() ;
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                (AddClient_Activity.this,android.R.layout.simple_dropdown_item_1line, Rep_name);
                        // The autocomplete filters Rep_name as the user types; picking a
                        // suggestion is the only way part_id gets set.
                        ed_partner.setAdapter(adapter);
                        ed_partner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                              @Override
                                                              public void onItemClick(AdapterView<?> parent, View view,
                                                                                      int position, long rowId) {
                                                                  int pos =-1;
                                                                  String selection = (String)parent.getItemAtPosition(position);

                                                                  // Map the chosen name back to its representative id
                                                                  for(int indx=0 ;indx<Rep_ID.size();indx++){
                                                                      // Matches by name, so when two representatives share
                                                                      // a name, the first one's id is used.
                                                                      if (Rep_name.get(indx).equals(selection)) {
                                                                          pos= indx;
                                                                          break;
                                                                      }

                                                                  }
                                                                  part_id = Rep_ID.get(pos);
                                                              }
                                                          }

                        );

                        // This watcher's callbacks are all empty, so editing the text after a pick
                        // keeps the earlier part_id.
                        ed_partner.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });


                    }
                    else if (result_login.equals("false")){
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
     * Loads supervisors the same way into supervisor_ID and supervisor_name and fills the partner
     * spinner. Unlike Get_Reps, it neither checks isDestroyed nor touches the progress dialog.
     */
    public void Get_supervisors(){
        String Url = Uri.parse("http://clients.example/c/mobile/admin_users").buildUpon().build().toString();
        Log.d("urilogin", Url);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String Response_body = null;
                try {
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .build();
                    Request req = new Request.Builder()
                            .url(Url)
                            .build();
                    Response res = client.newCall(req).execute();
                    Response_body = res.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return Response_body;
            }
            @Override
            protected void onPostExecute(String res) {
                // A failed request returns here and leaves the spinner as it was.
                if (res == null)
                    return;
                Log.d("ResponseLoginnnn", res);
                try {
                    // Clearing before parsing means a "false" answer or parse error leaves both
                    // supervisor lists empty.
                    clearSupData();
                    JSONObject jsonObject = new JSONObject(res);
                    String result_login = jsonObject.getString("result");
                    if (result_login.equals("true")) {
                        JSONArray posts = jsonObject.optJSONArray("data");
                        for (int i = 0; posts != null && i < posts.length(); i++) {
                            JSONObject post = posts.optJSONObject(i);
                            String id = post.getString("id");
                            String name = post.getString("name");

                            supervisor_ID.add(id);
                            supervisor_name.add(name);

                        }


                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddClient_Activity.this,
                                android.R.layout.simple_spinner_item, supervisor_name);
                        sp_partner.setAdapter(adapter);
                        sp_partner.setSelection(0);
                        // Each selection re-applies the position, recolours the shown item black
                        // and records the name at that index in sup_id.
                        sp_partner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                sp_partner.setSelection(position);
                                ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.blackoColor));
                                sup_id = supervisor_name.get(position) ;

                            }

                            public void onNothingSelected(AdapterView<?> parentView) {
                            }
                        });


                    }
                    else if (result_login.equals("false")){
                        // A "false" answer swaps in the single placeholder entry from temp.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddClient_Activity.this,
                                android.R.layout.simple_spinner_item, temp);
                        sp_partner.setAdapter(adapter);
                        sp_partner.setSelection(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }
    /**
     * Loads service categories into Serv_name and items_services, keeping only each entry's
     * name_ar, and fills the service spinner. Like Get_supervisors, it leaves the progress dialog
     * to Get_Reps.
     */
    public void Get_Servs(){
        String Url = Uri.parse("http://clients.example/c/mobile/cats").buildUpon().build().toString();
        Log.d("urilogin", Url);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String Response_body = null;
                try {
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .build();
                    Request req = new Request.Builder()
                            .url(Url)
                            .build();
                    Response res = client.newCall(req).execute();
                    Response_body = res.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return Response_body;
            }
            @Override
            protected void onPostExecute(String res) {
                // A failed request leaves items_services and the spinner unchanged.
                if (res == null)
                    return;
                Log.d("ResponseLoginnnn", res);
                try {
                    clearServiceData();
                    JSONObject jsonObject = new JSONObject(res);
                    String result_login = jsonObject.getString("result");
                    if (result_login.equals("true")) {
                        JSONArray posts = jsonObject.optJSONArray("data");
                        for (int i = 0; posts != null && i < posts.length(); i++) {
                            JSONObject post = posts.optJSONObject(i);
                             // The id is read and discarded, but a missing id still raises
                             // JSONException and stops the whole parse.
                             post.getString("id");
                             String name = post.getString("name_ar");

                            Serv_name.add(name);

                        }

                        // items_services is a snapshot array for the dialog, while the spinner
                        // adapter wraps the Serv_name list itself.
                        items_services = Serv_name.toArray(new CharSequence[Serv_name.size()]);
                        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(AddClient_Activity.this,
                                android.R.layout.simple_spinner_item, Serv_name);
                        sp_service.setAdapter(adapter3);
                        sp_service.setSelection(0);
                        // Picking a spinner entry sets service_name to that single name, replacing
                        // any "-"-joined list from the multi-choice dialog.
                        sp_service.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                // Re-applying the position and recolouring the first child keep
                                // the shown item in the black text colour.
                                sp_service.setSelection(position);
                                ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.blackoColor));
                                service_name = Serv_name.get(position);
                            }

                            public void onNothingSelected(AdapterView<?> parentView) {
                            }
                        });

                    }
                    else if (result_login.equals("false")){
                        // On "false", the placeholder appears in the spinner, but items_services
                        // keeps whatever it held before, and Serv_name is already empty.
                        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(AddClient_Activity.this,
                                android.R.layout.simple_spinner_item, temp);
                        sp_service.setAdapter(adapter3);
                        sp_service.setSelection(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
