/*
 * Shows a full-screen popup with a horizontal strip of five filter thumbnails at the bottom, and
 * reports the MagicFilterType of whichever one is tapped. One shared instance builds the popup
 * lazily on the first showOrHidePop call, then reuses it, so later calls only toggle its
 * visibility. pics, filters and isClicks are parallel lists indexed by adapter position, giving
 * the image, the reported filter and the selection flag. release drops the popup and the instance,
 * so the next call rebuilds everything from a new context.
 */
package live.cnr.cn.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.seu.magicfilter.utils.MagicFilterType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import live.cnr.cn.R;

public class FilterChoicePopupWindowUtil {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private OnFilterChoiceListener mChoiceListener;
    private ArrayList<Integer> pics;
    private ArrayList<MagicFilterType> filters;
    private View holderV;

    /**
     * One flag per thumbnail, starting with only index 0 true; after any tap exactly one flag is
     * true.
     */
    List<Boolean> isClicks=new ArrayList<>();

    public interface OnFilterChoiceListener {
        void onChoice(MagicFilterType filterType);
    }

    /**
     * Created on first getInstance call; release sets it back to null so a later call makes a
     * fresh instance.
     */
    private static FilterChoicePopupWindowUtil instance;

    private FilterChoicePopupWindowUtil() {
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static FilterChoicePopupWindowUtil getInstance() {
        if (instance == null) {
            synchronized (FilterChoicePopupWindowUtil.class) {
                if (instance == null) {
                    instance = new FilterChoicePopupWindowUtil();
                }
            }
        }
        return instance;
    }

    public void hideFilterChoicePopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Used by the touch holder's click handler; it does the same as the public hide method.
     */
    private void hidePop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * The context and listener are replaced on every call, but the popup is built only from the
     * context given when none exists; that context must be an Activity because initPop casts it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showOrHidePop(final Context context, final View v, final OnFilterChoiceListener choiceListener) {
        mContext = context;
        mChoiceListener = choiceListener;
        if (mPopupWindow == null) {
            initPop();
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        }

    }

    private void initPop() {
        View contentView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.view_pop_filter, null);

        int requestedOrientation = ((Activity) mContext).getRequestedOrientation();
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            LinearLayout bottomFilterLl =(LinearLayout)contentView.findViewById(R.id.bottom_filter_ll);
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)bottomFilterLl.getLayoutParams();

            bottomFilterLl.setLayoutParams(layoutParams);
        }

        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.filter_rv);

        // Tapping this area around the strip dismisses the popup.
        holderV = contentView.findViewById(R.id.filter_touch_holder_v);
        holderV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePop();
            }
        });

        // Both dimensions are MATCH_PARENT so the touch holder can cover the whole screen.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        // Must run after mRecyclerView is looked up above, since it sets the manager and adapter
        // on it.
        initRecyclerView();
    }



    private void initRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Runs before the adapter is created because getItemCount and binding read pics and
        // isClicks.
        initData();
        mAdapter = new GalleryAdapter();
        // Adds 10 pixels left, right and bottom of each item, so neighbouring thumbnails end up 20
        // pixels apart.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(10));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData() {
        pics = new ArrayList<Integer>(Arrays.asList(
                R.drawable.filter_original_bg,
                R.drawable.filter_person_bg,
                R.drawable.filter_food_bg,
                R.drawable.filter_scencery_bg,
                R.drawable.filter_indoor_bg
        ));

        filters=new ArrayList<MagicFilterType>(Arrays.asList(
                MagicFilterType.NONE,
                MagicFilterType.NATURE,
                MagicFilterType.COOKINGMAKER,
                MagicFilterType.PARADISECOVE,
                MagicFilterType.SPRINGDAY
        ));

        // For the five images this builds [true, false, false, false, false], marking the first
        // (no filter) as selected.
        for(int i=0;i<pics.size();i++){
            if(i==0){
                isClicks.add(true);
            }else{
                isClicks.add(false);
            }
        }

    }

    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so layout attributes on the item's root in XML are not
            // applied.
            LinearLayout contentView = (LinearLayout)((Activity)mContext).getLayoutInflater().inflate(R.layout.view_item_filter, null);
            ViewHolder viewHolder = new ViewHolder(contentView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.pic.setImageResource(pics.get(position));

            // The selected state is set both ways so a recycled view never keeps a previous item's
            // highlight.
            if(isClicks.get(position)){
                holder.pic.setSelected(true);
            }else{
                holder.pic.setSelected(false);
            }

            // The click handler is attached only if a listener existed at bind time, but it reads
            // the field when clicked, so the latest listener gets the choice.
            if (mChoiceListener != null) {
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // All flags are cleared first so only the tapped one stays set;
                        // notifyDataSetChanged then rebinds every item, removing the old
                        // highlight. Tapping position 2 gives [false, false, true, false, false]
                        // and reports COOKINGMAKER.
                        for(int i=0;i<isClicks.size();i++){
                            isClicks.set(i,false);
                        }
                        isClicks.set(position,true);
                        notifyDataSetChanged();

                        mChoiceListener.onChoice(filters.get(position));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return pics.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            View content;
            ImageView pic;

            public ViewHolder(View contentView) {
                super(contentView);
                content = contentView;
                pic = (ImageView) contentView.findViewById(R.id.filter_sort_im);
            }
        }
    }

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // No top offset is set, so items sit flush with the strip's top edge.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

        }
    }

    /**
     * Drops the reference without dismissing. Call hideFilterChoicePopWindow first if the popup
     * may be showing. The singleton is dropped too, so it keeps no Activity or view, and the next
     * show builds a new popup.
     */
    public void release() {
        if (mPopupWindow != null) {
            mPopupWindow = null;
        }
        instance = null;
    }
}
