/*
 * Tests the game-facing server helpers. It covers fetching the game URL and the four CDN, login,
 * game and heartbeat checks, which each post a type to /user/user_cdn_list. It also covers
 * getAnyRequest, which posts the game's map with a sign. check runs all four checks with one
 * shared callback, so their codes arrive in a single list.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.AppidGameUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

/** The game's server URL, its download and request checks, and its own signed requests. */
@RunWith(RobolectricTestRunner.class)
public class GameChecksTest {

    @Before
    public void setUp() {
        SdkRun.begin();
        SdkRun.startHero();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void gameUrlComesFromTheServer() {
        final AppidGameUrl[] url = new AppidGameUrl[1];
        EGSDK.getInstance().getGameUrl(new EGSDK.GameUrlCallback() {
            @Override
            public void onResult(int code, AppidGameUrl appidGameUrl) {
                assertEquals(0, code);
                url[0] = appidGameUrl;
            }
        });
        SdkRun.waitFor(() -> url[0] != null);
        assertEquals("https://center.gamestudio.example/index.php/game", url[0].getGameurl());
    }

    @Test
    public void checksPostTheirTypeAndAnswerZero() {
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("file_url", "https://cdn.example/a.zip");
        body.put("cdn_url", "https://cdn.example");
        body.put("request_url", "https://gserver.game-sdk.example/login");
        body.put("start_time", 1700000000L);
        body.put("file_size", 2048);
        body.put("check_code", "ok");
        List<Integer> codes = check(body);
        // Answers arrive asynchronously, so the test waits until all four codes are in.
        SdkRun.waitFor(() -> codes.size() == 4);
        assertEquals(Arrays.asList(0, 0, 0, 0), codes);
        Set<String> types = new HashSet<String>();
        for (Map<String, String> p : StubServer.requests("/user/user_cdn_list")) {
            types.add(p.get("type"));
            assertEquals("1001", p.get("app_id"));
        }
        // Each check posts its own type, and the four requests carry 0, 2, 3 and 4; they are
        // compared as a set because arrival order is not fixed.
        assertEquals(new HashSet<String>(Arrays.asList("0", "2", "3", "4")), types);
    }

    @Test
    public void checksAnswerTwoAtOnceWhenARequiredKeyIsMissing() {
        // The same body as above but without start_time.
        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("file_url", "https://cdn.example/a.zip");
        body.put("cdn_url", "https://cdn.example");
        body.put("request_url", "https://gserver.game-sdk.example/login");
        body.put("file_size", 2048);
        body.put("check_code", "ok");
        // Without start_time every check answers 2 before returning, so no wait is needed; idle
        // then runs any queued work before confirming that nothing was posted.
        assertEquals(Arrays.asList(2, 2, 2, 2), check(body));
        SdkRun.idle();
        assertTrue(StubServer.requests("/user/user_cdn_list").isEmpty());
    }

    @Test
    public void anyRequestIsPostedSigned() throws Exception {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("role_id", "7");
        body.put("event", "boss killed");
        body.put("note", "");
        EGSDK.getInstance().getAnyRequest("https://safeapi.gamehost.example/gameusersdk/game/report", body);
        Map<String, String> p = SdkRun.await("/game/report", 1);
        assertEquals("boss killed", p.get("event"));
        // Keys in name order (event, note, role_id) joined as key=value with "&", the empty note
        // kept, and the suffix "test" appended, then hashed with MD5.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("event=boss killed&note=&role_id=7test".getBytes("UTF-8"));
        // %032x turns the digest into 32 zero-padded hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), p.get("sign"));
    }

    private List<Integer> check(HashMap<String, Object> body) {
        // One list for all four checks, fed by the single callback below.
        final List<Integer> codes = new ArrayList<Integer>();
        EGSDK.UploadCdnCallback callback = new EGSDK.UploadCdnCallback() {
            @Override
            public void onResult(int code) {
                codes.add(code);
            }
        };
        EGSDK.getInstance().cdnCheck(body, callback);
        EGSDK.getInstance().checkLoginRequest(body, callback);
        EGSDK.getInstance().checkGameRequest(body, callback);
        EGSDK.getInstance().checkHeartRequest(body, callback);
        return codes;
    }
}
