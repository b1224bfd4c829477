/*
 * Parses JSON replies holding resultCode and content into typed objects, and keeps the last
 * resultCode and any content.serverTime on the request. BravevexResponseListener is an inner
 * class, so it reads those fields from the same request that parsed the reply.
 * UIBravevexResponseListener turns transport errors and result codes -1, 500 and 401 into toasts
 * and onFailure calls tied to an activity. It passes every other result to onResponse(resultCode,
 * dest).
 */
package bravevex.android.sdk.http;

import java.net.SocketTimeoutException;
import java.util.concurrent.RejectedExecutionException;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.Bravevex;
import bravevex.lonicerabook.crash.ExceptionHandler;
import bravevex.lonicerabook.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器json格式返回值的请求类.Request对象将由{@link Transport#send(Request)}发送
 */
public abstract class BravevexRequest<T> extends Request<T> {
    private static final String RESULT_CODE = "resultCode";
    private static final String CONTENT = "content";

    /**
     * Set by createFrom; read by the listeners and by Transport.sendSync after parsing.
     */
    protected int resultCode;

    /**
     * -1 means absent; it is reset at every parse so a value from an earlier reply is not kept.
     */
    protected long serverTime = -1;

    @Override
    public T createFrom(int responseCode, byte[] data) throws Exception {
        // Non-200 bodies are not parsed and leave resultCode and serverTime unchanged.
        if (responseCode != 200) {
            return null;
        }
        String json = new String(data, "utf-8");
        if(isEncrypted()) {
            // When isEncrypted() is true, the text passes through Bravevex before JSON parsing.
            json = new Bravevex().bravevex(json);
        }
        JSONObject root = new JSONObject(json);
        // getInt throws JSONException when resultCode is missing or not numeric, which the
        // listener maps to a parse error.
        resultCode = root.getInt(RESULT_CODE);
        serverTime = -1;
        // root.get throws JSONException if content is absent. A JSON null gives JSONObject.NULL,
        // which is not a JSONObject, so the serverTime lookup is skipped.
        Object obj = root.get(CONTENT);
        if (obj != null && obj instanceof JSONObject) {
            JSONObject jsonServerTime = (JSONObject) obj;
            // 如果json数据中存在serverTime字段数据就取出来
            if (jsonServerTime.has("serverTime")) {
                serverTime = jsonServerTime.getLong("serverTime");
            }
        }
        // content is passed unchanged, so it may be a JSONObject, a JSONArray or a primitive
        // value.
        T t = createObjectFrom(resultCode, obj);
        return t;
    }

    public abstract T createObjectFrom(int resultCode, Object content) throws Exception;

    public abstract class BravevexResponseListener implements ResponseListener<T> {
        @Override
        public void onResponse(int responseCode, T dest, Exception e) {
            // After a non-200 reply the stored resultCode was not refreshed, so -1 is passed
            // instead.
            if (responseCode != 200) {
                onResponse(responseCode, -1, null, e);
            } else {
                onResponse(responseCode, resultCode, dest, e);
            }
        }

        protected abstract void onResponse(int responseCode, int resultCode, T dest, Exception e);
    }

    public abstract class UIBravevexResponseListener extends BravevexResponseListener {
        private BaseActivity activity;
        private boolean breakIfFinish = true;
        private boolean silent = false;

        public UIBravevexResponseListener(BaseActivity activity) {
            if (activity == null) {
                throw new IllegalArgumentException("Activity is null.");
            }
            this.activity = activity;
        }

        public void setBreakIfFinish(boolean breakIfFinish) {
            this.breakIfFinish = breakIfFinish;
        }

        public void setSilent(boolean silent) {
            this.silent = silent;
        }

        /**
         * 响应消息，在UI线程执行
         *
         * @param responseCode http返回码
         * @param resultCode   返回码
         * @param dest         返回的数据，如果没有那么将会为null
         * @param e            返回的异常
         */
        @Override
        public void onResponse(int responseCode, int resultCode, T dest, Exception e) {
            // 此处在所有请求回调时，统一处理记录异常，而不必在UI调用的回调中单独处理
            if (e != null) {
                // This runs before every early return, so exceptions are recorded even for pages
                // that are closing.
                ExceptionHandler.handler(e);
            }

            // 此页面已经或者即将关闭，不需要处理此次回调结果
            if (activity.isFinishing() && breakIfFinish) {
                // No toast is shown on this path. With breakIfFinish false, handling continues as
                // for an open page.
                finallyResponse();
                onFailure(R.string.com_activity_closed);
                return;
            }

            if (responseCode != 200 || e != null) {
                // Network loss is checked before the exception type, so a timeout while offline
                // shows the no-network message.
                if (!DeviceUtils.isNetworkAvailable(activity)) {// 网络不可用
                    toast(R.string.app_no_network);
                    finallyResponse();
                    onFailure(R.string.app_no_network);
                    return;
                }
            }

            if (e != null) {
                if (e instanceof SocketTimeoutException) {
                    toast(R.string.app_connection_timeout);
                    finallyResponse();
                    onFailure(R.string.app_connection_timeout);
                } else if (e instanceof RejectedExecutionException) {
                    toast(R.string.app_service_busy);
                    finallyResponse();
                    onFailure(R.string.app_service_busy);
                } else if (e instanceof JSONException) {
                    toast(R.string.app_parse_error);
                    finallyResponse();
                    onFailure(R.string.app_parse_error);
                } else {
                    // 其它各种错误，均归咎于连接失败
                    toast(R.string.app_connection_failed);
                    finallyResponse();
                    onFailure(R.string.app_connection_failed);
                }
                return;
            }

            if (responseCode != 200) {
                toast(R.string.app_connection_failed);
                finallyResponse();
                onFailure(R.string.app_connection_failed);
                return;
            }

            // Only reached with code 200 and no exception, so these checks apply to the parsed
            // resultCode.
            if (resultCode == -1) {
                toast(R.string.app_unkonwn_error);
                finallyResponse();
                onFailure(R.string.app_unkonwn_error);
                return;
            }

            if (resultCode == 500) {
                toast(R.string.app_server_error);
                finallyResponse();
                onFailure(R.string.app_server_error);
                return;
            }

            if (resultCode == 401) {
                // token失效，退出登录并回到登录页面
                toast(R.string.app_unauthorized);
                // The user is logged out and sent to login before finallyResponse and onFailure
                // run.
                activity.getAppPrefsManager().logout();
                PageRouter.jumpToLogin(activity, null);
                finallyResponse();
                onFailure(R.string.app_unauthorized);
                return;
            }

            // serverTime is saved only on the success path and only when positive.
            if (serverTime > 0) {
                activity.getAppPrefsManager().setServerTime(serverTime);
            }

            // finallyResponse runs before onResponse or onFailure on every path.
            finallyResponse();
            // Every resultCode other than -1, 500 and 401 arrives here, including business codes
            // such as 1001, so subclasses must check it.
            onResponse(resultCode, dest);
        }

        private void toast(int resId) {
            if (!silent) {
                activity.toast(resId);
            }
        }

        protected abstract void onResponse(int resultCode, T dest);

        /**
         * Empty by default; receives the string resource shown, or that would have been shown, for
         * the failure.
         */
        protected void onFailure(int resId) {

        }

        protected abstract void finallyResponse();
    }
}
