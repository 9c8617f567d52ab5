package zendavo.represntitives;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest extends BackendTest {

    /** Opens the clients screen from the main screen, as a rep does. */
    private Clients_Activity openClients() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return open(main, R.id.btn_clients, Clients_Activity.class);
    }

    private static String row(Activity activity, int position, int field) {
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(field)).getText().toString();
    }

    private static ListAdapter waitForList(Activity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    @Test
    public void listShowsTheRepsClients() throws Exception {
        logInAs("1");
        Clients_Activity activity = openClients();
        assertEquals(2, waitForList(activity).getCount());
        assertEquals("شركة النور", row(activity, 0, R.id.listview_item_title));
        assertEquals("النور للتجارة", row(activity, 0, R.id.listview_item_short_description));
        assertEquals("0227654321", row(activity, 1, R.id.listview_item_phone));
        assertEquals("contact@alamal.example", row(activity, 1, R.id.listview_item_email));
    }

    @Test
    public void repWithoutClientsIsTold() throws Exception {
        logInAs("3");
        Clients_Activity activity = openClients();
        assertEquals(text(R.string.not_projects), waitForAlert().getContentText());
        assertNull(((ListView) activity.findViewById(R.id.list_view)).getAdapter());
    }

    private AddClient_Activity openAddClient(Clients_Activity clients) throws Exception {
        AddClient_Activity activity = open(clients, R.id.Add_client, AddClient_Activity.class);
        Spinner service = (Spinner) activity.findViewById(R.id.service);
        waitFor(() -> service.getAdapter() != null && activity.ed_partner.getAdapter() != null);
        return activity;
    }

    private AddClient_Activity openAddClientOfRep1() throws Exception {
        logInAs("1");
        Clients_Activity list = openClients();
        waitForList(list);
        return openAddClient(list);
    }

    @Test
    public void addedClientAppearsInTheList() throws Exception {
        logInAs("3");
        Clients_Activity list = openClients();
        waitForAlert().dismiss(); // the list's not_projects: this rep has no clients yet
        AddClient_Activity activity = openAddClient(list);
        assertEquals(3, activity.ed_partner.getAdapter().getCount());
        Spinner service = (Spinner) activity.findViewById(R.id.service);
        assertEquals("تطبيقات جوال", service.getAdapter().getItem(1));
        service.setSelection(1);
        ((Spinner) activity.findViewById(R.id.company)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.name)).setText("شركة جديدة");
        ((EditText) activity.findViewById(R.id.username)).setText("newco");
        ((EditText) activity.findViewById(R.id.mobile)).setText("0501234567");
        ((EditText) activity.findViewById(R.id.email)).setText("new@co.example");
        activity.findViewById(R.id.btn_addClient).performClick();
        SweetAlertDialog alert = waitForAlert();
        assertEquals(text(R.string.profile_sent), alert.getContentText());
        confirm(alert);
        assertTrue(activity.isFinishing());

        Map<String, String> stored = backend.clients.get(backend.clients.size() - 1);
        assertEquals("3", stored.get("owner"));
        assertEquals("تطبيقات جوال", stored.get("service"));

        Clients_Activity clients = openClients();
        assertEquals(1, waitForList(clients).getCount());
        assertEquals("شركة جديدة", row(clients, 0, R.id.listview_item_title));
        assertEquals("الشركة الثالثة", row(clients, 0, R.id.listview_item_short_description));
        assertEquals("new@co.example", row(clients, 0, R.id.listview_item_email));
    }

    /** Fills name and username with plain values, the mobile as given, and presses add. */
    private static void send(AddClient_Activity activity, String mobile) {
        ((EditText) activity.findViewById(R.id.name)).setText("شركة");
        ((EditText) activity.findViewById(R.id.username)).setText("co");
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        activity.findViewById(R.id.btn_addClient).performClick();
    }

    @Test
    public void missingMobileAsksForTheData() throws Exception {
        AddClient_Activity activity = openAddClientOfRep1();
        int before = backend.clients.size();
        send(activity, "");
        assertEquals(text(R.string.fill_data), waitForAlert().getContentText());
        assertEquals(before, backend.clients.size());
    }

    @Test
    public void withoutNetworkTheListOnlySaysSo() {
        logInAs("1");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        openClients();
        assertFalse(waitDialogShown());
        assertEquals(text(R.string.not_con_internet), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }

    @Test
    public void failedRequestsLeaveTheAddScreenUsable() throws Exception {
        logInAs("1");
        Clients_Activity list = openClients();
        waitForList(list);
        backend.stop();
        AddClient_Activity activity = open(list, R.id.Add_client, AddClient_Activity.class);
        waitForTasks();
        assertFalse(waitDialogShown());
        send(activity, "0501234567");
        waitForTasks();
        assertFalse(activity.isFinishing());
    }

    private static void chooseServices(AddClient_Activity activity, int... items) {
        activity.findViewById(R.id.services).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int item : items)
            shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void servicesChosenInTheDialogAreSentOnceEach() throws Exception {
        AddClient_Activity activity = openAddClientOfRep1();
        chooseServices(activity, 0, 2);
        chooseServices(activity, 1);
        assertEquals("تطبيقات جوال-", ((TextView) activity.findViewById(R.id.services)).getText().toString());
        send(activity, "0501234567");
        assertEquals(text(R.string.profile_sent), waitForAlert().getContentText());
        assertEquals("تطبيقات جوال-", backend.clients.get(backend.clients.size() - 1).get("service"));
    }
}
