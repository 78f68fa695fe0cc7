/*
 * Builds the rows for one page of a level menu. The constructor copies at most twelve entries of
 * the full list, starting at page times twelve. getView inflates a row or reuses one, and fills
 * its text and icon from that entry's map. An entry whose text equals the application's current
 * level for this adapter's scene gets a selected-star icon, picked from its stored drawable id.
 * Every other entry shows its stored drawable unchanged.
 */
package cn.solrelin.entertainment.killer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.entertainment.killer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 菜单列表适配器
 */
public class MenuAdapter extends BaseAdapter {
    /**
     * 每页的数目
     */
    public static final int APP_PAGE_SIZE = 12;

    /**
     * ViewItem
     */
    static class AppItem {
        ImageView mAppIcon;
        TextView mAppName;
    }

    /** 上下文 */
    private Context mContext;

    /** 显示数据的集合 */
    private List<HashMap<String, Object>> mList;

    /**
     * Scene key handed to the application's getCurrentLevel to find which entry to mark as
     * selected.
     */
    private int scene;
    
    private AnShaXingDongApp app;

    /**
     * 构造函数
     * @param context
     * @param list
     * @param page
     */
    public MenuAdapter(Context context, List<HashMap<String, Object>> list, int page, int scene) {
        this.mContext = context;
        this.scene = scene;
        app = (AnShaXingDongApp) mContext.getApplicationContext();
        this.mList = new ArrayList<HashMap<String, Object>>();

        // Page slice: for example, page 1 copies indexes 12 to 23. A last page with fewer items
        // stops at list.size(), and a page beyond the end leaves the adapter empty.
        int iEnd = page * APP_PAGE_SIZE + APP_PAGE_SIZE;
        int i = page * APP_PAGE_SIZE;
        for (; i < list.size() && i < iEnd; i++) {
            mList.add(list.get(i));
        }
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mList.get(position);
    }

    /**
     * Ids are positions within this page, not indexes into the full list given to the constructor.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem appItem = null;
        HashMap<String, Object> appInfo = mList.get(position);

        // A row is inflated only when there is no view to reuse. Its two child views are cached in
        // an AppItem tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menuitem, null);

            appItem = new AppItem();
            appItem.mAppIcon = (ImageView) convertView.findViewById(R.id.ivMenuItem);
            appItem.mAppName = (TextView) convertView.findViewById(R.id.tvMenuItem);
            convertView.setTag(appItem);
        } else {
            appItem = (AppItem) convertView.getTag();
        }

        // String.valueOf turns a missing text entry into the string "null" instead of throwing.
        String text = String.valueOf(appInfo.get("tvMenuItem"));
        appItem.mAppName.setText(text);

        if (text.equals(app.getCurrentLevel(scene))) {
            // The ivMenuItem value must print as an integer resource id, or parseInt throws. Ids
            // equal to the four menu selectors map to their select_star drawables, and any other
            // id shows menu4.
            switch (Integer.parseInt(appInfo.get("ivMenuItem").toString())) {
                case R.drawable.menu0_selector:
                    appItem.mAppIcon.setBackgroundResource(R.drawable.select_star0);
                    break;
                case R.drawable.menu1_selector:
                    appItem.mAppIcon.setBackgroundResource(R.drawable.select_star1);
                    break;
                case R.drawable.menu2_selector:
                    appItem.mAppIcon.setBackgroundResource(R.drawable.select_star2);
                    break;
                case R.drawable.menu3_selector:
                    appItem.mAppIcon.setBackgroundResource(R.drawable.select_star3);
                    break;
                default:
                    appItem.mAppIcon.setBackgroundResource(R.drawable.menu4);
                    break;
            }
        } else {
            // Entries that are not the current level show the stored drawable id directly.
            appItem.mAppIcon.setBackgroundResource(Integer.parseInt(appInfo.get("ivMenuItem").toString()));
        }

        return convertView;
    }
}
