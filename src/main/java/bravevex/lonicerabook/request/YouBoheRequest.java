/*
 * Base for the app's server requests: asks for gzip responses, fixes the host, and gives a default
 * method code that the request subclasses shown override with 1.
 */
package bravevex.lonicerabook.request;

import bravevex.android.sdk.http.BravevexRequest;

public abstract class YouBoheRequest<T> extends BravevexRequest<T> {
    public YouBoheRequest() {
        addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getHost() {
        return "http://203.0.113.10:14909/youbohe";
    }
}
