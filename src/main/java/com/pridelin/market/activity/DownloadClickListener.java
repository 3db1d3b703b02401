/*
 * Switches one download row between running and paused when its action button is clicked. It reads
 * the task's state and calls the matching start, stop, queue or pause method. Downloads with
 * viewState 100 go through a DownloadTask2 kept in the app's listener map under the download URL;
 * others go through the adapter. It then stores the task in the app's info map under the same URL
 * and swaps the button icon.
 */
package com.pridelin.market.activity;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.pridelin.market.R;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.DownloadTask2;

class DownloadClickListener implements View.OnClickListener {
   
	final DownloadListAdapter outer;
    private final DownloadViewHolder holder;
    private final DownloadTask download;
    DownloadClickListener(DownloadListAdapter outer, DownloadTask download,
            DownloadViewHolder holder) {
        this.outer = outer;
        this.download = download;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
    	// status 7 is handled as status 2 from here on
    	if(download.state == 7){
    		download.state = 2;
    		// Writes the remapped state to the loadstatus column through the download manager,
    		// keyed by this download's URL.
    		outer.manager.downloadManager.updateIntColumn("apkpath", download.url, "loadstatus", download.state);
    	}
    	DebugLog.error("tag", "tree this is state:"+download.state);
        // 0 pauses the download, 2 resumes it, 3 queues it again
        switch(download.state) {
        case 0:
        	// downloads of type 100 run as DownloadTask2 in the manager's executor
        	if(download.viewState == 100 ){
        		DebugLog.error("tag", "tree this run xx it 1");
        		DownloadTask2 task2 = (DownloadTask2) outer.manager.app.getListeners().get(download.url);
    			// If no DownloadTask2 is registered for the URL, nothing is marked waiting, but
    			// the state and icon below still change to paused.
    			if(task2 != null) {
    				task2.markWaiting();
    			}
    		}
        	else {
	        	outer.stopTask(download);
        		DebugLog.error("tag", "tree this run xx it 2");
        	}
        	// pauseDownload receives the task already marked 2, and the info map holds that same
        	// object.
        	download.state = 2;
        	outer.manager.app.getAppInfoMap().put(download.url, download);
        	holder.actionButton.setBackgroundResource(R.drawable.ic_goon_downloadmanager);
        	outer.manager.pauseDownload(download);
        	break;
        case 2:
        		// Without mounted external storage the click only shows a toast asking for an SD
        		// card, and the state stays 2.
        		if(!Environment.getExternalStorageState().equals("mounted")){
					Toast.makeText(outer.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
					break;
				}
        		DebugLog.error("tag", "tree this is down type:"+download.viewState+" name:"+download.name);
				if(download.viewState == 100){
					DownloadTask2 task2 = (DownloadTask2) outer.manager.app.getListeners().get(download.url);
	    			if(task2 != null) {
	    				task2.resumeWaiting();
	    			} else {
	    				task2 = new DownloadTask2(outer.activity, download);
	            		outer.manager.app.getExecutor().submit(task2);
	            		outer.manager.app.getListeners().put(download.url, task2);
	            		outer.manager.app.getAppInfoMap().put(download.url, download);
	    			}
				}else{
					outer.startTask(download);
				}
            	download.state = 0;
            	outer.manager.app.getAppInfoMap().put(download.url, download);
            	holder.actionButton.setBackgroundResource(R.drawable.ic_pause_downloadmanager);
            	break;
        case 3:
            		if(!Environment.getExternalStorageState().equals("mounted")){
    					Toast.makeText(outer.activity, "请插入可用SD卡!", Toast.LENGTH_SHORT).show();
    					break;
    				}
            		// This case leaves download.state as it is and only changes the icon.
            		outer.queueTask(download);
            		holder.actionButton.setBackgroundResource(R.drawable.ic_pause_downloadmanager);
            break;
        case 6:
        	download.state = 6;
        	outer.manager.app.getAppInfoMap().put(download.url, download);
        	break;
        default:
        	break;
        }

    }
}
