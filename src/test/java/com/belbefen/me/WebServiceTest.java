/*
 * Drives AsynchHttpRequest1 and JsonParserUniversal directly, without a screen. send builds the
 * parameter map, starts a request with an Answer listener, waits for its completion callback and
 * parses the body as JSON. One test checks that a GET value containing "&" and spaces comes back
 * whole and that the token is never printed to System.out. Another checks that a POST_WITH_IMAGE
 * made from a Context listener uploads a file. The last checks that the parser turns JSON numbers
 * and a nested object into String fields and a UserProfile.
 */
package com.belbefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.belbefen.me.model.UserProfile;
import com.belbefen.me.ws.AsyncTaskListner;
import com.belbefen.me.ws.AsynchHttpRequest1;
import com.belbefen.me.ws.Constant;
import com.belbefen.me.ws.JsonParserUniversal;
import com.belbefen.me.ws.MyConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/** The HTTP worker and the JSON parser that every screen's requests and answers go through. */
public class WebServiceTest extends AppTestBase {

    /** A listener that is a Context, as an activity is, not a Fragment. */
    static class Answer extends ContextWrapper implements AsyncTaskListner {
        /**
         * Stays null until onTaskCompleted runs; send polls it to know the request is done.
         */
        String result;

        Answer() {
            // Wraps the application, so any Context call made on the listener reaches a live
            // Robolectric context.
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onTaskCompleted(String result, Constant.REQUESTS request) {
            // Only the completion is kept; the progress callbacks below ignore their values.
            this.result = result;
        }

        @Override
        public void onProgressUpdate(String s, int i) {
        }

        @Override
        public void onProgressComplete(String s1, String s2, Constant.REQUESTS request) {
        }
    }

    /**
     * kv holds key, value pairs: ("FirstName", "Ann & Bo") gives {url, Auth=token-demo,
     * FirstName=Ann & Bo}. An odd count throws at kv[i + 1], and a pair may overwrite url or Auth
     * because it is put later.
     */
    private JSONObject send(Constant.POST_TYPE type, String url, String... kv) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("Auth", "token-demo");
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        Answer answer = new Answer();
        // Nothing else is called on the object, so the constructor alone must start the request.
        // Every call uses editUserProfile as its request kind.
        new AsynchHttpRequest1(answer, Constant.REQUESTS.editUserProfile, type, map);
        waitUntil(() -> answer.result != null);
        // A body that is not a JSON object makes this throw and fails the test.
        return new JSONObject(answer.result);
    }

    @Test
    public void getSendsEachValueWholeAndLogsNoToken() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes everything printed during the request land in log before it is read.
        System.setOut(new PrintStream(log, true));
        JSONObject answer;
        try {
            // "&" would act as a parameter separator if sent unencoded, cutting the value to "Ann
            // ".
            answer = send(Constant.POST_TYPE.GET, MyConstants.BASE_URL + "edit_profile?", "FirstName", "Ann & Bo");
        } finally {
            // Restored in finally, so a failing send cannot leave later tests printing into the
            // buffer.
            System.setOut(out);
        }
        assertEquals("Ann & Bo", answer.getJSONObject("data").getString("FirstName"));
        // The Auth value must not appear in anything printed while the request ran.
        assertFalse(log.toString().contains("token-demo"));
    }

    @Test
    public void anUploadFromAContextSendsTheFile() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "look.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 8 ARGB PNG is enough to give the upload a real, decodable image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject answer = send(Constant.POST_TYPE.POST_WITH_IMAGE, MyConstants.BASE_URL + "MoveToCloset",
                "PostImage", png.getPath(), "CategoryID", "1", "Type", "IMAGE");
        // On failure, the whole answer is shown as the assertion message.
        assertTrue(answer.toString(), answer.getBoolean("success"));
    }

    /**
     * Public fields named exactly as the JSON keys; data is typed UserProfile to exercise nested
     * parsing.
     */
    public static class Post {
        public String PostID;
        public String Latitude;
        public UserProfile data;
    }

    @Test
    public void parserFillsNumbersAndNestedObjectsIntoANestedClass() throws Exception {
        Post post = (Post) new JsonParserUniversal().parseJson(
                new JSONObject("{\"PostID\": 12345678901, \"Latitude\": 23.5, \"data\": {\"FirstName\": \"Ann\"}}"), new Post());
        // 12345678901 is above the int limit of 2147483647, so this checks the parser keeps a long
        // whole when writing it into a String.
        assertEquals("12345678901", post.PostID);
        // The decimal 23.5 must come through as the text "23.5".
        assertEquals("23.5", post.Latitude);
        // The nested "data" object must become a UserProfile with its FirstName field filled.
        assertEquals("Ann", post.data.FirstName);
    }
}
