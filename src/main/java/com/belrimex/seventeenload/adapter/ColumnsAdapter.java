/*
 * Feeds an expandable list whose groups are ColumnInfo entries and whose children are each group's
 * SubColumnInfo list, both read by position. checkedGroupPos holds at most one highlighted group.
 * Expanding a group moves the highlight to it, and collapsing that same group clears it.
 * getGroupView picks the selected or normal backgrounds from this value, so only one group is
 * highlighted even when several stay expanded.
 */
package com.belrimex.seventeenload.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belrimex.seventeenload.data.ColumnInfo;
import com.belrimex.seventeenload.data.SubColumnInfo;
import com.belrimex.seventeenload.main.R;

import java.util.ArrayList;

public class ColumnsAdapter extends BaseExpandableListAdapter{
 
    public Context context;
    
    private ArrayList<ColumnInfo> columnInfos;
    private LayoutInflater mChildInflater; //子选项布局
    private LayoutInflater mGroupInflater; //父选项布局
    
    /**
     * -1 means no group is highlighted; it can never equal a real group position, since those
     * start at 0.
     */
    private int checkedGroupPos = -1; 
 
    public ColumnsAdapter(Context c,ArrayList<ColumnInfo> columnInfos)
    {
        context = c;
        mChildInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroupInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.columnInfos = columnInfos;

    }
     
    @Override
    public SubColumnInfo getChild(int groupPosition, int childPosition) {
        return columnInfos.get(groupPosition).getSubColumInfos().get(childPosition);
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, so the first child of every group is 0; since
        // hasStableIds returns false, the list does not rely on them being unique.
        return childPosition;
    }
 
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null){
        	convertView = mChildInflater.inflate(R.layout.listview_subcolumnlist, null);
        }
        TextView titleTextView = (TextView)convertView.findViewById(R.id.title);
        titleTextView.setText(columnInfos.get(groupPosition).getSubColumInfos().get(childPosition).getName());
             
        return convertView;
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
        return columnInfos.get(groupPosition).getSubColumInfos().size();
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return columnInfos.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
        return columnInfos.size();
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {     
        
		if(convertView == null){
			convertView = mGroupInflater.inflate(R.layout.listview_columnlist, null);			
		}
		
		// 分类标签
		TextView columnslist_selector = (TextView) convertView
				.findViewById(R.id.columnslist_selector);
		// Example: expand group 2 and the highlight is at 2; expand group 5 and it moves to 5;
		// collapse group 2 and it stays at 5, because only collapsing the highlighted group clears
		// it.
		if(checkedGroupPos == groupPosition) {
			convertView.setBackgroundResource(R.drawable.eplistview_bg_select);
			columnslist_selector.setBackgroundResource(R.drawable.selector_2);
		}
		else {
			convertView.setBackgroundResource(R.drawable.eplistview_bg_normal);
			columnslist_selector.setBackgroundResource(R.drawable.selector_1);
		}
		// 分类标签
		TextView topic = (TextView) convertView
				.findViewById(R.id.father_topic);
				

		// The group title is set on every bind because group rows are reused across positions.
		topic.setText(columnInfos.get(groupPosition).getName());
		
        return convertView;
    }
 
    @Override
    public boolean hasStableIds() {
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so taps on any sub-column row reach the list's
        // child click handling.
        return true;
    }
 
    @Override
    public void onGroupExpanded(int groupPosition) {
        // Called when a group expands; it overwrites any earlier highlight without checking the
        // old one.
        checkedGroupPos = groupPosition;
    }
    @Override
    public void onGroupCollapsed(int groupPosition) {
    	// Collapsing the highlighted group clears the highlight.
    	if (checkedGroupPos == groupPosition) checkedGroupPos = -1;
    }
}
