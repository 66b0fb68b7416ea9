/*
 * Fills a popup list with NewsMenu entries, one TextView per row showing getPrograma_name.
 * getResInfo tells the base adapter which row layout to inflate and which view id to keep in its
 * DataViewHolder; renderData reads that view back by the same id.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.widget.TextView;

import com.selvabex.adapter.base.AbstractAdapter;
import com.selvabex.beans.NewsMenu;
import com.selvabex.tieeryuan.R;

import java.util.List;

public class UploadPopupAdapter extends AbstractAdapter<NewsMenu> {


    public UploadPopupAdapter(Context context, List<NewsMenu> newsMenuList) {
        super(context, newsMenuList);
    }

    @Override
    public ResInfo getResInfo() {
        ResInfo resInfo = new ResInfo();
        resInfo.layout = R.layout.item_uploadnews_popup_lv;
        resInfo.initIds = new int[] {
            R.id.news_item_tv
        };
        return resInfo;
    }

    @Override
    public void renderData(int position, DataViewHolder holder, List<NewsMenu> listData) {
        NewsMenu news = listData.get(position);
        holder.getView(TextView.class,R.id.news_item_tv).setText(news.getPrograma_name());
    }
}
