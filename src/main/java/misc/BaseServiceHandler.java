/*
 * Sends one POST per call through a Volley queue that the handler owns. Gson turns the body object
 * into JSON and turns the answer back into the result class, and both outcomes reach the listener.
 * Subclasses call post with a method name, which is appended to the saved api_url.
 */
package misc;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import definitions.ServerSettingHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the new API's handlers: posts a request object as JSON to api_url + method and hands the
 * answer, read into the result class, to the listener with its resultCode.
 */
public class BaseServiceHandler {

    /**
     * onFailure does nothing by default, so a caller that does not override it hears nothing when
     * a request fails.
     */
    public static abstract class OnResultReadyListener<T> {
        public abstract void onResultReady(T result, int statusCode, int resultCode);

        public boolean onFailure(String statusCode, String error, int resultCode) {
            return false;
        }
    }

    protected final Context context;
    private final RequestQueue queue;
    private final Gson gson = new Gson();

    protected BaseServiceHandler(Context context) {
        // Using the application context keeps the handler from holding an activity that may close
        // before the answer arrives.
        this.context = context.getApplicationContext();
        queue = Volley.newRequestQueue(this.context);
    }

    protected <T> void post(String method, Object body, final Class<T> resultClass, final OnResultReadyListener<T> listener) {
        JSONObject json;
        try {
            // Gson's text is parsed a second time because JsonObjectRequest takes a JSONObject.
            json = new JSONObject(gson.toJson(body));
        } catch (JSONException e) {
            listener.onFailure("0", e.toString(), -1);
            return;
        }
        String url = ServerSettingHandler.api_url(context) + method;
        Log.i("TaxiClient", "New api call: " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The status is always 200 on this path. resultCode comes from the
                        // answer's own resultCode field, or is 9999 when that field is absent.
                        listener.onResultReady(gson.fromJson(response.toString(), resultClass), 200, response.optInt("resultCode", 9999));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP answer came, as when the server
                        // cannot be reached, and the status is then "0".
                        String statusCode = error.networkResponse == null ? "0" : String.valueOf(error.networkResponse.statusCode);
                        listener.onFailure(statusCode, error.toString(), -1);
                    }
                });
        // A retry count of 0 makes Volley send the request only once.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
