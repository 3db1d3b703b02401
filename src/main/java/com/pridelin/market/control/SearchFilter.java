package com.pridelin.market.control;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class SearchFilter extends Filter {
	final SearchAdapter adapter;

	SearchFilter(SearchAdapter adapter) {
		this.adapter = adapter;
	}

	
	/**
	 * Performs filtering operation on list given constraint, Returns the
	 * {@link android.widget.Filter.FilterResults} instance that contains the
	 * result of filtering operation
	 */
	@Override
	protected FilterResults performFiltering(CharSequence prefix) {

		FilterResults results = new FilterResults();

		// The full list is copied on the first pass, before publishResults replaces objects. Later
		// passes always filter from this copy.
		if (adapter.originalValues == null) {
			synchronized (adapter.lock) {
				adapter.originalValues = new ArrayList(adapter.objects);
			}
		}

		// A null or empty prefix restores the whole list and ignores maxResults.
		if (prefix == null || prefix.length() == 0) {
			synchronized (adapter.lock) {
				ArrayList list = new ArrayList(adapter.originalValues);
				results.values = list;
				results.count = list.size();
			}
		} else {
			// Matching is a case-insensitive substring test, not only a prefix test, against each
			// pinyin key or the display text.
			String prefixString = prefix.toString().toLowerCase();

			ArrayList values = adapter.originalValues;
			final int count = values.size();
			
			// The set drops items matched by several keys, but the result order no longer follows
			// the original list.
			Set resultsSet = new HashSet(count);

			for (int i = 0; i < count; i++) {
				final Object value = values.get(i);
			
				final String valueText = value.toString().toLowerCase();

				Set keys = (Set) adapter.searchKeys.get(i);
				
				
				Iterator iter = keys.iterator();
				
				while(iter.hasNext()){
					
					Object key = iter.next();
					String keyString = key.toString().toLowerCase();
					if (keyString.indexOf(prefixString) != -1) {
						
						resultsSet.add(value);
			
						continue;
					}
					
					if (valueText.indexOf(prefixString) != -1){
						resultsSet.add(value);
					}
				}
				
			   // Stops scanning once maxResults items have matched. For example, with maxResults
			   // 10 it stops after the tenth match.
			   if(adapter.maxResults > 0 && resultsSet.size()  > ( adapter.maxResults -1 )){
					
					break;
					
				}
			}

			List resultsList = adapter.toList(resultsSet);
			
			results.values = resultsList;
			results.count = resultsList.size();
		}
		return results;
	}

	
	   /**
     * <p>Invoked when the filtering operation is
     * complete and results are available.</p>
     *
     * @param constraint Constraint used for filtering the data
     * @param results Data used to display the results of filtering
     */
	 @SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.objects = (List) results.values;
		// Zero results invalidate the view instead of refreshing it.
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
	
	 

}
