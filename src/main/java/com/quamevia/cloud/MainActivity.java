package com.quamevia.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
    }
	
    public void clickHandler(View view)
    {
    	switch (view.getId()) {
		case R.id.regist_bt:
			
			startPushListener();
			break;

		default:
			break;
		}
    }
    
    /**
     * 启动推送监听器
     */
    private void startPushListener(){
    	Intent intent = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
		intent.setFlags(4097);
		intent.setPackage(getPackageName());
		startService(intent);
    }
}
