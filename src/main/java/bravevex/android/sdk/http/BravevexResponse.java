package bravevex.android.sdk.http;

import java.net.SocketTimeoutException;
import java.util.concurrent.RejectedExecutionException;

import bravevex.lonicerabook.R;

import org.json.JSONException;

public class BravevexResponse<T> {
    public final int responseCode;

    public final int resultCode;

    public final T data;

    public final Exception e;

    public BravevexResponse(int responseCode, int resultCode, T data, Exception e) {
        this.responseCode = responseCode;
        this.resultCode = resultCode;
        this.data = data;
        this.e = e;
    }

    /**
     * Returns a string resource id, where 0 means no error. Other exception types and any non-200
     * code without an exception map to connection failed. Any resultCode besides -1, 500 and 401,
     * such as 1001, counts as no error. Keep this mapping in step with UIBravevexResponseListener.
     */
    public int checkError() {
        int errorStringResId = R.string.app_connection_failed;
        if (e != null) {
            if (e instanceof SocketTimeoutException) {
                errorStringResId = R.string.app_connection_timeout;
            } else if (e instanceof RejectedExecutionException) {
                errorStringResId = R.string.app_service_busy;
            } else if (e instanceof JSONException) {
                errorStringResId = R.string.app_parse_error;
            }
        } else {
            if (responseCode == 200) {
                if (resultCode == -1) {
                    errorStringResId = R.string.app_unkonwn_error;
                } else if (resultCode == 500) {
                    errorStringResId = R.string.app_server_error;
                } else if (resultCode == 401) {
                    errorStringResId = R.string.app_unauthorized;
                } else {
                    errorStringResId = 0;
                }
            }
        }

        return errorStringResId;
    }
}
