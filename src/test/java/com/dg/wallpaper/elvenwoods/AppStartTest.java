/*
 * Starts the app the way the launcher does and checks the main screen's first jobs. It prints the
 * screen's view tree. It then runs the service the screen started against the companion games
 * server, on a free port, until the fetched list appears, and checks the screen's state and its
 * two buttons. launch resolves the activity class from the manifest's launcher intent, so the test
 * follows whatever activity the manifest declares.
 */
package com.dg.wallpaper.elvenwoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.dg.wallpaper.elvenwoods.activity.GridActivity;
import com.dg.wallpaper.elvenwoods.activity.MainActivity;
import com.dg.wallpaper.elvenwoods.activity.SettingsActivity;
import com.dg.wallpaper.elvenwoods.service.MyService;

import com.dg.wallpaper.elvenwoods.network.ApiClient;
import com.dg.wallpaper.elvenwoods.network.CompanionGamesResponse;
import com.sun.net.httpserver.HttpServer;

import companiongames.CompanionGamesServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as a user starts it: the launcher intent from the manifest, with the stand-in companion
 * games server of stubs/ running. Also the README's start command: it prints what the launched
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the activity that the manifest declares with MAIN and LAUNCHER.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives create, start, resume and visible, so onResume also runs.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A view with no id is printed without a name.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void launcherStartsMainScreenAndItsJobs() throws Exception {
        // Port 0 lets the system choose a free port. The property is set before launch, so
        // ApiClient reads it when the service builds its client.
        HttpServer server = CompanionGamesServer.start(0, new File("stubs/companiongames"));
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/");
        Activity main = launch();
        System.out.println("Launched " + main.getClass().getName() + ":");
        print(main.getWindow().getDecorView(), "  ");

        // The service MainActivity started fetches the companion games from the server.
        Intent started = shadowOf(main).peekNextStartedService();
        // Robolectric only records a started service, so the test builds it from the recorded
        // intent and starts it. peekNextStartedService left that intent queued for the check
        // below.
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        // Polls up to 100 times 50 ms, about 5 s, because the fetch completes on another thread.
        for (int i = 0; i < 100 && MyService.getCompanionGames(main, "companionGames", CompanionGamesResponse.class).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Stopped before the assertions, so a failing check does not leave the server running.
        server.stop(0);
        List<CompanionGamesResponse> games = MyService.getCompanionGames(main, "companionGames", CompanionGamesResponse.class);
        System.out.println("Companion games fetched: " + games.size());
        // Three matches the list served from stubs/companiongames.
        assertEquals(3, games.size());

        assertTrue(main instanceof MainActivity);
        assertEquals(main, DGApplication.getMainActivity());
        // getNextStartedService takes the intent that was only peeked above.
        assertEquals(MyService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertNotNull(((ImageView) main.findViewById(R.id.imageWallpaper)).getDrawable());

        // Each performClick records one started activity, and getNextStartedActivity reads them in
        // order.
        main.findViewById(R.id.btnGallery).performClick();
        assertEquals(GridActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SettingsActivity.openFromMainActivity);
    }
}
