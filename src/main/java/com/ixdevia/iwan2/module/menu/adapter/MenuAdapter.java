/*
 * Backs the menu ListView with a list of MenuEntity and also serves as its item click listener.
 * getView recycles rows through a ViewHolder kept in the row tag and shows the icon, the title and
 * a "new" badge. A click clears that entry's badge, hides it on the clicked row and runs the
 * entry's own callback.
 */
package com.ixdevia.iwan2.module.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.module.menu.entity.MenuEntity;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private LayoutInflater inflater;
	private List<MenuEntity> contents;

	public MenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		
		contents = new ArrayList<MenuEntity>();
		
	}
	
	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		//列表为空时返回 null
		return contents.size() > 0 ? contents.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuEntity tmp = contents.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView_icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.textView_title = (TextView) convertView.findViewById(R.id.text1);
			holder.textView_hasNew = (TextView) convertView.findViewById(R.id.textView_hasNew);
			convertView.setTag(holder);
		}
		// The holder is read back from the tag on both fresh and recycled rows, so every field is
		// rebound below.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.imageView_icon.setImageResource(tmp.getIcon());
		holder.textView_title.setText(tmp.getTitle());
		// INVISIBLE rather than GONE keeps the row width the same whether or not the badge shows.
		holder.textView_hasNew.setVisibility(tmp.isHasNew()?View.VISIBLE:View.INVISIBLE);
		

		return convertView;
	}
	
	static class ViewHolder {
		ImageView imageView_icon;
		TextView textView_title;
		TextView textView_hasNew;
	}
	
	public List<MenuEntity> getContents() {
		return contents;
	}

	public void setContents(List<MenuEntity> contents) {
		// The list is held by reference and setContents does not call notifyDataSetChanged.
		// Callers that change entries, like MenuFragment's receiver, must notify afterwards.
		this.contents = contents;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		MenuEntity entity = contents.get(position);
		entity.setHasNew(false);
		// The clicked row is updated directly, so the badge disappears at once without
		// notifyDataSetChanged.
		view.findViewById(R.id.textView_hasNew).setVisibility(View.INVISIBLE);
		entity.getOnClickListener().onClick();
	}
}
