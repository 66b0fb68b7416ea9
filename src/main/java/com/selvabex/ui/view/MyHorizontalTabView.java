/*
 * A horizontal tab view that colours the checked tab's text with the app's base colour and every
 * other tab's text black. The tab text views get no extra setup.
 */
package com.selvabex.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvabex.tieeryuan.R;

import java.util.List;

public class MyHorizontalTabView extends HorizontalTabView{
    private int base_color;
    
    public MyHorizontalTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRes(context);
    }
    private void initRes(Context context) {
    	Resources resources = context.getResources();
    	// The colour is read once, at construction, and reused on every check change.
    	base_color = resources.getColor(R.color.base_color);
    }
    
    @Override
    protected void initTextViews(TextView tv, List<String> datas) {
        
    }
    
    @Override
    protected void itemChecked(TextView tv, boolean checked) {
        if(checked) {
            tv.setTextColor(base_color);
        }else {
            tv.setTextColor(Color.BLACK);
        }
    }
}
