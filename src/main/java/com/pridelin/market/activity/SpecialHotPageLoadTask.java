/*
 * Loads one page of apps for the current category and sub index of
 * SpecialClassifyHotGameAndWallPaper in the background and merges it into the owner's cache under
 * cacheKey. onPreExecute sets owner.refreshing, which SpecialHotScrollListener checks before
 * starting another page. doInBackground fetches only pages that are not yet cached. onPostExecute
 * grows the cache entry; if the key still names the current category, it also updates the list,
 * empty and failure views and clears refreshing.
 */
package com.pridelin.market.activity;

import android.os.AsyncTask;
import android.view.View;

import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppListResult;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

class SpecialHotPageLoadTask extends AsyncTask<Integer, Void, ArrayList> {

	final SpecialClassifyHotGameAndWallPaper owner;
	boolean refresh;
	boolean replaceAdapter;
	String cacheKey;
	String urlTemplate;
	
	/**
	 * page is written in doInBackground and read in onPostExecute, which AsyncTask runs after it
	 * on the UI thread.
	 */
	int page;
	/**
	 * fetching tells onPostExecute whether a request was attempted, separating an already cached
	 * page from a fetch that returned nothing.
	 */
	boolean fetching;
	boolean failed;

    SpecialHotPageLoadTask(SpecialClassifyHotGameAndWallPaper specialClassify,boolean refresh ,boolean replaceAdapter,String CacheKey) {
        this.owner = specialClassify;
        this.refresh = refresh;
        this.replaceAdapter = replaceAdapter;
        this.cacheKey = CacheKey;
        // The template comes from the category and sub index that are current at construction.
        this.urlTemplate = owner.getUrl(SpecialClassifyHotGameAndWallPaper.category, SpecialClassifyHotGameAndWallPaper.subIndex);
    }

    @Override
    public ArrayList doInBackground(Integer... params) {
    	page = params[0];
    	DebugLog.error("star1", "page:"+page);
    	
    	ArrayList result = null;
    	AppListResult info = owner.cache.get(cacheKey);
    	// E.g. a cached pageIndex 3 with page 3 requested skips the network and returns null,
    	// while page 4 is fetched.
    	if (info == null || info.pageIndex < page) {
    		fetching = true;
    		
    		String searchString = String.format(
    		urlTemplate,
    		page);
    		
    		DebugLog.error("35hwm", "hot searchString="+searchString);
    		// Every failure is logged and marked as failed, which leaves result null.
    		failed = true;
    		try {
    			result = AppHelper.fetchAppList(owner.context, searchString);
    			failed = false;
    		} catch (SocketTimeoutException e) {
    			e.printStackTrace();
    		} catch (ClientProtocolException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return result;
    }

    @Override
    public void onPostExecute(ArrayList result) {
    	super.onPostExecute(result);

        AppListResult typeInfo = owner.cache.get(cacheKey);
        if (result != null) {
            if (typeInfo == null) {
            	typeInfo = new AppListResult();
                typeInfo.apps = result;
                typeInfo.pageIndex = page;
                owner.cache.put(cacheKey,typeInfo);
            } else {
                typeInfo.apps.addAll(result);
                typeInfo.pageIndex = page;
            }
        } else if (fetching) {
            owner.hideGrayLoading();
        }
        String nowCacheKey = owner.getCategoryName(SpecialClassifyHotGameAndWallPaper.category,
        		SpecialClassifyHotGameAndWallPaper.subIndex);
        if (cacheKey.equals(nowCacheKey)) {
            owner.loadingLayout.setVisibility(View.GONE);
            owner.listView.setVisibility(View.VISIBLE);
            // With no entry for this key, failed chooses the network failure view over the empty
            // view.
            if (typeInfo == null) {
                owner.adapter.setItems(null);
                owner.listView.setVisibility(View.GONE);
                if (failed) {
                    owner.networkFailLayout.setVisibility(View.VISIBLE);
                } else {
                    owner.emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                owner.adapter.setItems(typeInfo.apps);
                // Under 10 items in total is taken as a complete list, so the footer is hidden.
                if (typeInfo.apps.size() < 10) {
                    owner.hideGrayLoading();
                }
            }
            if (replaceAdapter) {
                owner.listView.setAdapter(owner.adapter);
            } else {
                owner.adapter.notifyDataSetChanged();
            }
            owner.refreshing = false;
        }
    
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        owner.refreshing = true;
        fetching = false;
        owner.emptyView.setVisibility(View.GONE);
        owner.networkFailLayout.setVisibility(View.GONE);
        if(refresh){
        	owner.loading = true;
            owner.loadingLayout.setVisibility(View.VISIBLE);
            owner.listView.setVisibility(View.GONE);
        }

    }
}
