package com.fenlerel.driver;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.fenlerel.driver.impl.FirstTimeActivity;
import com.fenlerel.driver.impl.MainActivity;
import com.fenlerel.driver.impl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app: the backend stand-in on 127.0.0.1, then MainActivity under Robolectric, and
 * prints what the screen shows. With -Duser=... -Dpin=... it logs in and prints the route list,
 * or what the login screen answered when it refuses the login.
 * Run it with the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = TestSupport.startBackend();
        System.out.println("backend: " + server.baseUri());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(FirstTimeActivity.class,
                Shadows.shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        print("login screen", login.getWindow().getDecorView());
        if (System.getProperty("user") != null) {
            ((EditText) login.findViewById(R.id.username)).setText(System.getProperty("user"));
            ((EditText) login.findViewById(R.id.pin)).setText(System.getProperty("pin"));
            login.findViewById(R.id.button_login).performClick();
            TestSupport.await(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
            if (!login.isFinishing()) {
                System.out.println("login screen answered: " + ShadowToast.getTextOfLatestToast());
                server.stop();
                return;
            }
            Shadows.shadowOf(main).receiveResult(new android.content.Intent(main, FirstTimeActivity.class), Activity.RESULT_OK, null);
            ListView routes = main.findViewById(R.id.routeListView);
            TestSupport.await(() -> routes.getAdapter() != null);
            for (int i = 0; i < routes.getAdapter().getCount(); i++) {
                print("route " + (i + 1), routes.getAdapter().getView(i, null, routes));
            }
        }
        server.stop();
    }

    private static void print(String title, View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        System.out.println(title + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            texts.append(" [").append(text.getText().length() > 0 ? text.getText() : text.getHint()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
