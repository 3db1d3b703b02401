/*
 * Backs the installed-apps list: each row shows one AppRecord from items. getView2 builds a header
 * per group, and getItemId2 gives the group id for a position. The grouping follows
 * manage.memoryType: the first letter of the name, a date status measured against the current
 * week's bounds, or one single group for size. items stays null until setItems is called, and the
 * count is 0 until then. Missing icon and size values are looked up on first bind and cached on
 * the record.
 */
package com.pridelin.market.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pridelin.market.R;
import com.pridelin.market.model.AppRecord;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.control.ViewListAdapter;
import com.pridelin.market.download.DownloadTask;

import java.util.ArrayList;

public class InstalledAppsAdapter extends BaseAdapter
        implements SectionIndexer, ViewListAdapter {

    final AppManage manage;

    /**
     * List of AppRecord; setItems stores the reference it is given, so later changes to that list
     * show on the next refresh.
     */
    ArrayList items;

    public InstalledAppsAdapter(AppManage appManage) {
        this.manage = appManage;
        items = null;
    }

    /**
     * Header text has to stay in step with the grouping that getItemId2 returns for the same
     * position.
     */
    @Override
    public View getView2(int listIndex, View cacheView,
                         ViewGroup root) {
        // A recycled header keeps its HeaderViewHolder in the tag. A new one is inflated with root
        // as its parent but not attached to it.
        View view = cacheView;
        HeaderViewHolder viewHolder = null;

        if (cacheView == null) {
            viewHolder = new HeaderViewHolder(manage);
            LayoutInflater inflater = LayoutInflater.from(manage.context);
            view = inflater.inflate(R.layout.app_installed_info_header, root, false);
            viewHolder.catalogText = (TextView) view.findViewById(R.id.item_catalog);
            viewHolder.catalogLayout = (RelativeLayout) view.findViewById(R.id.catalog_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) cacheView.getTag();
        }
        if (viewHolder != null) {
            // The record is read before the mode check, so an out-of-range position throws
            // whatever the mode is.
            AppRecord installedInfo = getInstalledInfo(listIndex);
            DebugLog.error("tag", "tree this is appMange installedInfo is null:" + (installedInfo == null));
            // The header is the first character of getFirstLetter(name). As a side effect, this
            // branch also writes manage.lastPackage.
            if (manage.memoryType == 0) { // 按名称排序
                viewHolder.catalogText.setText("");
                new AppRecord();
                // A record with no name gets its version fields from the installed package; the
                // name itself is not filled, so getFirstLetter below still receives the empty
                // name.
                if (TextUtils.isEmpty(installedInfo.name)) {
                    AppRecord localInfo = AppHelper.getLocalAppInfo(manage.context, installedInfo.packageName);
                    installedInfo.versionName = localInfo.versionName;
                    installedInfo.versionCode = localInfo.versionCode;
                }
                // For example, a name whose getFirstLetter result starts with "W" shows "W" and
                // also leaves "W" in manage.lastPackage.
                manage.lastPackage = AppHelper.getFirstLetter(installedInfo.name).substring(0, 1);
                viewHolder.catalogText.setText(manage.lastPackage);
            } else if (manage.memoryType == 1) { // 按更新时间排序
                viewHolder.catalogText.setText("");
                String mondayData = AppHelper.getMondayDate();
                String sundayData = AppHelper.getSundayDate();
                // The date status is also stored in manage.sortMode; any status other than 0, 1 or
                // 2 keeps the label set just below.
                manage.sortMode = AppHelper.getDateStatus(installedInfo.date, mondayData, sundayData);
                viewHolder.catalogText.setText("早些时候");
                if (manage.sortMode == 0) {
                    viewHolder.catalogText.setText("早些时候");
                } else if (manage.sortMode == 1) {
                    viewHolder.catalogText.setText("今天");
                } else if (manage.sortMode == 2) {
                    viewHolder.catalogText.setText("一周内");
                }
            } else if (manage.memoryType == 2) { //按大小排序
                viewHolder.catalogText.setText("");
                // Size mode gives every header the same fixed text, which matches getItemId2
                // returning 0 for that mode.
                viewHolder.catalogText.setText("从大到小");
            }
        }

        DebugLog.error("tag", "tree this is appMange headView is null:" + (
                view == null) +
                " +++ viewHolder is null:" + (viewHolder == null));

        return view;
    }


    /**
     * Throws if items is null or the position is out of range; the cast expects each element to be
     * an AppRecord.
     */
    public AppRecord getInstalledInfo(int position) {
        return (AppRecord) items.get(position);
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public long getItemId2(int position) {
        // Group ids: in name mode, the char code of the first letter, so 'A' gives 65; in date
        // mode, the getDateStatus number; in size mode and any other mode, 0.
        if (manage.memoryType == 0) { //showing the application name as indicator
            if (getInstalledInfo(position).name == null) {
                DebugLog.error("tag", "getItemId2  ==null");
            }
            return AppHelper.getFirstLetter(getInstalledInfo(position).name).substring(0, 1).charAt(0);
        } else if (manage.memoryType == 1) { // by date
            String mondayData = AppHelper.getMondayDate();
            String sundayData = AppHelper.getSundayDate();
            return AppHelper.getDateStatus(getInstalledInfo(position).date, mondayData, sundayData);
        } else if (manage.memoryType == 2) { // by size
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getInstalledInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans in order for the first record whose uppercased first letter equals section taken
        // as a char; for example, section 66 matches 'B'. Returns -1 when none matches. items must
        // be non-null here.
        for (int i = 0; i < items.size(); i++) {
            String l = ((AppRecord) items.get(i)).name;

            TextUtils.isEmpty(l);
            char firstChar = AppHelper.getFirstLetter(l).substring(0, 1).toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0, and getSections returns null.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AppItemViewHolder holder = null;

        // Rows are inflated once and then reused; the holder kept in the tag saves the lookups
        // when a row is rebound.
        if (convertView == null) {
            holder = new AppItemViewHolder(manage);
            LayoutInflater inflater = LayoutInflater.from(manage.context);
            view = inflater.inflate(R.layout.app_installed_info_item, parent, false);
            holder.icon = (ImageView) view.findViewById(R.id.app_icon);
            holder.name = (TextView) view.findViewById(R.id.app_name);
            holder.size = (TextView) view.findViewById(R.id.app_size);
            holder.time = (TextView) view.findViewById(R.id.app_time);
            holder.itemButton = (RelativeLayout) view.findViewById(R.id.item_button);
            holder.uninstallButton = (RelativeLayout) view.findViewById(R.id.uninstall_button);
            view.setTag(holder);
        } else {
            holder = (AppItemViewHolder) convertView.getTag();
        }

        if (holder != null) {
            AppRecord installedInfo = getInstalledInfo(position);

            String name = installedInfo.name;
            holder.name.setText(name);

            // The icon is cached on the record, so later binds reuse it. A null result falls back
            // to ic_default on every bind.
            if (installedInfo.icon == null) {
                installedInfo.icon = AppHelper.getAppIcon(manage.context, installedInfo.packageName);
            }
            if (installedInfo.icon != null) {
                holder.icon.setImageDrawable(installedInfo.icon);
            } else {
                holder.icon.setImageDrawable(manage.context.getResources().getDrawable(R.drawable.ic_default));
            }

            // A sizeValue of 0 means the size has not been loaded yet, so a record whose size
            // really is 0 is looked up again on each bind.
            if (installedInfo.sizeValue == 0) {
                DownloadTask task = manage.dataStore.getDownloadByPackage(installedInfo.packageName);
                // A stored download with a nonzero totalSize supplies the size first; totalSize is
                // narrowed to int.
                if (task != null && task.totalSize != 0){
                    installedInfo.sizeValue = (int) task.totalSize;
                    installedInfo.sizeText = task.sizeText;
                }else {
                    // Otherwise the installed-app cache is refreshed, and getSizeInfo gives the
                    // text in [0] and a number string in [1]; a non-numeric [1] makes
                    // Integer.valueOf throw.
                    manage.installedApps.refresh();
                    String[] info = manage.installedApps.getSizeInfo(installedInfo.packageName);
                    installedInfo.sizeText = info[0];
                    installedInfo.sizeValue = Integer.valueOf(info[1]);
                }
            }
            holder.size.setText(installedInfo.sizeText);
            holder.time.setText(installedInfo.date);

            // A new listener is set on each bind and replaces the old one, so a recycled view
            // always carries this row's position and record.
            holder.uninstallButton.setOnClickListener(new UninstallClickListener(this, position, installedInfo));
        }

        return view;
    }
}
