/*
 * Binds group orders that are accepted or closed into list rows. The isTimeout flag, set at
 * construction, decides whether the first field shows the worker's name or the order reward. The
 * owner can set the public callback to receive redeploy taps along with the row's order. Each
 * order's selected flag stores whether its detail section is expanded; getView reads the flag on
 * every bind and the toggle writes it back, so the state survives recycling.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.GroupOrderListInfo;
import com.dorsavik.nuanweishi.utils.OrderInfoUtils;

import java.util.List;

/**
 * 已受理或已结单
 *
 */
public class GroupOrderAdapter extends HHSoftBaseAdapter<GroupOrderListInfo.GroupOrderInfo> {
    //是否是已结单
    private boolean isTimeout;
    /**
     * Set by the owning screen. While it is null, redeploy taps are ignored and the detail toggle
     * also does nothing.
     */
    public GroupOrderAdapterCallback groupOrderCallback;

    /**
     * isTimeout stays fixed for the adapter's lifetime, so every row uses the same labelling.
     */
    public GroupOrderAdapter(Context context, List<GroupOrderListInfo.GroupOrderInfo> list, boolean isTimeout) {
        super(context, list);
        this.isTimeout = isTimeout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_group_order, null);
            holder.moneyTitleTextView = convertView.findViewById(R.id.tv_group_order_money_title);
            holder.moneyTextView = convertView.findViewById(R.id.tv_group_order_money);
            holder.urgentTextView = convertView.findViewById(R.id.tv_group_order_urgent);
            holder.typeTextView = convertView.findViewById(R.id.tv_group_order_type);
            holder.detailImageView = convertView.findViewById(R.id.iv_group_order_detail);
            holder.redeployTextView = convertView.findViewById(R.id.tv_group_order_redeploy);
            holder.detailOperateLinear = convertView.findViewById(R.id.ll_group_order_detail);
            holder.detailLinear = convertView.findViewById(R.id.ll_group_order_detail_linear);
            holder.idTextView = convertView.findViewById(R.id.tv_group_order_id);
            holder.cardTextView = convertView.findViewById(R.id.tv_group_order_card);
            holder.nameTextView = convertView.findViewById(R.id.tv_group_order_name);
            holder.telTextView = convertView.findViewById(R.id.tv_group_order_tel);
            holder.estateTextView = convertView.findViewById(R.id.tv_group_order_estate);
            holder.addressTextView = convertView.findViewById(R.id.tv_group_order_address);
            holder.troubleTextView = convertView.findViewById(R.id.tv_group_order_trouble);
            holder.timeTextView = convertView.findViewById(R.id.tv_group_order_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupOrderListInfo.GroupOrderInfo info = getList().get(position);
        // Closed orders relabel the first field as the worker and show the user name. Otherwise
        // the field shows the reward, formatted as a price.
        if (isTimeout) {
            holder.moneyTitleTextView.setText("施工人员");
            holder.moneyTextView.setText(info.getUserName());
        } else {
            holder.moneyTitleTextView.setText(getContext().getString(R.string.group_manager_order_money));
            holder.moneyTextView.setText(OrderInfoUtils.getRmbPrice(getContext(), info.getOrderReward()));
        }
        holder.urgentTextView.setText(OrderInfoUtils.getGroupUrgentType(getContext(), info));
        holder.typeTextView.setText(info.getTypeName());
        // This default is overwritten below once the selected flag is read.
        holder.detailLinear.setVisibility(View.GONE);
        holder.idTextView.setText(info.getRepairId());
        holder.cardTextView.setText(info.getBusinessId());
        holder.nameTextView.setText(info.getCustomerName());
        // The phone shown here is the follow-up number.
        holder.telTextView.setText(info.getFollowUpCall());
        holder.estateTextView.setText(info.getEstateName());
        holder.addressTextView.setText(info.getEstateAddress());
        holder.troubleTextView.setText(info.getBugDetail());
        holder.timeTextView.setText(info.getCreateTime());
        // The arrow's selected flag is synced from the model before the listeners are attached,
        // because the toggle reads it to decide which way to switch.
        holder.detailImageView.setSelected(info.isSelected());
        if (info.isSelected()) {
            holder.detailImageView.setImageResource(R.drawable.group_arrow_up);
            holder.detailLinear.setVisibility(View.VISIBLE);
        } else {
            holder.detailImageView.setImageResource(R.drawable.group_arrow_down);
            holder.detailLinear.setVisibility(View.GONE);
        }
        ViewHolder finalHolder = holder;
        // The whole detail operate area is the tap target. The expand or collapse happens only
        // when a callback is set, even though the callback itself is not called here.
        holder.detailOperateLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupOrderCallback != null) {
                    if (finalHolder.detailImageView.isSelected()) {
                        finalHolder.detailImageView.setImageResource(R.drawable.group_arrow_down);
                        finalHolder.detailImageView.setSelected(false);
                        info.setSelected(false);
                        finalHolder.detailLinear.setVisibility(View.GONE);
                    } else {
                        finalHolder.detailImageView.setImageResource(R.drawable.group_arrow_up);
                        finalHolder.detailImageView.setSelected(true);
                        info.setSelected(true);
                        finalHolder.detailLinear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Passes the order bound in this pass. The listener is reattached on every bind, so a
        // recycled row never reports the order it showed earlier.
        holder.redeployTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupOrderCallback != null) {
                    groupOrderCallback.redeployOrder(info);
                }
            }
        });
        return convertView;
    }

    /**
     * Implemented by the screen that owns the adapter to handle a request to redeploy the given
     * order.
     */
    public interface GroupOrderAdapterCallback {
        void redeployOrder(GroupOrderListInfo.GroupOrderInfo info);
    }

    /**
     * Caches the row's child views so the lookups run once per inflated row.
     */
    private static class ViewHolder {
        TextView moneyTitleTextView;//款项/施工人
        TextView moneyTextView;//款项人员
        TextView urgentTextView;//急单程度
        TextView typeTextView;//类型
        TextView redeployTextView;//再次派单人员
        TextView idTextView;//订单编号
        TextView cardTextView;//保修卡号
        TextView nameTextView;//客户名字
        TextView telTextView;//联系电话
        TextView estateTextView;//小区名称
        TextView addressTextView;//地址
        TextView troubleTextView;//故障描述
        TextView timeTextView;//时间
        ImageView detailImageView;//详情按钮
        LinearLayout detailLinear;//详情详细内容
        LinearLayout detailOperateLinear;//详情操作按钮
    }
}
