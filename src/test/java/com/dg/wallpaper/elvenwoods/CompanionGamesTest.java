/*
 * Checks the companion games path from both ends against a MockWebServer. One test covers
 * MyService fetching the list and keeping it. The other covers the pager's games page, which shows
 * stored games as icons that open their install links. Each test points ApiClient at the mock
 * server through the base URL property. games builds a two-entry JSON list whose icon URLs lie on
 * the same server, so the icon downloads reach it too and can be counted.
 */
package com.dg.wallpaper.elvenwoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dg.wallpaper.elvenwoods.activity.ImagePagerActivity;
import com.dg.wallpaper.elvenwoods.network.ApiClient;
import com.dg.wallpaper.elvenwoods.network.CompanionGamesResponse;
import com.dg.wallpaper.elvenwoods.service.MyService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompanionGamesTest {

    /**
     * server.url supplies the mock server's host and its randomly chosen port.
     */
    static String games(MockWebServer server) {
        return "[{\"icon\":\"" + server.url("/icons/a.png") + "\",\"installLink\":\"market://details?id=game.a\"},"
                + "{\"icon\":\"" + server.url("/icons/b.png") + "\",\"installLink\":\"market://details?id=game.b\"}]";
    }

    static List<CompanionGamesResponse> stored() {
        // Uses the same key, "companionGames", that the service stores under.
        return MyService.getCompanionGames(RuntimeEnvironment.getApplication(), "companionGames", CompanionGamesResponse.class);
    }

    static RecordedRequest fetch(MockWebServer server) throws Exception {
        // Builds a fresh service each call; startCommand begins the fetch. takeRequest waits at
        // most one second.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        // A fixed pause, so the response can be parsed and stored after the request is recorded.
        Thread.sleep(500);
        return request;
    }

    @Test
    public void serviceStoresFetchedListAndKeepsItOnErrors() throws Exception {
        MockWebServer server = new MockWebServer();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.url("/").toString());
        server.enqueue(new MockResponse().setBody(games(server)));
        // The service asks for a path named after the app's package.
        assertEquals("/com.dg.wallpaper.elvenwoods", fetch(server).getPath());
        assertEquals(2, stored().size());
        assertEquals("market://details?id=game.b", stored().get(1).getInstallLink());

        // A 500 reply, even one with a valid empty list, must leave the stored two entries in
        // place.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("[]"));
        fetch(server);
        assertEquals(2, stored().size());
        // After shutdown no connection can be made, and the list must still hold two entries.
        server.shutdown();
        fetch(server);
        assertEquals(2, stored().size());
    }

    @Test
    public void lockedPageShowsGameIconsAndOpensInstallLink() throws Exception {
        // Every request, whatever its path, gets these PNG bytes.
        final byte[] png = Files.readAllBytes(new File("stubs/companiongames/icons/game1.png").toPath());
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(png));
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        // Stores the list directly, without the service, so the page reads it as if it had been
        // fetched.
        MyService.putCompanionGames(app, "companionGames",
                new Gson().<ArrayList<CompanionGamesResponse>>fromJson(games(server), new TypeToken<ArrayList<CompanionGamesResponse>>() {}.getType()));

        ImagePagerActivity pager = PagerTest.open(2).get();
        RecyclerView games = PagerTest.page(pager, 2).getView().findViewById(R.id.recyclerView);
        // Four columns, so both items share one row, side by side, with item 0 left of item 1.
        assertEquals(4, ((GridLayoutManager) games.getLayoutManager()).getSpanCount());
        assertEquals(2, games.getAdapter().getItemCount());
        assertTrue(games.findViewHolderForAdapterPosition(0).itemView.getRight()
                <= games.findViewHolderForAdapterPosition(1).itemView.getLeft());
        ImageView icon = games.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageGame);
        // Up to 50 rounds. Each round advances the main looper 100 ms and sleeps 20 ms, so the
        // background download can deliver its image to the main thread.
        for (int i = 0; i < 50 && icon.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull(icon.getDrawable());
        // Two requests mean one download per icon.
        assertEquals(2, server.getRequestCount());

        games.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent view = shadowOf(pager).getNextStartedActivity();
        // Tapping item 1 opens an ACTION_VIEW intent with that item's install link, the one for
        // game.b.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=game.b", view.getDataString());
        server.shutdown();
    }
}
