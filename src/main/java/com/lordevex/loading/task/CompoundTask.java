/*
 * Runs two ParamsTask objects one after the other on the calling thread and joins their outputs
 * with "@%". If either output is "wcf_error", the whole task returns that string. The indicator
 * and dialog come from the first task, or from the second when the first has none.
 */
package com.lordevex.loading.task;

import com.lordevex.loading.interf.Dialog;
import com.lordevex.loading.interf.Indicator;
import com.lordevex.loading.interf.WcfTask;

// 组合两个ParamsTask,结果以"@%"连接
public class CompoundTask implements WcfTask {
	
	private String result;//获取的数据
	private String name;// 任务名
	private int id;// 任务Id
	private ParamsTask task1;
	private ParamsTask task2;	// 组合的Task

	/**
	 * Only the name is set here, so id stays 0.
	 */
	public CompoundTask(String name,ParamsTask task1,ParamsTask task2){
		this.task1 = task1;
		this.task2 = task2;
		
		this.name = name;
	}
	
	/**
	 * Only the id is set here, so name stays null.
	 */
	public CompoundTask(int id,ParamsTask task1,ParamsTask task2){
		this.task1 = task1;
		this.task2 = task2;
		
		this.id = id;
	}
	
	@Override
	public String call() throws Exception {
		// Both tasks run even when the first reports an error. For outputs "a" and "b" the result
		// is "a@%b".
		String back1 = task1.call();
		String back2 = task2.call();
		if(back1.equals("wcf_error")||back2.equals("wcf_error")){
			// The error path leaves result unchanged, so getResult may still return an earlier
			// value.
			return "wcf_error";
		}else{
			result = back1+"@%"+back2;
		}
		return result;
	}

	@Override
	public Indicator getIndicator() {
		Indicator indi1 = task1.getIndicator();
		Indicator indi2 = task2.getIndicator();
		if(indi1==null){
			if(indi2!=null){
				indi1 = indi2;	//顺序问题,当Task1没Indicator的时候
			}else{
				return null;
			}
		}
		return indi1;
	}

	@Override
	public Dialog getDialog() {
		Dialog dialog1 = task1.getDialog();
		Dialog dialog2 = task2.getDialog();
		if(dialog1==null){
			if(dialog2!=null){
				dialog1 = dialog2;
			}else{
				return null;
			}
		}
		return dialog1;
	}

	@Override
	public String getResult() {
		return result;
	}
	
	@Override
	public void setResult(String res) {
		this.result = res;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object[] getParams() {
		return null;
	}
	public ParamsTask[] getParamsTasks(){
		return new ParamsTask[]{task1,task2};
	}

	@Override
	public int getId() {
		return id;
	}

}
