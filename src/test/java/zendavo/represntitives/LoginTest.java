package zendavo.represntitives;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTest {

    private Login_Activity launch() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("zendavo.represntitives");
        assertEquals(Login_Activity.class.getName(), intent.getComponent().getClassName());
        ActivityController<Login_Activity> controller = Robolectric.buildActivity(Login_Activity.class, intent);
        return controller.setup().get();
    }

    private SweetAlertDialog logIn(Login_Activity activity, String user, String pass) throws Exception {
        ((EditText) activity.findViewById(R.id.usernamelogin)).setText(user);
        ((EditText) activity.findViewById(R.id.passlogin)).setText(pass);
        ((Button) activity.findViewById(R.id.login)).performClick();
        return waitForAlert();
    }

    @Test
    public void launcherShowsLoginFields() {
        Login_Activity activity = launch();
        assertNotNull(activity.findViewById(R.id.usernamelogin));
        assertNotNull(activity.findViewById(R.id.passlogin));
        assertNotNull(activity.findViewById(R.id.login));
    }

    @Test
    public void rightPairOpensMainActivityAndIsRemembered() throws Exception {
        Login_Activity activity = launch();
        SweetAlertDialog alert = logIn(activity, "mona", "5678");
        assertEquals(text(R.string.Operation_Succ), alert.getContentText());
        assertEquals("2", prefs().getString("user_id", null));
        confirm(alert);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPairIsRefused() throws Exception {
        SweetAlertDialog alert = logIn(launch(), "mona", "wrong");
        assertEquals(text(R.string.Username_mobile_number_error), alert.getContentText());
        assertFalse(prefs().getBoolean("logged_in", false));
    }

    @Test
    public void emptyFieldAsksForBoth() throws Exception {
        SweetAlertDialog alert = logIn(launch(), "mona", "");
        assertEquals(text(R.string.Pass_dont_match), alert.getContentText());
    }
}
