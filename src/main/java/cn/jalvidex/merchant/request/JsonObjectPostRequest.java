/*
 * Volley POST request that sends form parameters and parses the reply body as a JSONObject. Unless
 * built as a login request, it adds ClientData.token as a "token" parameter and ClientData.cookie
 * as a Cookie header. A login request instead pulls the session cookie out of the reply headers
 * into ClientData.cookie. Other requests therefore send whatever cookie ClientData holds when
 * their headers are built, such as one a login reply stored. Parsed replies go to the success
 * listener, while charset or JSON failures reach the error listener as a ParseError.
 */
package cn.jalvidex.merchant.request;

import android.util.Log;

import cn.jalvidex.merchant.utils.ClientData;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostRequest extends Request<JSONObject> {
    private static final String TAG = "JsonObjectPostRequest";
    private Response.Listener<JSONObject> mListener;
    /**
     * Reused on every getHeaders call, so the Cookie entry is overwritten rather than duplicated.
     */
    private Map<String, String> sendHeader = new HashMap<>(1);
    public String cookieFromResponse;
    private String mHeader;
    /**
     * The two-argument constructor leaves this empty map, so such requests post only the token.
     */
    private Map<String, String> mMap = new HashMap<>();
    private boolean isLoginRequest = false;// judge if this request is login

    public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
    }

    public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener, Map<String, String> map) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
    }

    public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener, Map<String, String> map,
                                 boolean isLoginRequest) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mMap = map;
        this.isLoginRequest = isLoginRequest;
    }

    /**
     * Writes the token into the very map given to the constructor, so the caller's map gains a
     * "token" entry once Volley builds the body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (!isLoginRequest) {
            mMap.put("token", ClientData.token);
        }
        return mMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(jsonString);
            // Cookie handling runs only after the body has parsed as JSON, so a login reply that
            // is not JSON stores no cookie.
            if (isLoginRequest) {
				/* the code below is to get cookie */
                mHeader = response.headers.toString();
                Log.e(TAG, "get headers in parseNetworkResponse");
                // Non-greedy, so it stops at the first semicolon: in a header map string like
                // {Set-Cookie=abc; Path=/} it matches "Set-Cookie=abc;".
                Pattern pattern = Pattern.compile("Set-Cookie.*?;");
                Matcher m = pattern.matcher(mHeader);
                if (m.find()) {
                    cookieFromResponse = m.group();
                    Log.e(TAG, "cookie from server");
                }
                if (cookieFromResponse != null) {
                    // cut cookie and get the value
                    cookieFromResponse = cookieFromResponse.substring(11,
                            cookieFromResponse.length() - 1);

                    Log.e(TAG, "cookie substring");
                    ClientData.cookie = cookieFromResponse;
                }
            }
            Log.e(TAG, jsonObject.toString());
            result = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (!isLoginRequest) {
            sendHeader.put("Cookie", ClientData.cookie);
        }
        return sendHeader;
    }
}
