/*
 * Shows the signed-in user's clients in a list fetched from a web service. onCreate reads the user
 * id saved in shared preferences, checks connectivity, shows a wait dialog and calls get_clients.
 * get_clients downloads JSON on a background thread and fills five static parallel lists on the
 * main thread. ClientsAdapter reads those same lists by position, so all five must stay the same
 * length, and they are cleared before each refill. The add button opens AddClient_Activity and
 * finishes this screen.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clients_Activity extends Activity {
    Button exit;
    ProgressDialog progress ;
    ListView listClient ;

    ClientsAdapter clientsAdapter;
    /**
     * Same file name that Login_Activity writes logged_in and user_id into, so both screens must
     * keep it identical.
     */
    public static final String PREFS_NAME = "zendavo_clients";

    public static SharedPreferences settings;
    public static SharedPreferences.Editor editor;

    /**
     * Replaced in onCreate by the stored id.
     */
    String User_id ="0" ;
    Boolean  logged_in = false ;



    /**
     * Parallel lists where index i of each holds one client's fields. They are filled together in
     * get_clients and read by ClientsAdapter.getView, and being static they outlive a single
     * activity instance.
     */
    static ArrayList<String> Client_ID = new ArrayList<String>();
    static ArrayList<String> Client_name = new ArrayList<String>();
    static ArrayList<String> Client_company = new ArrayList<String>();
    static ArrayList<String> Client_phone = new ArrayList<String>();
    static ArrayList<String> Client_email = new ArrayList<String>();


    // On Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clients);
        Button btn_add = (Button) findViewById(R.id.Add_client);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Clients_Activity.this, AddClient_Activity.class);
                startActivity(i);
                // finish() removes this screen, so the list is only seen again if this activity is
                // started anew, which reruns onCreate and fetches again.
                finish();

            }
        });


        listClient = (ListView) findViewById(R.id.list_view);
        clientsAdapter = new ClientsAdapter(this);

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        logged_in = settings.getBoolean("logged_in", false);
        // Falls back to "0" when no id was ever stored.
        User_id = settings.getString("user_id", "0");



        if (isNetworkAvailable(this)) {



            listClient.invalidateViews();

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            progress = null ;
            progress = new ProgressDialog(Clients_Activity.this);
            progress.setMessage("يرجى الإنتظار ...");
            progress.show();


            // Returns at once; the request runs in the background and its result is handled in
            // onPostExecute.
            get_clients(User_id);

        } else {


            new SweetAlertDialog(Clients_Activity.this)
                    .setTitleText(  getResources().getString(R.string.Alret_Error_title))
                    .setContentText(getResources().getString(R.string.not_con_internet))
                    .show();
            // Leaves before the wait dialog below, so offline there is no dialog left to dismiss.
            return;

        }

        // Reached only on the connected path, since the offline branch returns. This dismisses the
        // dialog just shown and puts up a new one, and it is this later dialog, held in progress,
        // that onPostExecute dismisses once the response arrives.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null ;
        progress = new ProgressDialog(Clients_Activity.this);
        progress.setMessage("يرجى الإنتظار ...");
        progress.show();
    }

    /**
     * Empties all five lists together so their indices stay aligned.
     */
    void  clearData(){

        Client_ID.clear();
        Client_name.clear();
        Client_company.clear();
        Client_phone.clear();
        Client_email.clear();


    }
    // load the clients of the given user
    public void get_clients(String user_id) {


        // The user id becomes a path segment, e.g. id "7" yields .../members/7; appendPath encodes
        // reserved characters in it.
        String Url =
                  Uri.parse("http://clients.example/c/mobile/members")
                       .buildUpon().appendPath(user_id)
                        .build()
                        .toString();

        Log.d("urilogin", Url);

        // doInBackground runs the blocking OkHttp call off the main thread; onPostExecute handles
        // the result on the main thread, where views may be touched.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String body = null;
                try {


                    // Both timeouts are five minutes, so a stalled server keeps the wait dialog up
                    // that long.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.MINUTES) // connect timeout
                            .readTimeout(5, TimeUnit.MINUTES)   // socket timeout
                            .build();

                    Request req = new Request.Builder()
                            .url(Url)
                            .build();

                    Response res = client.newCall(req).execute();

                    // On an I/O failure body stays null, which onPostExecute treats as no result.
                    body = res.body().string();


                } catch (IOException e) {
                    e.printStackTrace();
                }

                return body;
            }

            @Override
            protected void onPostExecute(String res) {
                // Skips all UI work if the activity was destroyed while the request was in flight.
                if (isDestroyed())
                    return;
                if (res == null) {
                    progress.dismiss();
                    return;
                }
                Log.d("ResponseLoginnnn", res);
                // Cleared before parsing so a repeated fetch does not append duplicates onto the
                // static lists.
                clearData();
                try {

                    JSONObject jsonObject = new JSONObject(res);

                    String sttus =  jsonObject.getString("result");

                    // The result field is compared as a string, and only the exact values "false"
                    // and "true" are handled.
                    if(sttus.equals("false")){
                        progress.dismiss();
                        new SweetAlertDialog(Clients_Activity.this)
                                .setTitleText(  getResources().getString(R.string.Alret_Error_title))
                                .setContentText(getResources().getString(R.string.not_projects))
                                .show();
                    }else if(sttus.equals("true")){


                        // optJSONArray gives null for a missing or non-array data field; the loop
                        // condition then skips it and the lists stay empty.
                        JSONArray posts = jsonObject.optJSONArray("data");
                        //for the list view
                        for (int i = 0; posts != null && i < posts.length(); i++) {


                            JSONObject post = posts.optJSONObject(i);

                            // getString throws JSONException if any of the five keys is missing,
                            // ending the loop; rows already added stay in the lists, but the
                            // adapter is not attached.
                            String id = post.getString("id");
                            String name = post.getString("name");
                            String company_name = post.getString("company_name");
                            String phone = post.getString("phone");
                            String email = post.getString("email");


                            Client_ID.add(id);
                            Client_name.add(name);
                            Client_company.add(company_name);
                            Client_phone.add(phone);
                            Client_email.add(email);

                        }



                        // Attached only when at least one client was parsed; with zero rows the
                        // list view keeps whatever adapter it already had.
                        if(  Client_ID.size() > 0) {
                          listClient.setAdapter(clientsAdapter);
                        }

                        progress.dismiss();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }

            }
        }.execute();

    }

    /**
     * Static nested class, so it holds no implicit activity reference; it reads the outer static
     * lists directly and keeps the activity for inflating rows.
     */
    static class ClientsAdapter extends BaseAdapter {
        private Activity activity;
        Context mContext;


        public ClientsAdapter(Activity act) {
            activity = act;


        }



        /**
         * Row count follows Client_ID, so the other four lists must be at least as long.
         */
        public int getCount() {
            return Client_ID.size();
        }

        /**
         * Returns the position itself rather than a client record; client data is read from the
         * static lists by that index.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            final ViewHolder holder;
            // Inflates a row only when ListView has no recycled view; a recycled row brings its
            // ViewHolder back through its tag.
            if (convertView == null) {
                vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.client_item, null);
                holder = new ViewHolder();


                vi.setTag(holder);
            } else {

                holder = (ViewHolder) vi.getTag();
            }


            holder.txtText = (TextView) vi.findViewById(R.id.listview_item_title);
             holder.txtSubText = (TextView) vi.findViewById(R.id.listview_item_short_description);
             holder.txtPhone = (TextView) vi.findViewById(R.id.listview_item_phone);
            holder.txtEmail = (TextView) vi.findViewById(R.id.listview_item_email);






       // Each field comes from the same index in its parallel list, e.g. position 2 shows the
       // third client's name, company, phone and email.
       holder.txtText.setText(Client_name.get(position));
        holder.txtSubText.setText(Client_company.get(position));
        holder.txtPhone.setText(Client_phone.get(position));
        holder.txtEmail.setText(Client_email.get(position));


            return vi;
        }

        static class ViewHolder {
            TextView txtEmail, txtPhone, txtText, txtSubText;
        }


    }
    /**
     * Returns true as soon as any network from getAllNetworkInfo is in the CONNECTED state. It
     * returns false if none is connected or no ConnectivityManager is available.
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
     * Only calls the superclass; the list is loaded in onCreate, not on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();


    }

}
