/*
 * Checks four shared helpers apart from the game: splitting a number into a value and a stage, the
 * intent bus, the form-encoded Volley request and the listener that chains animations. Each test
 * builds its inputs directly and asserts on what comes back. The main looper is idled wherever
 * delivery is queued on it.
 */
package com.torromex.clickercore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.torromex.clickercore.model.People;
import com.torromex.utils.AnimationQueueListener;
import com.torromex.utils.EncodedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void parsePeopleMovesToTheNextStageAtAMillionAndRoundsPricesUp() {
        // A plain count is rounded down and stays in stage 0, so 999999.5 reads as 999999.
        Common.PeopleStructure small = Common.parsePeople(new People(999999.5), false);
        assertEquals(999999, small.getValue());
        assertEquals(0, small.getMultiplier());

        // As a price (true) the same number rounds up to a million, which moves it to stage 1 as
        // 1000.
        Common.PeopleStructure price = Common.parsePeople(999999.5, true);
        assertEquals(1000, price.getValue());
        assertEquals(1, price.getMultiplier());

        // The expected numbers fit a thousandfold step per stage: 1234567890123 / 1000^3 is about
        // 1234, in stage 3.
        Common.PeopleStructure big = Common.parsePeople(1234567890123.0, false);
        assertEquals(1234, big.getValue());
        assertEquals(3, big.getMultiplier());
        // Ordering takes the stage into account, so 1234 in stage 3 ranks above 999999 in stage 0.
        assertTrue(big.compareTo(small) > 0);
    }

    @Test
    public void theBusDeliversUntilTheReceiverUnsubscribes() {
        List<String> got = new ArrayList<>();
        // Records only the action names, in the order they are delivered.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        };
        // One receiver is registered for two actions; nothing is registered for "c", so "c" must
        // not show up.
        Common.subscribeToIntent("a", receiver);
        Common.subscribeToIntent("b", receiver);
        Common.sendIntent("a");
        Common.sendIntent("c");
        // Idling runs any delivery queued on the main looper before the receiver unsubscribes.
        shadowOf(Looper.getMainLooper()).idle();
        // After this, "b" must not arrive, which leaves only "a" in the list.
        Common.unsubcribeFromIntent(receiver);
        Common.sendIntent("b");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("a"), got);
    }

    @Test
    public void encodedRequestPostsAFormWithoutNullsAndParsesJson() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Player[nick]", "a b");
        // The null-valued pair must be left out of the body; LinkedHashMap keeps the key order
        // that the expected string depends on.
        params.put("player_id", null);
        List<JSONObject> answers = new ArrayList<>();
        EncodedRequest request = new EncodedRequest(Request.Method.POST, "http://game-server.example/api/x", params,
                "agent (1)", answers::add, null);

        // Brackets are percent-encoded, the space becomes '+', and every pair is followed by '&',
        // including the last one.
        assertEquals("Player%5Bnick%5D=a+b&", new String(request.getBody(), StandardCharsets.UTF_8));
        assertEquals("agent (1)", request.getHeaders().get("User-Agent"));

        // Reflection reaches parseNetworkResponse so raw bytes can be parsed without any network.
        Method parse = EncodedRequest.class.getDeclaredMethod("parseNetworkResponse", NetworkResponse.class);
        parse.setAccessible(true);
        // The Cyrillic text checks that the body is decoded as UTF-8; a body with error_code 0
        // parses as a success.
        Response<?> ok = (Response<?>) parse.invoke(request, new NetworkResponse("{\"error_code\":0,\"n\":\"Иван\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Иван", ((JSONObject) ok.result).getString("n"));
        // A body that isn't JSON gives an unsuccessful Response instead of an exception out of
        // invoke.
        Response<?> bad = (Response<?>) parse.invoke(request, new NetworkResponse("<html>".getBytes(StandardCharsets.UTF_8)));
        assertTrue(!bad.isSuccess());
    }

    @Test
    public void animationQueueStartsTheNextAndReportsOnlyTheLastEnd() {
        List<Animation> ends = new ArrayList<>();
        AnimationQueueListener queue = new AnimationQueueListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ends.add(animation);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        Animation first = new AlphaAnimation(0, 1);
        Animation last = new AlphaAnimation(1, 0);
        View view = new View(RuntimeEnvironment.getApplication());
        // The first and last animations are chained, and the view given next is where the second
        // one is started.
        queue.setAnimationAfter(first, last);
        queue.setAnimatedView(view);

        // When the first animation ends, the last one starts on the view, and the wrapped listener
        // hears nothing.
        queue.onAnimationEnd(first);
        assertEquals(last, view.getAnimation());
        assertTrue(ends.isEmpty());
        // Only the end of the last animation reaches the wrapped listener.
        queue.onAnimationEnd(last);
        assertEquals(List.of(last), ends);
    }
}
