/*
 * Shows a list of installed apps given by package name, each row with the app's icon and label
 * plus either a lock marker or a check marker depending on selection mode. Selection lives in a
 * set of package names that onAppClicked toggles and getView reads to mark rows. setSelect
 * switches modes and redraws every row.
 */
package com.daltezo.hurtlocker.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.R;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppListAdapter  extends ArrayAdapter<String>{
	
	/**
	 * Insertion-ordered set of selected package names; duplicates are ignored, and
	 * getSelectedItems hands out this same live set.
	 */
	private Set<String> selectedItems ;
	
	private boolean isSelectable;
	
	public AppListAdapter(Context context, List<String> objects){
		super(context, R.layout.layout_app_item, objects);
		selectedItems = new LinkedHashSet<String>();
		isSelectable = false;
	}
	
	public AppListAdapter(Context context, List<String> objects, boolean isSelectable){
		super(context, R.layout.layout_app_item, objects);
		selectedItems = new LinkedHashSet<String>();
		this.isSelectable = isSelectable;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_app_item, parent, false);
			holder = new ViewHolder();
			holder.appIcon = (ImageView)convertView.findViewById(R.id.app_icon);
			holder.appTitle = (TextView)convertView.findViewById(R.id.app_title);
			holder.icCheck = convertView.findViewById(R.id.checkbox);
			holder.icLock = convertView.findViewById(R.id.img_lock);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		try{
			String app = getItem(position);
			// Each item must be an installed package name; if the lookup throws, the catch below
			// shows the raw name with no icon.
			ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(app , 0);
			
			holder.appIcon.setImageDrawable(info.loadIcon(getContext().getPackageManager()));
			String title = info.loadLabel(getContext().getPackageManager()).toString();
			holder.appTitle.setText(title);
			
			
			//check box
			if(isSelectable){
				holder.icCheck.setVisibility(View.VISIBLE);
			}else{
				holder.icCheck.setVisibility(View.GONE);
			}
			
			// Selectable mode shows the check marker, selected when the package is in the set;
			// otherwise only the lock marker shows.
			if (isSelectable) {
				holder.icLock.setVisibility(View.GONE);
				holder.icCheck.setVisibility(View.VISIBLE);
				if (selectedItems.contains(app)) {
					holder.icCheck.setSelected(true);
				} else {
					holder.icCheck.setSelected(false);
				}
			} else {
				holder.icLock.setVisibility(View.VISIBLE);
				holder.icCheck.setVisibility(View.GONE);
			}
		}catch(Exception e){
			holder.appIcon.setImageDrawable(null);
			holder.appTitle.setText(getItem(position));
		}
		return convertView;
	}
	
	public void setSelect(boolean selectable){
		isSelectable = selectable;
		notifyDataSetChanged();
	}
	
	public void removeAllSelet(){
		selectedItems.clear();
		notifyDataSetChanged();
	} 
	
	/**
	 * Toggles one package: a failed add means it was already selected, so it is removed. Returns
	 * true when the package ends up selected.
	 */
	public boolean onAppClicked(String item){
		boolean add = selectedItems.add(item);
		if (!add) {
			selectedItems.remove(item);
			notifyDataSetChanged();
		} else {
			notifyDataSetChanged();
		}
		return add;
	}
	
	/**
	 * Drops a package from the selection without redrawing rows.
	 */
	public void onRemoveSelect(String item){
		if(selectedItems.contains(item)){
			selectedItems.remove(item);
		}
	}
	
	public Set<String> getSelectedItems(){
		return selectedItems;
	}
	
	private class ViewHolder{
		ImageView appIcon;
		TextView appTitle;
		View icCheck,icLock;
	}
}
