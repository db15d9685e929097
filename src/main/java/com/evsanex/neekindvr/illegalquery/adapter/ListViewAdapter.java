/*
 * Shows car brands in a sticky-header list grouped under letter headers, where one brand row at a
 * time can open to show its car series. change(position) marks the brand to open and redraws the
 * list. getView then builds a fresh expandable list of that brand's series inside that row and
 * clears the inner list from every other row. Tapping a series group posts its position on the
 * default EventBus tagged EVENT_SERIES, so the screen holding the list learns the choice without a
 * direct reference to this adapter.
 */
package com.evsanex.neekindvr.illegalquery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.Constant;
import com.evsanex.neekindvr.illegalquery.eventbus.MessageEvent;
import com.evsanex.neekindvr.illegalquery.model.CarBrandBean;
import com.evsanex.neekindvr.illegalquery.ui.CustomExpandableListView;
import com.evsanex.neekindvr.illegalquery.utils.StringToInt;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ListViewAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private List<CarBrandBean> mCarBrandBeen;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Position of the opened brand; -1 opens none.
     */
    private int selectPosition = -1;
    private boolean isExpand;
    private int serisePosition;

    public ListViewAdapter(Context context, List<CarBrandBean> carBrandBeen) {
        mContext = context;
        mCarBrandBeen = carBrandBeen;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = mInflater.inflate(R.layout.item_header, parent, false);
            holder.tvHeader = (TextView) convertView.findViewById(R.id.item_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        holder.tvHeader.setText(mCarBrandBeen.get(position).getHeader());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A new sticky header is shown where this id differs from the previous row's, so adjacent
        // brands with the same letter form one group.
        String letter = mCarBrandBeen.get(position).getLetter();
        int id = StringToInt.getHeaderId(letter);
        return id;
    }

    @Override
    public int getCount() {
        return mCarBrandBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarBrandBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FirstHolder holder;
        if (convertView == null) {
            holder = new FirstHolder();
            convertView = mInflater.inflate(R.layout.item_brand, parent, false);
            holder.tvCarBrand = (TextView) convertView.findViewById(R.id.carBrand);
            holder.ivJianTou = (ImageView) convertView.findViewById(R.id.foldUp);
            holder.llAddView = (LinearLayout) convertView.findViewById(R.id.ll_addView);
            holder.ivCarIcon = (ImageView) convertView.findViewById(R.id.carIcon);
            convertView.setTag(holder);
        } else {
            holder = (FirstHolder) convertView.getTag();
        }
        holder.tvCarBrand.setText(mCarBrandBeen.get(position).getName());

        //通过getIdentifier方式获取图片资源
        String imageId = mCarBrandBeen.get(position).getIcon();
        // The icon name is turned into a drawable id: for "brand_a.png" the part before the last
        // ".png" is looked up as "brand_a". An empty icon leaves resId at 0, and getIdentifier
        // also gives 0 when no drawable matches.
        int resId=0;
        if(imageId.length()!=0) {
            String imageName = imageId.substring(0, imageId.lastIndexOf(".png"));
             resId = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
        }
        holder.ivCarIcon.setImageResource(resId);

        // Only the opened row gets an inner list, and it is rebuilt on each bind; the old children
        // are removed first so a recycled row never stacks two lists.
        if (selectPosition == position) {
            //展开ExpandableListView
            SeriseAdapter adapter = new SeriseAdapter(mContext, mCarBrandBeen.get(position).getCarSeries());
            final CustomExpandableListView expandableListView = new CustomExpandableListView(mContext);
            // A null indicator, zero divider height and null divider strip the default group arrow
            // and divider lines from the inner list.
            expandableListView.setGroupIndicator(null);
            expandableListView.setAdapter(adapter);
            expandableListView.setDividerHeight(0);
            expandableListView.setDivider(null);
            //控制只展开一个GroupView
            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    int count = expandableListView.getExpandableListAdapter().getGroupCount();
                    for (int j = 0; j < count; j++) {
                        if (j != groupPosition) {
                            expandableListView.collapseGroup(j);
                        }
                    }
                }
            });
            //记录二级菜单点击位置
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false leaves the default expand and collapse handling in place
                    // after the position is posted.
                    sendSeriesPosition(groupPosition);
                    return false;
                }
            });
            holder.llAddView.removeAllViews();
            holder.llAddView.addView(expandableListView);
            holder.ivJianTou.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_up));
        } else {
            // Closed rows drop any inner list left over from when the recycled view was the opened
            // row, and show the other arrow icon.
            holder.llAddView.removeAllViews();
            holder.ivJianTou.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_choose));
        }
        return convertView;
    }

    /**
     * Setting a new position closes the previously opened brand, since getView checks only
     * selectPosition.
     */
    public void change(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    class FirstHolder {
        TextView tvCarBrand;
        ImageView ivJianTou;
        ImageView ivCarIcon;
        LinearLayout llAddView;
    }

    class HeaderHolder {
        TextView tvHeader;
    }

    //接口回调
    private GetSerisePositionListener mListener;

    public void setGetSerisePositionListener(GetSerisePositionListener listener) {
        mListener = listener;
    }

    public interface GetSerisePositionListener {
        public void getSerisePosition(int seriesPosition);
    }

    /**
     * 通过EventBus发送车系位置
     *
     * @param seriesPosition 车系位置
     */
    public void sendSeriesPosition(int seriesPosition) {
        // The EVENT_SERIES tag lets subscribers tell this apart from the year positions that
        // YearsAdapter posts with EVENT_YEARS.
        EventBus.getDefault().post(new MessageEvent(seriesPosition, Constant.EVENT_SERIES));
    }
}
