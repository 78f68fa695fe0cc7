/*
 * Adapts a list of scene maps to an adapter view that shows at most one entry: the constructor
 * keeps only the map at index page, getCount reports whether it exists, and getView inflates the
 * sceneitem layout and sets its picture from that map. Every position returns the same map.
 */
package cn.solrelin.entertainment.killer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.solrelin.entertainment.killer.R;

import java.util.HashMap;
import java.util.List;

/**
 * 场景列表适配器：每页只显示一个场景，即列表中序号为page的那一项
 */
public class SceneAdapter extends BaseAdapter {

	/** 上下文 */
	private Context mContext;

	/** 本页的场景 */
	private HashMap<String, Object> mItem;

	public SceneAdapter(Context context, List<HashMap<String, Object>> list, int page) {
		this.mContext = context;
		// A page past the end of the list stays empty.
		if (page < list.size()) {
			mItem = list.get(page);
		}
	}

	@Override
	public int getCount() {
		// Zero when page was out of range, e.g. page 3 on a 3-item list.
		return mItem == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return mItem;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; a recycled convertView is reused and only its picture is
			// set again.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sceneitem, null);
		}
		// "ivMenuItem" holds the scene picture's drawable id.
		ImageView ivScene = (ImageView) convertView.findViewById(R.id.ivSceneItem);
		// The value is applied as the view's background, not its image source.
		ivScene.setBackgroundResource((Integer) mItem.get("ivMenuItem"));
		return convertView;
	}
}
