/*
 * Supplies ViewPager pages, one per drawable id in flag, each inflated from viewpager_item and
 * added to the container, then removed again in destroyItem. The third page carries a button that
 * marks the first run in MyApplication's preferences. It then opens HomeScreenDemo the first time
 * or AllSetting_Activity later, and finishes the host activity.
 */
package com.norroTo.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.security.mobile.AllSetting_Activity;
import com.security.mobile.HomeScreenDemo;
import com.security.mobile.MyApplication;
import com.security.mobile.R;

public class ViewPagerAdapter extends PagerAdapter {
    // Declare Variables
    Context context;
    int[] flag;
    LayoutInflater inflater;
    private MyApplication myapplication;
    private SharedPreferences.Editor prefsEditor;

    /**
     * context must be an Activity whose application is a MyApplication, because of the casts here
     * and in the click handler.
     */
    public ViewPagerAdapter(Context context, int[] flag) {
        this.context = context;
        this.flag = flag;
        myapplication = ((MyApplication) context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return flag.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself, so an identity comparison matches a
        // page to its key.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.viewpager_item, container,
                false);
        ImageView imgflag = (ImageView) itemView.findViewById(R.id.flag);
        imgflag.setBackgroundResource(flag[position]);
        ((ViewPager) container).addView(itemView);
        // Fixed at position 2, so the button shows on the third page whatever flag's length; with
        // fewer than three ids it never appears.
        if(position==2) {
            itemView.findViewById(R.id.btn_gotit).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.btn_gotit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // IS_FIRST_TIME defaults to false: the first tap stores true and goes to
                    // HomeScreenDemo, and later taps go to AllSetting_Activity.
                    if (!(myapplication.getPreference().getBoolean(MyApplication.IS_FIRST_TIME, false))) {
                        prefsEditor = myapplication.getPreference().edit();
                        prefsEditor.putBoolean(MyApplication.IS_FIRST_TIME, true);
                        prefsEditor.commit();
                        intent = new Intent(context, HomeScreenDemo.class);
                    } else {
                        intent = new Intent(context, AllSetting_Activity.class);
                    }
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            });
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove viewpager_item.xml from ViewPager
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
