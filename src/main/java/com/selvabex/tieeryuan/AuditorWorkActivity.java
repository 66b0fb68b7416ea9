/*
 * Shows one homework record passed in through the launching Intent and lets the user delete it or
 * flip its approval flag through remote service calls. onCreate reads the record, then initView
 * fills the text fields and wires the back area, delete button and top-right menu to onClick. Each
 * click builds a ParamsTask tagged with a name and runs it via execute, and the inherited
 * callbacks onSuccess or onError dispatch on that name to pick a toast. A successful task of
 * either kind opens the homework admin screen, while a failed one leaves this screen as it is.
 */
package com.selvabex.tieeryuan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.beans.HomeWork;
import com.selvabex.dialog.LoadingDialog;
import com.selvabex.ui.activity.HomeworkAdminActivity;
import com.selvabex.ui.base.WcfActivity;

public class AuditorWorkActivity extends WcfActivity implements View.OnClickListener{

    /**
     * Record shown and acted on, set once in onCreate and never refreshed after a task succeeds,
     * so getIssumbit() keeps its value from launch.
     */
    private HomeWork homework;
    private LoadingDialog loadingDialog;
    private ParamsTask delTask;
    private ParamsTask changeTask;
    /**
     * Remote method names handed to ParamsTask, while DELETE and CHANGE below are the task tags
     * that onSuccess and onError compare against getName().
     */
    private final String delete = "del_homework";
    private final String changeState = "set_homework";
    TextView menu;

    private static final String DELETE = "deleteTask";
    private static final String CHANGE = "changeTask";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_work);
        homework = getData();
        loadingDialog = new LoadingDialog(this);
        initView();
    }
    /**
     * Requires the launching Intent to carry a Serializable HomeWork under "homework"; without it
     * this returns null and initView fails on the first getter.
     */
    private HomeWork getData(){
        return (HomeWork)getIntent().getSerializableExtra("homework");


    }
    private void initView(){
        menu = (TextView) findViewById(R.id.right_tv);
        TextView delete = (TextView) findViewById(R.id.delete_btn);
        delete.setOnClickListener(this);
        menu.setText(homework.getIssumbit().equals("是")? "已通过":"审核");
        RelativeLayout releft_rela = (RelativeLayout) findViewById(R.id.left_rela);
        releft_rela.setOnClickListener(this);
        menu.setOnClickListener(this);
        setTextViewText(R.id.work_subject,homework.getTitle());
        setTextViewText(R.id.work_class,homework.getClassname());
        setTextViewText(R.id.work_teacher,homework.getRealname());
        setTextViewText(R.id.work_time,homework.getTime());
        setTextViewText(R.id.work_details,homework.getContent());
    }

    private void changeState(HomeWork homework){
        // Sends the opposite of the current flag: "是" becomes "否", and anything else becomes "是".
        String yesOrNO = homework.getIssumbit().equals("是") ? "否" : "是";
        Object[] params = {homework.getId(),yesOrNO};
        changeTask = new ParamsTask(params,changeState,CHANGE,loadingDialog);
        execute(changeTask);

    }

    private void delete(String id){
        Object[] parmas = {id};
        delTask=new ParamsTask(parmas,delete,DELETE,loadingDialog);
        execute(delTask);
    }

    @Override
    public boolean onSuccess(String result, WcfTask wcfTask) {
        Log.e("zxx",result);
        String taskName = wcfTask.getName();
        wcfTask.getParams();
        if(taskName.equals(CHANGE)){
            // Reads the unchanged field, so the message reflects the state before the toggle: a
            // record that was "是" gets "成功却换", any other gets "已通过".
            String word = homework.getIssumbit().equals("是") ? "成功却换":"已通过";
            toastShow(word);

        }else if(taskName.equals(DELETE)){
            toastShow("已删除");
        }
        Intent intent = new Intent(this,HomeworkAdminActivity.class);
        startActivity(intent);
        return false;
    }

    @Override
    public void onError(WcfTask wcfTask) {
        String taskName = wcfTask.getName();
        if(taskName.equals(CHANGE)){
            toastShow("网络异常，切换状态失败");
        }else if(taskName.equals(DELETE)){
            toastShow("网络异常，删除作业失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_rela:
                finish();
                break;
            case R.id.delete_btn:
                delete(homework.getId());
                break;
            case R.id.right_tv:
                changeState(homework);
                break;
        }
    }
}
