package zendavo.represntitives;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitTest extends BackendTest {

    private LocationManager locations;

    @Before
    public void deviceWithAFix() {
        logInAs("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.0444);
        fix.setLongitude(31.2357);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens the visit screen from the main screen and waits for its clients and admins. */
    private AddVisit_Activity openAddVisit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddVisit_Activity activity = open(main, R.id.btn_add_visit, AddVisit_Activity.class);
        Spinner clients = (Spinner) activity.findViewById(R.id.partner);
        Spinner admins = (Spinner) activity.findViewById(R.id.admin);
        waitFor(() -> clients.getAdapter() != null && admins.getAdapter() != null);
        return activity;
    }

    private static void pickDate(AddVisit_Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.simpleDatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void visitIsSentWithItsPositionAndFields() throws Exception {
        AddVisit_Activity activity = openAddVisit();
        ((Spinner) activity.findViewById(R.id.partner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.admin)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        pickDate(activity, 2027, Calendar.JANUARY, 10);
        ((EditText) activity.findViewById(R.id.visit_reason)).setText("عرض خدمة جديدة");
        ((EditText) activity.findViewById(R.id.visit_result)).setText("موافقة مبدئية");
        ((EditText) activity.findViewById(R.id.notes)).setText("يتصل الأسبوع القادم");
        activity.findViewById(R.id.btn_addClient).performClick();

        SweetAlertDialog alert = waitForAlert();
        assertEquals(text(R.string.visit_sent), alert.getContentText());
        assertEquals(1, backend.visits.size());
        Map<String, String> visit = backend.visits.get(0);
        assertEquals("1", visit.get("user_id"));
        assertEquals("2", visit.get("member_id"));
        assertEquals("مشرف المنطقة", visit.get("admin"));
        assertEquals("30.0444", visit.get("map_lat"));
        assertEquals("31.2357", visit.get("map_lang"));
        assertEquals("عرض خدمة جديدة", visit.get("visit_reason"));
        assertEquals("موافقة مبدئية", visit.get("visit_result"));
        assertEquals("يتصل الأسبوع القادم", visit.get("notes"));
        assertTrue(visit.get("next_visit").startsWith("2027-01-10 "));
        assertEquals(visit.get("id"), prefs().getString("visit_to_confirm", null));
    }

    @Test
    public void nextVisitDateSetsAReminderOneHourBefore() throws Exception {
        AddVisit_Activity activity = openAddVisit();
        pickDate(activity, 2027, Calendar.MARCH, 5);
        String label = ((TextView) activity.findViewById(R.id.simpleDatePicker)).getText().toString();
        assertTrue(label.startsWith("2027-03-05 "));

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(alarm.getTriggerAtMs() + AlarmManager.INTERVAL_HOUR);
        assertEquals(2027, day.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));
        assertEquals(5, day.get(Calendar.DAY_OF_MONTH));

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(text(R.string.visit_reminder), shadowOf(reminder).getContentText());
    }

    @Test
    public void visitWaitsForAPosition() throws Exception {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AddVisit_Activity activity = openAddVisit();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.AlertDialog
                && text(R.string.gps_settings_message).equals(shadowOf((android.app.AlertDialog) d).getMessage().toString())));
        ((EditText) activity.findViewById(R.id.visit_reason)).setText("متابعة");
        ((EditText) activity.findViewById(R.id.visit_result)).setText("تمت");
        activity.findViewById(R.id.btn_addClient).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.visits.isEmpty());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.btn_addClient).performClick();
        activity.findViewById(R.id.btn_addClient).performClick();
        assertEquals(text(R.string.visit_sent), waitForAlert().getContentText());
        assertEquals("30.0444", backend.visits.get(0).get("map_lat"));
    }

    @Test
    public void emptyReasonAsksForTheVisitData() throws Exception {
        AddVisit_Activity activity = openAddVisit();
        ((EditText) activity.findViewById(R.id.visit_result)).setText("موافقة");
        activity.findViewById(R.id.btn_addClient).performClick();
        assertEquals(text(R.string.fill_visit_data), waitForAlert().getContentText());
        assertTrue(backend.visits.isEmpty());
    }

    @Test
    public void failedRequestsLeaveTheScreenUsable() throws Exception {
        backend.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddVisit_Activity activity = open(main, R.id.btn_add_visit, AddVisit_Activity.class);
        waitForTasks();
        assertFalse(waitDialogShown());
        ((EditText) activity.findViewById(R.id.visit_reason)).setText("متابعة");
        ((EditText) activity.findViewById(R.id.visit_result)).setText("تمت");
        activity.findViewById(R.id.btn_addClient).performClick();
        waitForTasks();
        assertFalse(waitDialogShown());
        assertFalse(activity.isFinishing());
    }
}
