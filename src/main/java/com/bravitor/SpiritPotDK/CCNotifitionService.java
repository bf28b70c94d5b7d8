/*
 * Queues timed push messages and shows them as status-bar notifications, and also announces a shop
 * refresh at fixed hours. SpiritPotDK starts this service and hands it each message as an intent
 * extra, and onStart appends that message to the static mMessageList. Every second a timer thread
 * runs checkPushStatus and checkPushShop, and each check that passes sets mmessage before
 * showNotification posts it. A broadcast on the "com.SpiritPot.removeNotification" action sets
 * isCanPush, which gates both checks, and can also empty the queue.
 */
package com.bravitor.SpiritPotDK;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CCNotifitionService extends Service
{
	/**
	 * Holds the hour whose shop notice has already been posted (9, 12, 18 or 21), or 0, so each
	 * refresh hour fires only once.
	 */
	int mFlagShop = 0;
	/**
	 * Shared between the check methods, which write it, and showNotification, which reads it. The
	 * timer calls each check just before showNotification, so the text shown is the one that check
	 * just set.
	 */
	String mmessage = "";
	long repeatTime7 = 0;
	private Timer timer;
	/**
	 * Written by ReceiveBroadCast on the main thread and read by the timer thread. While it is
	 * false both checks return false at once, and queued messages wait without being removed.
	 */
	boolean isCanPush = true;  
	
	private ReceiveBroadCast receiveBroadCast;

	public CCNotifitionService()
	{
	}

	public CCNotifitionService(Context context)
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public  void  onCreate()
	{
		Log.e("message" , "CCNotifitionService onCreate");
		super .onCreate();
		// The receiver is registered here and unregistered in onDestroy, so it listens only while
		// the service exists.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.SpiritPot.removeNotification");
		this.registerReceiver(receiveBroadCast, filter);
	
		// A daemon timer, so it does not keep the process alive; the task first runs with no delay
		// and then every 1000 ms.
		timer = new Timer( true);
	    timer.schedule( new TimerTask() {
	        public  void  run() {
	            
				// Both checks run on every tick, so a due message and a shop notice can post in
				// the same second. They share one notification id, so the later one replaces the
				// earlier.
				if (  checkPushStatus())
					showNotification();
				if(checkPushShop())
					showNotification();
	        }
	    }, 0 , 1000);
	}

	@Override
	public  void  onStart(Intent intent, int  startId)
	{
		if(intent != null )
		{
			// The intent can be null, which the guard above covers. The message is read under
			// SER_KEY, the key SpiritPotDK.SerializeMethod uses when it starts this service.
			NotificationMessage nmObj = (NotificationMessage) intent.getSerializableExtra(SpiritPotDK.SER_KEY);
			if(nmObj!=null)
				mMessageList.add(nmObj);
		}
			
	}
	
	@Override
	public  void  onDestroy() {
		timer.cancel();
		unregisterReceiver(receiveBroadCast);
	        super.onDestroy();
	}
	
	public   boolean  checkPushShop()
	{
			if(isCanPush == false )
			{
				return false ;
			}
		 	Date currentTime = new Date(System.currentTimeMillis());
		 	// Only minutes 0 and 1 get past this test, which is about 120 timer ticks. mFlagShop
		 	// limits that window to one notice.
		 	if(currentTime.getMinutes() > 1)
		 		return  false ;
		 	// Example: at 9:00:00 mFlagShop is 0, so it becomes 9 and the method returns true. At
		 	// 9:00:01 the flag already equals 9, so the method returns false.
		 	switch (currentTime.getHours())
		 	{
		 		case   9:
		 			if(mFlagShop != 9)
		 			{
						mmessage =  "百宝屋/万宝殿的道具更新啦，快去看看有什么好货吧！";
						mFlagShop = 9;
						return   true ;
				 	}
		 		break ;
			 	 case   12:
			 		 if(mFlagShop != 12)
			 		 {
							mmessage =  "百宝屋/万宝殿的道具更新啦，快去看看有什么好货吧！";
							mFlagShop = 12;
							return   true ;
					 }
		 		break ;
				 case   18:
					 if(mFlagShop != 18)
					 {
							mmessage =  "百宝屋/万宝殿的道具更新啦，快去看看有什么好货吧！";
							mFlagShop = 18;
							return   true ;
					 }
		 		break ;
				 case   21:
					 if(mFlagShop != 21)
					 {
							mmessage =  "百宝屋/万宝殿的道具更新啦，快去看看有什么好货吧！";
							mFlagShop = 21;
							return   true ;
					 }
				 break ;
				 // Any other hour, reached only in its first two minutes, clears the flag so the
				 // next refresh hour can fire again. Example: 10:00 resets 9 to 0.
				 default:
					 mFlagShop = 0;
				 break ;
		 	}
			 return  false ;
	}
	
	public boolean  checkPushStatus()
	{
		if(isCanPush == false )
		{
			return false ;
		}
		long currentTime = System.currentTimeMillis();
		// The list is also touched by onStart and the receiver on the main thread, so the scan
		// holds its lock throughout.
		synchronized (mMessageList)
		{
			if(mMessageList.size() <= 0)
			{
				return  false ;
			}
		
			int listSize = mMessageList.size() ;
			// Marks are epoch milliseconds, as pushMessage builds them, and only the first due
			// message in list order is handled per tick. Others wait for later seconds.
			for ( int i = 0 ; i < listSize; i++)
			{
				if(mMessageList.get(i).getMark() < currentTime)
				{
						// id 为 7 的消息每周重复一次
						if (mMessageList.get(i).getId() == 7 ) 
						{
							repeatTime7 = mMessageList.get(i).getMark() ;
							// 604800000 ms is 7 × 24 × 3600 × 1000, one week. An id-7 message
							// stays queued and becomes due again one week after its old mark, not
							// one week after now.
							mMessageList.get(i).setMark( repeatTime7 +  604800000L );
							mmessage =  mMessageList.get(i).getMessage();
						} else 
						{
							mmessage =  mMessageList.get(i).getMessage();
							// Removing during the loop is harmless here because the method returns
							// straight after.
							mMessageList.remove(i);
						}
				
						return   true ;
				}
			}
		}
		
		return false ;
	}
	
	public void showNotification()
	{
		Log.e("message" , "showNotification ok");
		// 创建notification  
        Notification notification = new Notification(R.drawable.icona, mmessage, System.currentTimeMillis());       
        notification.flags = Notification.FLAG_AUTO_CANCEL;  
        notification.defaults = Notification.DEFAULT_SOUND; //声音默认
        
        // Launching the activity by explicit class with the MAIN/LAUNCHER pair and
        // RESET_TASK_IF_NEEDED brings the game's task forward when the notification is tapped.
        Intent it = new Intent("android.intent.action.MAIN");
		it.setClassName(this, "com.bravitor.SpiritPotDK.SpiritPotDK");
		it.addCategory("android.intent.category.LAUNCHER");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pintent = PendingIntent.getActivity(this, 0, it, 0);

  		notification.setLatestEventInfo(this, "搜神记", mmessage, pintent);
    	
                        
        //发动通知  
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
        // Every post uses the same id, so each new notification replaces the one before instead of
        // stacking.
        nm.notify(R.string.app_name, notification);  
       
	}

	/**
	 * Static, so it is shared by every instance of the service. It is wrapped as a synchronized
	 * list because the main thread adds and clears while the timer thread reads.
	 */
	static List<NotificationMessage> mMessageList = Collections.synchronizedList(new ArrayList<NotificationMessage>());
	public class ReceiveBroadCast extends  BroadcastReceiver
	{
		@Override
		public void onReceive(Context context , Intent intent)
		{
			// Only the exact string "false" disables pushes. Any other value, such as "true" or
			// the "removeData" that removeNotification sends, enables them and also drops every
			// queued message.
			if (intent.getStringExtra("data").compareTo("false") == 0)
				isCanPush =  false ;
	        else
	        {	isCanPush =  true ;
	        	if(  mMessageList.size() > 0)
	        		mMessageList.clear();
	        }
		}

	}
}
