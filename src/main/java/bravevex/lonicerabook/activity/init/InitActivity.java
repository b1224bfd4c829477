/*
 * Lets the user choose whether the MergeTask runs, then runs a chain of initialisation tasks when
 * they confirm. Tapping the checkbox row flips needUnlogin and swaps the check image to match. The
 * OK button calls execute, which links a LegacyTask, an optional MergeTask and a SyncTask through
 * their next references and starts the head of that chain. Only the SyncTask gets a listener, and
 * its success requests a refresh and closes this screen.
 */
package bravevex.lonicerabook.activity.init;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.task.LegacyTask;
import bravevex.lonicerabook.task.MergeTask;
import bravevex.lonicerabook.task.SyncTask;
import bravevex.lonicerabook.utils.ExclusiveTask;
import bravevex.lonicerabook.widget.OnIntervalClickListener;

/**
 * 数据初始化界面
 *
 */
public class InitActivity extends BaseActivity {
    //是否需要合并未登录时的数据，默认需要
    private boolean needUnlogin = true;

    //勾选未登录的按钮
    private RelativeLayout unloginLL;

    //选中的对勾
    private ImageView unloginCheckIV;

    //确定按钮
    private Button okBtn;

    /**
     * 创建活动
     *
     * @param savedInstanceState 实例状态保持
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init);

        // The layout must be set before initView, because initView looks up its views by id.
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        unloginLL = (RelativeLayout) findViewById(R.id.unlogin_ll);
        unloginCheckIV = (ImageView) findViewById(R.id.unlogin_check_iv);
        //勾选未登录的事件
        unloginLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // needUnlogin starts true, so the first tap turns merging off and the next tap
                // turns it back on.
                needUnlogin = !needUnlogin;

                // Frame 015 of the check drawable is shown while the flag is true and frame 000
                // while it is false, so the image always matches the value execute will read.
                if (needUnlogin) {
                    unloginCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                } else {
                    unloginCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                }
            }
        });

        okBtn = (Button) findViewById(R.id.ok_btn);
        //点击确定按钮的事件
        okBtn.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void onIntervalClick(View v) {
                // The chain is rebuilt from the current flag on every confirm, so toggling the
                // checkbox before confirming changes which tasks run.
                execute();
            }
        });
    }

    /**
     * 页面开始事件
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_init_data));
    }

    /**
     * 页面结束事件
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_init_data));
    }

    /**
     * 按顺序执行初始化各个任务
     */
    private void execute() {
        // The head is always a LegacyTask. With needUnlogin true the chain becomes Legacy, then
        // Merge, then Sync; with it false it becomes Legacy, then Sync.
        ExclusiveTask root = new LegacyTask(this);
        if (needUnlogin) {
            ExclusiveTask mergeTask = new MergeTask(this);
            root.next = mergeTask;
        }

        ExclusiveTask syncTask = new SyncTask(this);
        // Only the SyncTask is given a listener. On success it calls requestRefresh(true) and
        // closes the screen.
        syncTask.setTaskListener(new ExclusiveTask.TaskListener() {
            @Override
            public void onTaskSuccess() {
                requestRefresh(true);
                finish();
            }

            @Override
            public void onTaskFailed(int errorCode) {

            }
        });

        // Walking to the last linked task appends the SyncTask after whichever task ends the
        // chain: after MergeTask when it was added, otherwise directly after LegacyTask.
        ExclusiveTask tail = root;
        while (tail.next != null) {
            tail = tail.next;
        }

        tail.setNext(syncTask);

        // Only the head is started; how each next task is reached is decided inside the task
        // classes.
        root.execute();
    }
}
