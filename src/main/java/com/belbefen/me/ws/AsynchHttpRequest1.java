/*
 * Sends one HTTP request on a background AsyncTask and hands the response text back to the calling
 * Context or Fragment, which must implement AsyncTaskListner. A constructor checks connectivity,
 * may show a progress dialog, and immediately starts MyRequest with the caller's map, so
 * constructing the object is the whole call. MyRequest.doInBackground encodes the map according to
 * post_type: a GET query string, a form POST of fixed fields, a form POST of every entry, or a
 * multipart POST with compressed images. onPostExecute then passes the body, or null on any
 * failure, to onTaskCompleted together with the request tag. The caller's map is modified along
 * the way.
 */
package com.belbefen.me.ws;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import id.zelory.compressor.Compressor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AsynchHttpRequest1 {

    /**
     * Returned unchanged to onTaskCompleted so the listener can tell which call finished.
     */
    public Constant.REQUESTS request;
    public Fragment ft;
    public Context ct;
    public Constant.POST_TYPE post_type;
    public Map<String, String> map;
    public AsyncTaskListner aListner;
    /**
     * Rebuilt by the POST_WITH_JSON branch; the POST branch uses its own local list of the same
     * name.
     */
    List<NameValuePair> nameValuePairs = new ArrayList<>();
    /**
     * token and header are set only by the Fragment constructor, when the map has a "header" key;
     * token then holds the map's "Auth" value and only POST_WITH_IMAGE sends it, as an Auth
     * header.
     */
    public String token;
    public boolean header=false;

    /**
     * ct must implement AsyncTaskListner, or the cast throws ClassCastException before any request
     * starts. When offline, the listener is called with null synchronously, before the constructor
     * returns, and then an alert is shown. This constructor never reads "header" or "Auth", so
     * token stays null here.
     */
    public AsynchHttpRequest1(Context ct, Constant.REQUESTS request, Constant.POST_TYPE post_type, Map<String, String> maps) {
        this.ct = ct;
        this.request = request;
        this.map = maps;
        this.aListner = (AsyncTaskListner) ct;
        this.post_type = post_type;

        if (Utils.isNetworkAvailable(ct)) {
            // Only the presence of "show" matters: it suppresses the dialog, and removing it keeps
            // it from being sent as a parameter.
            if (!maps.containsKey("show")) {
                Utils.showProgressDialog(ct);
            } else {
                map.remove("show");
            }
            MyRequest myRequest = new MyRequest();
            // The same map instance goes to the background task, so later removals such as "url"
            // in the GET branch also change the caller's map.
            myRequest.execute(map);
        } else {
            aListner.onTaskCompleted(null, request);
            Utils.showAlert("No Internet, Please try again later", ct);
        }
    }


    /**
     * ft.getActivity() must be non-null, since it supplies the Context for the network check,
     * dialog, alert and image compression; the fragment itself must implement AsyncTaskListner.
     */
    public AsynchHttpRequest1(Fragment ft, Constant.REQUESTS request, Constant.POST_TYPE post_type, Map<String, String> maps) {
        this.ft = ft;
        this.request = request;
        this.map = maps;
        this.aListner = (AsyncTaskListner) ft;
        this.post_type = post_type;
        if (Utils.isNetworkAvailable(ft.getActivity())) {
            if (!maps.containsKey("show")) {
                Utils.showProgressDialog(ft.getActivity());
            } else {
                map.remove("show");
            }

            // The "header" and "Auth" entries are not removed, so besides setting the header they
            // are still sent as ordinary parameters.
            if (maps.containsKey("header")) {
                header = true;
                token = map.get("Auth");
            }

            MyRequest myRequest = new MyRequest();
            myRequest.execute(map);
        } else {
            aListner.onTaskCompleted(null, request);
            Utils.showAlert("No Internet, Please try again later", ft.getActivity());
        }

    }

    /**
     * params[0] is the map passed to execute; the returned string goes to onPostExecute on the
     * main thread.
     */
    class MyRequest extends AsyncTask<Map<String, String>, Void, String> {
        MyCustomMultiPartEntity reqEntity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            System.out.println("::urls ::" + params[0].get("url"));
            try {

                // A null post_type throws inside the try and yields null; a post_type with no case
                // here falls out of the switch and also yields null.
                switch (post_type) {
                    case GET:

                        DefaultHttpClient httpclient = new DefaultHttpClient();
                        String posturl = params[0].get("url");
                        System.out.println();
                        // After removing "url", every remaining entry becomes a query parameter.
                        // posturl must already end in "?" or "&", because nothing is inserted
                        // between the URL and the first key. Example: "…/list?" plus {a:1, b:x y}
                        // gives "…/list?a=1&b=x%20y", though pair order follows the map's
                        // iteration order. Values are URL-encoded as UTF-8.
                        params[0].remove("url");
                        List<String> values = new ArrayList<String>(params[0].values());
                        List<String> keys = new ArrayList<String>(params[0].keySet());
                        HttpGet httpget;
                        for (int i = 0; i < values.size(); i++) {
                            System.out.println();
                            // The value of "Auth" is masked in the logs, here and in the URL
                            // printed below. The real value still goes into the URL.
                            System.out.println(keys.get(i) + "====>" + ("Auth".equalsIgnoreCase(keys.get(i)) ? "***" : values.get(i)));
                            // Keys are appended unencoded. URLEncoder turns a literal "+" into
                            // "%2B" first, so the replace changes only the "+" it produced for
                            // spaces. A null value makes encode throw, ending the request with
                            // null.
                            posturl += (keys.get(i) + "=" + URLEncoder.encode(values.get(i), "UTF-8").replace("+", "%20"));
                            if (i < values.size() - 1)
                                posturl += "&";
                        }
                        System.out.println("URL====>" + posturl.replaceAll("(?i)(Auth=)[^&]*", "$1***"));
                        httpget = new HttpGet(posturl);
                        HttpResponse resp = httpclient.execute(httpget);
                        HttpEntity entity = resp.getEntity();
                        // The body is returned whatever the status code, so an error page reaches
                        // the listener just as a success does.
                        String responseBody = EntityUtils.toString(entity);
                        System.out.println("Responce====>" + responseBody);
                        return responseBody;

                    // Sends a fixed set of fourteen fields; the map's "json" entry goes out under
                    // the name "data", and any other entries, "url" included, are not sent.
                    case POST_WITH_JSON:
                        DefaultHttpClient  httpPostJson = new DefaultHttpClient ();
                        HttpPost httpFlexPayTicket = new HttpPost(params[0].get("url"));
                        nameValuePairs = new ArrayList<>();
                        nameValuePairs.add(new BasicNameValuePair("userid", params[0].get("userid")));
                        nameValuePairs.add(new BasicNameValuePair("flexid",params[0].get("flexid")));
                        nameValuePairs.add(new BasicNameValuePair("joindate", params[0].get("joindate")));
                        nameValuePairs.add(new BasicNameValuePair("flexamt", params[0].get("flexamt")));
                        nameValuePairs.add(new BasicNameValuePair("qty", params[0].get("qty")));
                        nameValuePairs.add(new BasicNameValuePair("userpaymentdtlid", params[0].get("userpaymentdtlid")));
                        nameValuePairs.add(new BasicNameValuePair("pay_type", params[0].get("pay_type")));
                        nameValuePairs.add(new BasicNameValuePair("cardno", params[0].get("cardno")));
                        nameValuePairs.add(new BasicNameValuePair("ex_date", params[0].get("ex_date")));
                        nameValuePairs.add(new BasicNameValuePair("que_info", params[0].get("que_info")));
                        nameValuePairs.add(new BasicNameValuePair("cvv", params[0].get("cvv")));
                        nameValuePairs.add(new BasicNameValuePair("flexname", params[0].get("flexname")));
                        nameValuePairs.add(new BasicNameValuePair("new_amount", params[0].get("new_amount")));
                        nameValuePairs.add(new BasicNameValuePair("data", params[0].get("json")));

                        httpFlexPayTicket.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        HttpResponse response = httpPostJson.execute(httpFlexPayTicket);
                        // Decodes explicitly as UTF-8.
                        String s = EntityUtils.toString(response.getEntity(), "UTF-8");
                        System.out.println("Responce ::" + s);
                        return s;

                    // Every entry, including "url" itself, is posted as a form field, in UTF-8 as
                    // POST_WITH_JSON does.
                    case POST:
                        System.out.println("new Requested URL >> " + params[0].get("url"));
                        HttpPost httppost = new HttpPost(params[0].get("url"));
                        DefaultHttpClient httpclient2 = new DefaultHttpClient();
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                        for (String str : params[0].keySet()) {
                            System.out.println(str + "====>" + ("Auth".equalsIgnoreCase(str) ? "***" : params[0].get(str)));
                            nameValuePairs.add(new BasicNameValuePair(str, params[0].get(str)));
                        }
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        System.out.println("Final URI::" + httppost.getEntity().toString());
                        HttpResponse response2 = httpclient2.execute(httppost);
                        HttpEntity entity2 = response2.getEntity();
                        // Unlike POST_WITH_JSON, no charset is passed, so decoding follows the
                        // charset the response declares or the library default.
                        return EntityUtils.toString(entity2);
                    case POST_WITH_IMAGE:

                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpPost postRequest = new HttpPost(params[0].get("url"));

                        // token is null unless the Fragment constructor saw a "header" key.
                        postRequest.setHeader("Auth", token);

                        MultipartEntity reqEntity = new MultipartEntity();

                        HttpContext httpcontext = new BasicHttpContext();

                        for (String key : params[0].keySet()){
                            System.out.println();
                            System.out.println(key + "====>" + ("Auth".equalsIgnoreCase(key) ? "***" : params[0].get(key)));
                            // An image key whose value is null or a single character adds no part
                            // at all; a longer value is taken as a file path, compressed, and the
                            // compressed copy is uploaded. Any failure to read or compress ends
                            // the whole request with null.
                            if (matchKeysForImages(key)) {
                                if(null != params[0].get(key) && params[0].get(key).length() >1 ) {
                                    // ct is set by the Context constructor only.
                                    Compressor compressor = new Compressor(ct != null ? ct : ft.getActivity());
                                    File file = compressor.compressToFile(new File(params[0].get(key)));
                                    FileBody bin = new FileBody(file);
                                    reqEntity.addPart(key, bin);
                                }
                            }
                            else {
                                // Non-image entries become text parts, with null sent as an empty
                                // string so the field is still present.
                                if (null == params[0].get(key)) {
                                    reqEntity.addPart(key, new StringBody(""));
                                } else {
                                    reqEntity.addPart(key, new StringBody(params[0].get(key), Charset.forName("UTF-8")));
                                }
                            }
                        }

                        postRequest.setEntity(reqEntity);
                        HttpResponse response5 = httpClient.execute(postRequest, httpcontext);
                        // readLine strips line breaks, so a body "a\nb" comes back as "ab".
                        BufferedReader reader5 = new BufferedReader(new InputStreamReader(response5
                                .getEntity().getContent(), "UTF-8"));
                        String sResponse5;
                        StringBuilder s5 = new StringBuilder();
                        while ((sResponse5 = reader5.readLine()) != null) {
                           s5.append(sResponse5);
                        }
                        System.out.println("Responce ::" + s5);
                        return s5.toString();
                }

            } catch (Exception e) {
                // Any exception from encoding, I/O or the connection is swallowed here, so the
                // listener sees null exactly as in the offline case.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread; s is null whenever doInBackground failed.
            aListner.onTaskCompleted(s, request);
            super.onPostExecute(s);
        }

        /**
         * Case-insensitive test for the keys whose values are file paths to compress and upload as
         * files in POST_WITH_IMAGE; every other key is sent as text.
         */
        public boolean matchKeysForImages( String src) {
            return src.equalsIgnoreCase("profile_picture") ||
                    src.equalsIgnoreCase("profile_picture_2") ||
                    src.equalsIgnoreCase("profile_picture_3") ||
                    src.equalsIgnoreCase("profile_picture_4") ||
                    src.equalsIgnoreCase("profile_picture_5") ||
                    src.equalsIgnoreCase("profile_picture") ||
                    src.equalsIgnoreCase("user_image") ||
                    src.equalsIgnoreCase("event_image") ||
                    src.equalsIgnoreCase("critiques_image") ||
                    src.equalsIgnoreCase("classified_image") ||
                    src.equalsIgnoreCase("lerning_image") ||
                    src.equalsIgnoreCase("PostImage") ||
                    src.equalsIgnoreCase("fund_image") ||
                    src.equalsIgnoreCase("project_image") ||
                    src.equalsIgnoreCase("company_image")||
                    src.equalsIgnoreCase("company_image")||
                    src.equalsIgnoreCase("candidate_image")||
                    src.equalsIgnoreCase("profile_img")||
                    src.equalsIgnoreCase("document_file")||
                    src.equalsIgnoreCase("PostImage")||
                    src.equalsIgnoreCase("photo_id")||
                    src.equalsIgnoreCase("ProfileImage")||
                    src.equalsIgnoreCase("profile_pic");
        }
    }

    /**
     * Same case-insensitive test over a different list: it adds "job_doc" and lacks "profile_img",
     * "document_file" and "ProfileImage".
     */
    public boolean matchKeyForDocs( String src) {
        return src.equalsIgnoreCase("job_doc") ||
                src.equalsIgnoreCase("profile_picture_2") ||
                src.equalsIgnoreCase("profile_picture_3") ||
                src.equalsIgnoreCase("profile_picture_4") ||
                src.equalsIgnoreCase("profile_picture_5") ||
                src.equalsIgnoreCase("profile_picture") ||
                src.equalsIgnoreCase("user_image") ||
                src.equalsIgnoreCase("event_image") ||
                src.equalsIgnoreCase("critiques_image") ||
                src.equalsIgnoreCase("classified_image") ||
                src.equalsIgnoreCase("lerning_image") ||
                src.equalsIgnoreCase("PostImage") ||
                src.equalsIgnoreCase("fund_image") ||
                src.equalsIgnoreCase("project_image") ||
                src.equalsIgnoreCase("company_image")||
                src.equalsIgnoreCase("candidate_image")||
                src.equalsIgnoreCase("candidate_image")||
                src.equalsIgnoreCase("photo_id")||
                src.equalsIgnoreCase("profile_pic");
    }

}
