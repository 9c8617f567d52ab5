package zendavo.represntitives;

import android.app.Activity;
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

import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void missingMobileAsksForTheData() throws Exception {
        logInAs("1");
        Clients_Activity list = openClients();
        waitForList(list);
        AddClient_Activity activity = openAddClient(list);
        ((EditText) activity.findViewById(R.id.name)).setText("شركة");
        ((EditText) activity.findViewById(R.id.username)).setText("co");
        int before = backend.clients.size();
        activity.findViewById(R.id.btn_addClient).performClick();
        assertEquals(text(R.string.fill_data), waitForAlert().getContentText());
        assertEquals(before, backend.clients.size());
    }
}
