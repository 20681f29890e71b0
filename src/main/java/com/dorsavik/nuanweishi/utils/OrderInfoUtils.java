/*
 * Turns string status codes on orders into localized labels, with matching copies for OrderInfo
 * and group order items, and builds a price text with a smaller currency prefix. Every mapping
 * compares a constant to the field with equals, so a null code falls through to the default label.
 */
package com.dorsavik.nuanweishi.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.GroupOrderListInfo;
import com.dorsavik.nuanweishi.model.OrderInfo;

public class OrderInfoUtils {

    /**
     * "1" means urgent and "2" means complaint. Any other value, null included, gives the normal
     * label.
     */
    public static String getUrgentType(Context context, OrderInfo orderInfo) {
        if ("1".equals(orderInfo.getUrgent()))
            return context.getString(R.string.order_urgent_urgent);
        if ("2".equals(orderInfo.getUrgent()))
            return context.getString(R.string.order_urgent_complaint);

        return context.getString(R.string.order_urgent_normal);
    }


    public static String getGroupUrgentType(Context context, GroupOrderListInfo.GroupOrderInfo orderInfo) {
        if ("1".equals(orderInfo.getUrgent()))
            return context.getString(R.string.order_urgent_urgent);
        if ("2".equals(orderInfo.getUrgent()))
            return context.getString(R.string.order_urgent_complaint);

        return context.getString(R.string.order_urgent_normal);
    }


    /**
     * The codes "-1", "0", "1" and "2" map to timeout, redeploy, manual and system dispatch.
     * Anything else gives the group dispatch label.
     */
    public static String getDispatchType(Context context, OrderInfo orderInfo) {
        if ("-1".equals(orderInfo.getDispatchType()))
            return context.getString(R.string.timeout_dispatch);
        if ("0".equals(orderInfo.getDispatchType()))
            return context.getString(R.string.redeploy_dispatch);
        if ("1".equals(orderInfo.getDispatchType()))
            return context.getString(R.string.manual_dispatch);
        if ("2".equals(orderInfo.getDispatchType()))
            return context.getString(R.string.system_dispatch);

        return context.getString(R.string.group_dispatch);
    }


    public static String getGroupDispatchType(Context context, GroupOrderListInfo.GroupOrderInfo orderInfo) {
        if ("-1".equals(orderInfo.getDispatchType()))
            return context.getString(R.string.timeout_dispatch);
        if ("0".equals(orderInfo.getDispatchType()))
            return context.getString(R.string.redeploy_dispatch);
        if ("1".equals(orderInfo.getDispatchType()))
            return context.getString(R.string.manual_dispatch);
        if ("2".equals(orderInfo.getDispatchType()))
            return context.getString(R.string.system_dispatch);

        return context.getString(R.string.group_dispatch);
    }


    /**
     * The span covers only index 0 to 1, so just the first character is drawn at 12sp. This fits
     * the currency string only when it is one character long. The rest keeps the TextView's own
     * size.
     */
    public static SpannableStringBuilder getRmbPrice(Context context, String price) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(context.getString(R.string.goods_rmb));
        builder.append(price);
        builder.setSpan(new AbsoluteSizeSpan(HHSoftDensityUtils.sp2px(context, 12.0F)), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }


}
