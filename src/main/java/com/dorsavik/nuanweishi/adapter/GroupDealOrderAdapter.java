/*
 * Binds group repair orders that are placed or being handled into list rows. Every row shows the
 * same status label, which is given to the constructor. getView reuses a cached holder and fills
 * the text from the order and from the OrderInfoUtils helpers. It then colours the status by
 * comparing it with a string resource, and shows or hides a detail section according to the
 * order's selected flag. Tapping the arrow changes both the row's views and that flag. Because the
 * next bind reads the flag again, an expanded row stays expanded after scrolling and recycling.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.GroupOrderListInfo;
import com.dorsavik.nuanweishi.utils.OrderInfoUtils;

import java.util.List;

/**
 * 已下单或处理中的订单
 *
 */
public class GroupDealOrderAdapter extends HHSoftBaseAdapter<GroupOrderListInfo.GroupOrderInfo> {
    /**
     * Status text shown on every row. It must not be null, because getView calls equals on it.
     */
    private String status;

    public GroupDealOrderAdapter(Context context, List<GroupOrderListInfo.GroupOrderInfo> list, String status) {
        super(context, list);
        this.status = status;
    }

    /**
     * Binds one order into a row, inflating a new row only when no recycled view is supplied.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_group_deal_order, null);
            holder.idTextView = convertView.findViewById(R.id.tv_item_group_deal_order_id);
            holder.sendTypeTextView = convertView.findViewById(R.id.tv_item_group_deal_order_send);
            holder.urgentTextView = convertView.findViewById(R.id.tv_item_group_deal_order_urgent);
            holder.moneyTextView = convertView.findViewById(R.id.tv_item_group_deal_order_money);
            holder.statusTextView = convertView.findViewById(R.id.tv_item_group_deal_order_status);
            holder.timeTextView = convertView.findViewById(R.id.tv_item_group_deal_order_time);
            holder.operateTitle = convertView.findViewById(R.id.tv_item_group_deal_order_operate_title);
            holder.operateTextView = convertView.findViewById(R.id.tv_item_group_deal_order_operate);
            holder.cardTextView = convertView.findViewById(R.id.tv_item_group_deal_order_card);
            holder.typeTextView = convertView.findViewById(R.id.tv_item_group_deal_order_type);
            holder.nameTextView = convertView.findViewById(R.id.tv_item_group_deal_order_name);
            holder.telTextView = convertView.findViewById(R.id.tv_item_group_deal_order_tel);
            holder.estateTextView = convertView.findViewById(R.id.tv_item_group_deal_order_estate);
            holder.addressTextView = convertView.findViewById(R.id.tv_item_group_deal_order_address);
            holder.troubleTextView = convertView.findViewById(R.id.tv_item_group_deal_order_trouble);
            holder.detailImageView = convertView.findViewById(R.id.iv_item_group_deal_order_detail);
            holder.detailLinear = convertView.findViewById(R.id.ll_item_deal_order_linear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupOrderListInfo.GroupOrderInfo info = getList().get(position);
        holder.idTextView.setText(info.getRepairId());
        String sendType = OrderInfoUtils.getGroupDispatchType(getContext(), info);
        holder.sendTypeTextView.setText(sendType);
        String urgentString = OrderInfoUtils.getGroupUrgentType(getContext(), info);
        holder.urgentTextView.setText(urgentString);
        // The urgency badge is hidden only when the helper returns exactly the "normal" string
        // resource. Any other text, including an empty one, leaves the badge visible.
        if (urgentString.equals(getContext().getString(R.string.order_urgent_normal))) {
            holder.urgentTextView.setVisibility(View.GONE);
        } else {
            holder.urgentTextView.setVisibility(View.VISIBLE);
        }
        holder.moneyTextView.setText(OrderInfoUtils.getRmbPrice(getContext(), info.getOrderReward()));
        // The same status is written on every row; the order's own data is not consulted for it.
        holder.statusTextView.setText(status);
        holder.timeTextView.setText(info.getCreateTime());
        holder.operateTextView.setText(info.getUserName());
        holder.cardTextView.setText(info.getBusinessId());
        holder.typeTextView.setText(info.getTypeName());
        holder.nameTextView.setText(info.getCustomerName());
        holder.telTextView.setText(info.getIncomingCall());
        holder.estateTextView.setText(info.getEstateName());
        holder.addressTextView.setText(info.getEstateAddress());
        holder.troubleTextView.setText(info.getBugDetail());
        // The operator label and name are made visible on every bind, so a recycled row always
        // shows them.
        holder.operateTitle.setVisibility(View.VISIBLE);
        holder.operateTextView.setVisibility(View.VISIBLE);
        // A status equal to the in-progress resource is drawn in the main colour; any other status
        // is drawn in pink.
        if (status.equals(getContext().getString(R.string.group_manager_order_deal_status))) {
            holder.statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_base_color));
        } else {
            holder.statusTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_pink));
        }
        // Both the arrow and the detail section are reset from the model. A recycled view may
        // still show the expanded state of the order it displayed before.
        if (info.isSelected()) {
            holder.detailImageView.setSelected(true);
            holder.detailLinear.setVisibility(View.VISIBLE);
            holder.detailImageView.setImageResource(R.drawable.group_arrow_up);
        } else {
            holder.detailImageView.setSelected(false);
            holder.detailLinear.setVisibility(View.GONE);
            holder.detailImageView.setImageResource(R.drawable.group_arrow_down);
        }
        // The anonymous listener needs an effectively final reference to the holder. The listener
        // is replaced on every bind, so it always acts on the order currently in this row.
        ViewHolder finalHolder = holder;
        holder.detailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow's selected flag stands for the current state, because it was synced
                // from info.isSelected() just above. Each branch updates the views directly and
                // also writes the new state back to the order. Without that write-back, the next
                // bind would undo the change.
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
        });
        return convertView;
    }

    /**
     * Caches the row's child views so the findViewById lookups run once per inflated row.
     */
    private static class ViewHolder {
        TextView idTextView;//订单ID
        TextView sendTypeTextView;//派单方式
        TextView urgentTextView;//急单程度
        TextView moneyTextView;//款项
        TextView statusTextView;//状态
        TextView timeTextView;//时间
        TextView operateTitle;//抢单/派单人员
        TextView operateTextView;//人员名称
        TextView cardTextView;//保修卡号
        TextView typeTextView;//报修类型
        TextView nameTextView;//名称
        TextView telTextView;//联系电话
        TextView estateTextView;//小区名称
        TextView addressTextView;//地址
        TextView troubleTextView;//故障描述
        ImageView detailImageView;//详情
        LinearLayout detailLinear;
    }
}
