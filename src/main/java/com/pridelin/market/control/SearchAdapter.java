package com.pridelin.market.control;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * An adapter to support search items. and this class realizes the subclass of
 * Filterable, support searching function.
 * 
 */
public class SearchAdapter extends BaseAdapter implements Filterable {
	private Context context;

	private LayoutInflater inflater;

	private int resource;

	private SearchFilter filter;

	/**
	 * Holds the list currently shown. The filter replaces it with its results, so getCount and
	 * getItem reflect the latest filter.
	 */
	List objects;

	/**
	 * Guards the copy of the full list taken by SearchFilter.
	 */
	final Object lock = new Object();

	/**
	 * Null until the first filtering pass. After that it holds the complete unfiltered list.
	 */
	ArrayList originalValues;

	private int startPosition = 0;
	
	int maxResults = 10;

	/**
	 * One search key set is built per object, in the same order. SearchFilter relies on index i of
	 * originalValues matching index i of searchKeys. A maxResults of 0 or less means no limit.
	 */
	public SearchAdapter(Context context, int resource, Object[] objects,
			int maxResults) {
		init(context, resource, 0, Arrays.asList(objects));
		
		searchKeys = buildSearchKeys(objects);
		
		this.maxResults = maxResults;
	}

	private View createItemView(int position, View convertView, ViewGroup parent,
			int resource) {
		View view;
		TextView text;

		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		try {
			// If search_word is not a TextView, the ClassCastException is rethrown as an
			// IllegalStateException.
			text = (TextView) view.findViewById(R.id.search_word);
		} catch (ClassCastException e) {
			Log.e("ArrayAdapter",
					"You must supply a resource ID for a TextView");
			throw new IllegalStateException(
					"ArrayAdapter requires the resource ID to be a TextView", e);
		}
		Object item = getItem(position);

		text.setText(item.toString());

		return view;
	}

	List searchKeys;
	
	private List buildSearchKeys(Object[] names){
		
		List keys = new ArrayList();
		
		PinyinUtils py = new PinyinUtils();
		
		for(int i=0;i<names.length;i++){
			
			// SearchFilter casts each entry to a Set, so pinyinPermutations must return one.
			keys.add(py.pinyinPermutations(names[i].toString()));
			
		}
		
		return keys;
	}
	
	private void init(Context context, int resource,
			int textViewResourceId, List objects) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.resource = resource;
		this.objects = objects;
		startPosition = textViewResourceId;
	}
	
	public List toList(Set set){
		List list = new ArrayList(set);
		
		return list;
	}
	/**
	 * Returns the number of objects in the current adapter
	 * 
	 * @return int The total count
	 */
	public int getCount() {
		return objects.size();
	}

	/**
	 * Returns the filter used for the adapter
	 * 
	 * @return SearchFilter which used for filtering operation
	 */
	public Filter getFilter() {
		if (filter == null) {
			filter = new SearchFilter(this);
		}
		return filter;
	}

	/**
	 * Returns the object at specified position in the adapter
	 */
	public Object getItem(int position) {
		return objects.get(position);
	}

	/**
	 * Returns the id associated with index
	 * 
	 * @param index
	 *            The index of the item
	 * @return int
	 */
	public long getItemId(int index) {
		return index;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, convertView, parent, resource);
	}
}
