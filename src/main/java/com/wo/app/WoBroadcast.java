/*
 * Reacts to broadcasts. When message push is on, boot or app start turns on message polling, and a
 * push-message broadcast starts WoService.
 */
package com.wo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wo.app.common.UIHelper;

public class WoBroadcast extends BroadcastReceiver
{
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        
        
    	boolean messagePush = AppContext.getInstance().isMessagePush();
		// The push setting gates only the boot and app-start branch; a push-message broadcast
		// starts the service whatever the setting.
		if(messagePush && (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || intent.getAction().equals(AppConfig.BROADCAST_WO_APP_START))) { //接收消息时的开机启动、应用启动广播
			UIHelper.setPollMessages(context, true); //设置轮询自动更新消息
		} else if(intent.getAction().equals(AppConfig.BROADCAST_PUSH_NEW_MESSAGE)) {
			Intent service = new Intent();
			service.setClass(context, WoService.class);
			context.startService(service);
		}
        
    }
    
    
}
