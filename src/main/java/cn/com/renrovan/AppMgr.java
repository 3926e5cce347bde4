/*
 * Tracks open activities on a stack so they can be finished one at a time or all together.
 * Activities add themselves with addApp, and the top entry counts as the current one. appExit
 * finishes every tracked activity and then ends the process.
 */
package cn.com.renrovan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

public class AppMgr {
	private static AppMgr instance = new AppMgr();
	private Stack<Activity> store;
	static{
		instance.store = new Stack<Activity>();
	}
	public static AppMgr getInstance(){
		return instance;
	}
	public int getActSize() {
		return store.size();
	}
	public void addApp(Activity ac){
		instance.store.add(ac);
	}
	/**
	 * lastElement throws NoSuchElementException on an empty stack, and finishApp() relies on it in
	 * the same way.
	 */
	public Activity currentApp(){
		return instance.store.lastElement();
	}
	public void finishApp(){
		Activity ac = instance.store.lastElement();
		finishApp(ac);
	}
	public void finishApp(Activity ac){
		if(ac!=null){
			instance.store.remove(ac);
			ac.finish();
		}
	}
	public void finishAll(){
		int size = instance.store.size();
		for(int i=0;i<size;i++){
			if(null!=instance.store.get(i)){
				instance.store.get(i).finish();
			}
		}
		instance.store.clear();
	}
	
	/**
	 * Any exception on this path is swallowed, so a failure before System.exit leaves the process
	 * running.
	 */
	public void appExit(Context context) {
		try {	
			finishAll();
			ActivityManager mActivityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			mActivityMgr.killBackgroundProcesses(context.getPackageName());
			System.exit(0);
		} catch (Exception e) {
		}
	}
}
