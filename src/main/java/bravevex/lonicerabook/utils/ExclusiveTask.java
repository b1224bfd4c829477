package bravevex.lonicerabook.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import bravevex.lonicerabook.activity.BaseActivity;

/**
 * A background task that runs alone: every task runs on one shared worker thread, so tasks and
 * chains never overlap. A task hands on to the next one of its chain with executeNext; a failed
 * task does not, so the chain stops there. The listener, the toasts and the dialogs are reached
 * on the main thread.
 */
public abstract class ExclusiveTask implements Runnable {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ExclusiveTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected Context context;
    public ExclusiveTask next;
    private TaskListener taskListener;
    private boolean silent;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ExclusiveTask(Context context) {
        this.context = context;
    }

    public void setNext(ExclusiveTask next) {
        this.next = next;
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * A silent task shows no toasts and no progress dialog.
     */
    public void setSlient(boolean silent) {
        this.silent = silent;
    }

    public void execute() {
        WORKER.execute(this);
    }

    public abstract String description();

    protected void notifySuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (taskListener != null) {
                    taskListener.onTaskSuccess();
                }
            }
        });
    }

    /**
     * @param errorCode the string resource of the message
     */
    protected void notifyFailed(final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (taskListener != null) {
                    taskListener.onTaskFailed(errorCode);
                }
            }
        });
    }

    /**
     * Queues the next task behind this one on the worker.
     */
    protected void executeNext() {
        if (next != null) {
            next.execute();
        }
    }

    protected static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Shown on the application context, so a null activity is fine.
     */
    protected void toast(BaseActivity activity, final int resId) {
        if (silent) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showProgressDialog(final BaseActivity activity, final int resId) {
        if (silent || activity == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.showProgressDialog(resId);
                }
            }
        });
    }

    protected void hideProgressDialog(final BaseActivity activity) {
        if (activity == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.hideProgressDialog();
            }
        });
    }

    public interface TaskListener {
        void onTaskSuccess();

        void onTaskFailed(int errorCode);
    }
}
