/*
 * Backs a slide-enabled list of photos picked for upload. Each row shows the picture, its
 * description or a gray prompt, and two controls that report clicks to an OnAdapterListenner with
 * the row position and the whole list. Calling open switches a shared State and refreshes the
 * list. getView then runs a 150 ms ExpandAnimation on each bound row whose above_view margin does
 * not yet match that state. When an opening animation ends, isCanScroll turns on and rows offer
 * the base class's slide mode; a closing one turns it off, so swiping stays disabled until rows
 * have been opened.
 */
package com.selvabex.adapter.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.roamer.slidelistview.SlideBaseAdapter;
import com.roamer.slidelistview.SlideListView;
import com.selvabex.beans.Photo;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.tieeryuan.R;

import java.util.List;

public class UploadNewsAdapter extends SlideBaseAdapter {

    /**
     * Held by reference, so changes the caller makes to this list show up after the next
     * notifyDataSetChanged.
     */
    private List<Photo> photoList;

    private OnAdapterListenner listenner = null;

    private ImageLoadHepler hepler;

    /**
     * Starts false, so no row can be swiped until an opening ExpandAnimation has finished; only
     * the animations' end callback writes it.
     */
    private boolean isCanScroll;

    /**
     * Left margin, in pixels, that above_view is given in the OPEN state.
     */
    private int offset;

    /**
     * 是否开启SlidelistView
     */
    public enum State {
        OPEN, CLOSE
    }

    private State state = State.CLOSE;

    public UploadNewsAdapter(Context context, List<Photo> photoList) {
        super(context);
        this.photoList = photoList;
        hepler = new ImageLoadHepler(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The integer part is worked left to right: 45 * 2 = 90, then 90 / 3 = 30, so the margin
        // is 30 dp; at density 2.0 that is 60 px.
        offset = (int) (45 * 2/3 * density);
    }

    @Override
    public SlideListView.SlideMode getSlideModeInPosition(int position) {
        // Returning NONE keeps SlideListView from sliding the row at all; otherwise the base
        // adapter decides.
        if (!isCanScroll) {
            return SlideListView.SlideMode.NONE;
        } else {
            return super.getSlideModeInPosition(position);
        }
    }

    /**
     * Only sets the target state; the margins change when getView rebinds the visible rows, which
     * notifyDataSetChanged triggers.
     */
    public void open(boolean isOpen) {
        if (isOpen) {
            state = State.OPEN;
        } else {
            state = State.CLOSE;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the photo, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows come from the base class's createConvertView; the looked-up views are kept in a
        // ViewHolder tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = createConvertView(position);
            holder = new ViewHolder();
            holder.reduce_iv = (ImageView) convertView.findViewById(R.id.reduce_iv);
            holder.upload_pic = (ImageView) convertView.findViewById(R.id.upload_pic);
            holder.pic_desp = (TextView) convertView.findViewById(R.id.pic_desp);
            holder.delete_pic = (TextView) convertView.findViewById(R.id.delete_pic);
            holder.above_view = (LinearLayout) convertView.findViewById(R.id.above_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Photo photo = photoList.get(position);
        hepler.display(photo.getPath(), holder.upload_pic);
        // TextUtils.isEmpty covers both null and an empty string, and either one shows the gray
        // prompt asking the user to tap and enter a description.
        if (TextUtils.isEmpty(photo.getDescription())) {
            holder.pic_desp.setText("点击这里输入图片描述");
            holder.pic_desp.setTextColor(Color.GRAY);
        } else {
            holder.pic_desp.setText(photo.getDescription());
            holder.pic_desp.setTextColor(Color.BLACK);
        }
        // Compares the row's current margin with the wanted state. In CLOSE, a margin equal to
        // offset animates back to 0; in OPEN, a margin of 0 animates out to offset. A margin
        // between the two matches neither check and is left as it is.
        if (state == State.CLOSE && !isClose(holder.above_view)) {
            ExpandAnimation animation = new ExpandAnimation(holder.above_view,false);
            animation.start();
        } else if (state == State.OPEN && !isOpen(holder.above_view)) {
            ExpandAnimation animation = new ExpandAnimation(holder.above_view,true);
            animation.start();
        }
        // Built on each bind so that a recycled row reports the position it now shows; both
        // controls share it, and the receiver tells them apart by the View passed in.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenner != null) {
                    listenner.onAdapterClick(v,position,photoList);
                }
            }
        };
        holder.reduce_iv.setOnClickListener(onClickListener);
        holder.delete_pic.setOnClickListener(onClickListener);
        return convertView;
    }

    @Override
    public int getFrontViewId(int position) {
        return R.layout.item_upload_news_above;
    }

    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.item_upload_news_behind;
    }

    /**
     * True whenever above_view has any nonzero left margin; the cast requires its layout params to
     * be LinearLayout.LayoutParams.
     */
    private boolean isOpen(View view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        return params.leftMargin != 0;
    }

    /**
     * True whenever the margin differs from offset.
     */
    private boolean isClose(View view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        return params.leftMargin != offset;
    }

    /**
     * Animates above_view's left margin between 0 and offset over 150 ms, calling requestLayout on
     * every frame so the row reflows; its end callback locks or unlocks swiping.
     */
    private class ExpandAnimation extends ValueAnimator {

        private View view;
        private boolean open;

        public ExpandAnimation(View view, boolean open) {
            this.view = view;
            this.open = open;
            init();
        }

        private void init() {
            setDuration(150);
            if (open) {
                setIntValues(0,offset);
            } else {
                setIntValues(offset,0);
            }
            addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.leftMargin = value;
                    view.requestLayout();
                }
            });
            addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flag is shared by the whole adapter, so the last animation to finish,
                    // from whichever row, decides whether every row can slide.
                    if (open) {
                        isCanScroll = true;
                    } else {
                        isCanScroll = false;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });

        }
    }

    private class ViewHolder {
        public ImageView reduce_iv;
        public ImageView upload_pic;
        public TextView pic_desp;
        public TextView delete_pic;
        public LinearLayout above_view;
    }

    private DisplayImageOptions options;

    public void setOnAdapterListenner(OnAdapterListenner listenner) {
        this.listenner = listenner;
    }

    public interface OnAdapterListenner {
        public void onAdapterClick(View view, int position, List<Photo> photoList);
    }

    /**
     * Swaps in the new list reference before refreshing, so getCount and getView read from it from
     * then on.
     */
    public void notifyDataSetChanged(List<Photo> newPhotoList) {
        this.photoList = newPhotoList;
        notifyDataSetChanged();
    }
}
