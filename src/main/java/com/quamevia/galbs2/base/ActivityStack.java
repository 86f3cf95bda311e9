package com.quamevia.galbs2.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One process-wide list of open activities in the order they were created; the last entry is the
 * newest.
 */
public class ActivityStack {
   public static ActivityStack instance = new ActivityStack();
   public List<Activity> activities = new ArrayList<>();
    private ActivityStack(){

    }
    public static ActivityStack getInstance(){
        return instance;
    }
    public void pushActivity(Activity activity){
        activities.add(activity);
        Log.d("test_class_name","add_activity: "+activity.getClass().getSimpleName());
    }

    /**
     * Finishes from the newest down. Each finish may call popActivity and remove the entry first,
     * so the entry is held before finishing and removed by reference afterwards.
     */
    public void finishAll(Context context){
        while (activities.size()>0){
            Activity last = activities.get(activities.size()-1);
            last.finish();
            Log.d("test_class_name","kill: "+last.getClass().toString());
            activities.remove(last);
        }

    }

	/**
	 * cls must be the exact runtime class; subclasses are finished too.
	 */
	public void finishAllExcept(Class cls){
		for(int i=0;i<activities.size();i++){
			if(!activities.get(i).getClass().equals(cls)) {
				Activity activity = activities.get(i);
				activity.finish();
				activities.remove(activity);
				// the next entry has moved into this index
				i--;
			}
		}
	}

    public void popActivity(Activity activity){
        activities.remove(activity);
        Log.d("test_class_name","remove_activity: "+activity.getClass().getSimpleName());
    }

}
