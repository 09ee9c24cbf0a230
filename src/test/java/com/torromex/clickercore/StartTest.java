/*
 * Checks the game's start against the GameServer from TestGame. A first start adds one player
 * whose id the game keeps. A second start after the first activity is torn down keeps that player
 * and the saved stars. With the server unreachable, the loader shows its no-internet error until
 * its repeat button reaches the main screen.
 */
package com.torromex.clickercore;

import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.core.MainLoaderActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartCreatesThePlayerAndOpensTheMainScreen() {
        GameServer server = TestGame.server();
        // Counted before the start, so the check measures only the player this start creates.
        int players = server.getPlayers().size();

        assertNotNull(TestGame.start().get());

        assertEquals(players + 1, server.getPlayers().size());
        assertNotNull(server.getPlayer(Manager.getGeneralState().getPlayerId()));
    }

    @Test
    public void secondStartRestoresTheSavedGameAndKeepsThePlayer() {
        GameServer server = TestGame.server();
        ActivityController<MainActivity> first = TestGame.start();
        String playerId = Manager.getGeneralState().getPlayerId();
        Manager.getGameManager().addStars(7);
        int stars = Manager.getGameState().getStars();
        // Pause, stop and destroy end the first activity before the second start reads the saved
        // game.
        first.pause().stop().destroy();
        // Counted after the first start, so the second start must add no player.
        int players = server.getPlayers().size();

        TestGame.start();

        assertEquals(playerId, Manager.getGeneralState().getPlayerId());
        assertEquals(stars, Manager.getGameState().getStars());
        assertEquals(players, server.getPlayers().size());
    }

    @Test
    public void withNoServerTheLoaderSaysSoAndRepeatReachesTheGame() throws Exception {
        TestGame.server();
        // Port 0 takes a free port from the system, and the socket closes at the end of the try,
        // leaving http.proxyPort pointing at a port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
        }
        ActivityController<MainLoaderActivity> loader = TestGame.launch();
        View error = loader.get().findViewById(R.id.main_loader_error_container);
        TestGame.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(loader.get().getString(R.string.loading_no_internet),
                ((TextView) loader.get().findViewById(R.id.main_loader_error_message)).getText().toString());

        TestGame.server();
        loader.get().findViewById(R.id.main_loader_error_repeat_button).performClick();

        assertNotNull(TestGame.enterMain(loader).get());
    }
}
