/*
 * Lays out adapter-built item views in a single row, each after the previous one plus a spacing
 * and starting from an edge offset, with an optional footer kept as the last child. setData asks
 * the BaseListAdapter for one view per item and adds them as children, or rebinds the existing
 * children when the list is unchanged, then requests layout. onMeasure sizes MATCH_PARENT children
 * so that showCount of them fit the available width, and reports the full row width only under an
 * unbounded width spec. setAdapter must be called before setData, which otherwise does nothing.
 */
package com.selmero.reader.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.util.Device;

import group1.GroupDimens;

import java.util.ArrayList;
import java.util.List;

public class NumberHorizontalLayout<DATA> extends ViewGroup{
    /**
     * How many items fit in the available width; a fractional value such as 4.5 leaves half of the
     * fifth item in view.
     */
    private float showCount=4.5f;
    //间距
    private int margin=getResources().getDimensionPixelSize(GroupDimens.itemSpacing);
    //偏移量
    private int paddingStart=getResources().getDimensionPixelSize(GroupDimens.edgeSpacing);
    /**
     * Copy of the last list passed to setData, compared by equals to choose between rebinding and
     * rebuilding.
     */
    private List data;
    private BaseListAdapter adapter;
    private View footView;
    /**
     * Space added after the last item, before the footer if there is one, in the measured width.
     */
    private int footMargin=getResources().getDimensionPixelSize(GroupDimens.edgeSpacing);

    public NumberHorizontalLayout(Context context,AttributeSet attr) {
        super(context,attr);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount =getChildCount();
        if(childCount==0)return;

        // Children sit side by side from the edge offset, top-aligned at 0 with their measured
        // sizes; GONE children take no space and add no spacing.
        int startX=paddingStart;
        for(int index=0;index<childCount;index++){
            View view=getChildAt(index);
            if(view.getVisibility()==View.GONE){
                continue;
            }
            int bottom=view.getMeasuredHeight();
            int right=startX+view.getMeasuredWidth();
            view.layout(startX,0,right,bottom);
            startX=right+margin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count =getChildCount();
        // With no children, or only the footer, the default ViewGroup measure is used and no child
        // is measured here.
        if(count==0||(count==1&&footView!=null)){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthSize =MeasureSpec.getSize(widthMeasureSpec);
        int widthMode =MeasureSpec.getMode(widthMeasureSpec);
        int heightSize =MeasureSpec.getSize(heightMeasureSpec);
        if(widthMode==MeasureSpec.UNSPECIFIED){
            //没有测试有最大值
            if(widthSize==0){
                //宽度为0
                widthSize= Device.DisplayRealWidth();
            }
        }else {
            // Any bounded width spec also falls back to the default measure, so children are
            // measured here only under an UNSPECIFIED width.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        Log.e("测数量撒撒大撒反对","widthSize="+widthSize+",widthMode="+widthMode+",count="+count+",heightSize:"+heightSize);
        int totalWidth=margin*(int)showCount;
        //初步算法，偏移量+所有间距
        totalWidth+=paddingStart;
        // Example: width 1080, margin 20, offset 30, showCount 4.5 gives 20*4+30=110 and
        // (1080-110)/4.5=215 for each MATCH_PARENT child.
        int childWidth=(int)((widthSize-totalWidth)/showCount);
        //总宽度从偏移量开始累计
        totalWidth=paddingStart;
        // The footer is the last child, so it is left out of the loop and measured afterwards at
        // the row's height.
        if(footView!=null){
            //最后view单独计算
            count--;
        }
        for(int index=0;index<count;index++){
            View view=getChildAt(index);
            if(view.getVisibility()==View.GONE){
                continue;
            }
            LayoutParams p= view.getLayoutParams();
            int modeH;
            // A negative height means MATCH_PARENT or WRAP_CONTENT; such a child gets the incoming
            // height only as an unbounded hint.
            if(p.height<0){
                modeH=MeasureSpec.makeMeasureSpec(heightSize,MeasureSpec.UNSPECIFIED);
            }else {
                modeH=MeasureSpec.makeMeasureSpec(p.height,MeasureSpec.EXACTLY);
            }
            int currW;
            if(p.width==LayoutParams.MATCH_PARENT){
                int modeW= MeasureSpec.makeMeasureSpec(childWidth,MeasureSpec.EXACTLY);
                view.measure(modeW,modeH);
                currW=childWidth;
            }else {
                int modeW;
                if(p.width>0){
                    modeW=MeasureSpec.makeMeasureSpec(p.width,MeasureSpec.EXACTLY);
                }else {
                    // WRAP_CONTENT or a zero width reuses the parent spec, which is UNSPECIFIED
                    // here, so the child picks its own width.
                    modeW=widthMeasureSpec;
                }
                view.measure(modeW,modeH);
                currW=view.getMeasuredWidth();
            }
            int currH=view.getMeasuredHeight();
            Log.e("测数量撒撒大撒反对","index="+index+",childW="+childWidth+",childH="+ view.getMeasuredHeight());
            totalWidth+=margin;
            totalWidth+=currW;
            // The row grows to the tallest child and never drops below the incoming height size.
            heightSize=Math.max(heightSize,currH);
        }
        int footWidth=footMargin;//测量列表尾部
        if(footView!=null){
            int modeH=MeasureSpec.makeMeasureSpec(heightSize,MeasureSpec.EXACTLY);
            footView.measure(widthMeasureSpec,modeH);
            footWidth+=footView.getMeasuredWidth();
        }else {
            // Without a footer the spacing added after the last item is removed; footMargin still
            // closes the row.
            totalWidth-=margin;//去掉多余
        }
        totalWidth+=footWidth;
        Log.e("测数量撒撒大撒反对","zong=,totalWidth="+totalWidth+",heightSize="+heightSize);
        setMeasuredDimension(totalWidth,heightSize);
    }

    public void setAdapter(BaseListAdapter<DATA,?> adapter) {
        this.adapter = adapter;
    }

    public void setData(List<DATA> data){
        // No adapter, or a null or empty list, leaves the current children untouched.
        if(adapter==null||data==null||data.size()==0){
            return;
        }
        int count=adapter.getCount();
        if(data.equals(this.data)){
            // Same contents: each existing child is passed as convertView and the returned view is
            // not added, so the adapter must update that view in place.
            for(int index=0;index<count;index++){
                adapter.getView(index,getChildAt(index),this);
            }
        }else {
            // A copy is kept, so items appended to the caller's list later make it unequal and
            // the children are rebuilt.
            this.data=new ArrayList<>(data);
            adapter.setData(data);
            count=adapter.getCount();
            // Children are rebuilt from scratch and the footer is appended after them.
            removeAllViews();
            for(int index=0;index<count;index++){
                View view= adapter.getView(index,null,this);
                addView(view);
            }
            if(footView!=null){
                addView(footView);
            }
        }
        requestLayout();
    }

    /**
     * The foot view is attached by setData when it rebuilds the children, or at once when the data
     * is already shown, so it is always the last child.
     */
    public void setFootView(View footView) {
        // Removing the previous footer keeps at most one footer among the children.
        if (this.footView != null) {
            removeView(this.footView);
        }
        this.footView = footView;
        if (footView != null && data != null) {
            addView(footView);
        }
    }

    /**
     * Used by both measure and layout; no relayout is requested, so it applies on the next pass.
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * Read only in onMeasure, so the new value takes effect on the next measure pass.
     */
    public void setShowCount(float showCount) {
        this.showCount = showCount;
    }
}
