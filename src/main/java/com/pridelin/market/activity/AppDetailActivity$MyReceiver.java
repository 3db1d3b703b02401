/*
 * Relays download broadcasts to the owning AppDetailActivity, which registers this receiver in
 * onCreate and unregisters it in onDestroy. The int extra "type" picks the work: 0, 1 and 9 redraw
 * the detail button only when the broadcast url equals the shown app's url, 6 refreshes the
 * active-task badge, and any other value is ignored, including a missing extra, which reads as -1.
 */
package com.pridelin.market.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class AppDetailActivity$MyReceiver extends BroadcastReceiver{
		/**
		 * Activity whose appInfo field and update methods every branch below reads or calls.
		 */
		final AppDetailActivity activity;
        public AppDetailActivity$MyReceiver(AppDetailActivity activity){
			this.activity = activity;
		}

		private void handleIntent(Intent intent){
        	if(intent == null){
        		return;
        	}
        	if(!intent.getAction().equals("com.download.activities.Download")){
        		return;
        	}
        	
        	int type = intent.getIntExtra("type", -1);
        	switch(type){
        	case 0:{
	        	String url = intent.getStringExtra("url");
	        	if(TextUtils.isEmpty(url)){
	     			break;
	     		}
	        	// Skips the url match while no app is bound, so updateStateForUrl never runs
	        	// without appInfo.
	        	if(activity.appInfo == null){
	        		break;
	        	}
	        	if(url.equals(activity.appInfo.url)){
			        activity.updateStateForUrl(url);
			    }
			    break;
			}
		    case 1:{
				String url = intent.getStringExtra("url");
			    if(TextUtils.isEmpty(url)){
					break;
				}
			    if(activity.appInfo == null){
		        	break;
		        }
			    if(url.equals(activity.appInfo.url)){
			    	activity.updateStateForUrl(url);
			    }
				break;
			  }
			case 9:{
				String url = intent.getStringExtra("url");
			    if(TextUtils.isEmpty(url)){
			    	break;
			    }
			    if(activity.appInfo == null){
		        	break;
		        }
			    if(url.equals(activity.appInfo.url)){
			    	activity.updateStateForUrl(url);
			    }
			    break;
			}
			// Type 6 carries no url check, because the badge counts every task in the shared map,
			// not only this app's.
			case 6:{
				activity.updateDownloadBadge();
			    break;
			}
		    default:{
		    	return;
		    }
        	}
        }
        
		@Override
		public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
		}
	}
