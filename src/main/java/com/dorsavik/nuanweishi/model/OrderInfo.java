/*
 * Holds one repair order as text fields, along with two countdowns that run themselves. Every
 * value is stored as a String, including coordinates, money and times, so callers convert it when
 * they need a number. startTimer counts signCountdown down by one each second on a java.util.Timer
 * thread. Each call to setFinishedCountdown does the same for finishedCountdown. Both counts stop
 * at zero, and the fields they write are volatile, so other threads see each new value. The inner
 * OrderNode and OrderComment types carry the order's history steps and the remarks and images
 * attached to them.
 */
package com.dorsavik.nuanweishi.model;

import com.zenvirix.utils.TurnsUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderInfo {
    private String repairId;
    private String customerName;

    private String estateName;
    private String estateLng;
    private String estateLat;
    private String estateAddress;
    private String distance;
    private String typeId;
    private String typeName;
    private String bugDetail;
    private String orderReward;
    private String orderStatus;
    private String giveUpStatus;

    private String queueStatus;
    private String queueCount;
    private String dispatchType;
    private String incomingCall;
    private String followUpCall;
    private String discount;
    private String userId;

    private String withdrawStatus;
    private String withdrawCash;
    private String withdrawId;

    private String createTime;
    private String updateTime;
    private String dispatchTime;
    private String approveTime;
    private String minOrderPeople;
    private String contenUrl;
    /**
     * Written once a second by the sign timer's thread and read through getSignCountdown on other
     * threads; volatile makes each new value visible without locking. The setter only stores a
     * value, so nothing counts down from it until startTimer is called.
     */
    private volatile String signCountdown;
    /**
     * Same arrangement as signCountdown, written by the finish timer's thread; unlike it, setting
     * this field restarts its countdown at once.
     */
    private volatile String finishedCountdown;
    private String count;
    /**
     * Lets one instance wrap a list of further OrderInfo entries, so the same type serves both for
     * a single order and for a collection of them.
     */
    private List<OrderInfo> list;
    private String financeApproveStatus;
    private String urgent;
    private String awardAmountDetail;
    /**
     * History steps of the order, in list order; each OrderNode is an inner-class instance tied to
     * an enclosing OrderInfo.
     */
    private List<OrderNode> historyNodes;

    /**
     * The current Timer for each countdown is kept so that a restart can cancel the previous one
     * before starting another; each Timer runs its task on its own background thread.
     */
    private Timer signTimer;
    private Timer finishTimer;

    public String getAwardAmountDetail() {
        return awardAmountDetail;
    }

    public void setAwardAmountDetail(String awardAmountDetail) {
        this.awardAmountDetail = awardAmountDetail;
    }

    public String getUrgent() {
        return urgent;
    }

    public void setUrgent(String urgent) {
        this.urgent = urgent;
    }

    public String getRepairId() {
        return repairId;
    }

    public void setRepairId(String repairId) {
        this.repairId = repairId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getEstateName() {
        return estateName;
    }

    public void setEstateName(String estateName) {
        this.estateName = estateName;
    }

    public String getEstateLng() {
        return estateLng;
    }

    public void setEstateLng(String estateLng) {
        this.estateLng = estateLng;
    }

    public String getEstateLat() {
        return estateLat;
    }

    public void setEstateLat(String estateLat) {
        this.estateLat = estateLat;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getBugDetail() {
        return bugDetail;
    }

    public void setBugDetail(String bugDetail) {
        this.bugDetail = bugDetail;
    }

    public String getOrderReward() {
        return orderReward;
    }

    public void setOrderReward(String orderReward) {
        this.orderReward = orderReward;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getGiveUpStatus() {
        return giveUpStatus;
    }

    public void setGiveUpStatus(String giveUpStatus) {
        this.giveUpStatus = giveUpStatus;
    }

    public String getQueueStatus() {
        return queueStatus;
    }

    public void setQueueStatus(String queueStatus) {
        this.queueStatus = queueStatus;
    }

    public String getQueueCount() {
        return queueCount;
    }

    public void setQueueCount(String queueCount) {
        this.queueCount = queueCount;
    }

    public String getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(String dispatchType) {
        this.dispatchType = dispatchType;
    }

    public String getIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(String incomingCall) {
        this.incomingCall = incomingCall;
    }

    public String getFollowUpCall() {
        return followUpCall;
    }

    public void setFollowUpCall(String followUpCall) {
        this.followUpCall = followUpCall;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWithdrawStatus() {
        return withdrawStatus;
    }

    public void setWithdrawStatus(String withdrawStatus) {
        this.withdrawStatus = withdrawStatus;
    }

    public String getWithdrawCash() {
        return withdrawCash;
    }

    public void setWithdrawCash(String withdrawCash) {
        this.withdrawCash = withdrawCash;
    }

    public String getWithdrawId() {
        return withdrawId;
    }

    public void setWithdrawId(String withdrawId) {
        this.withdrawId = withdrawId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDispatchTime() {
        return dispatchTime;
    }

    public void setDispatchTime(String dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public String getMinOrderPeople() {
        return minOrderPeople;
    }

    public void setMinOrderPeople(String minOrderPeople) {
        this.minOrderPeople = minOrderPeople;
    }

    public String getContenUrl() {
        return contenUrl;
    }

    public void setContenUrl(String contenUrl) {
        this.contenUrl = contenUrl;
    }

    public String getEstateAddress() {
        return estateAddress;
    }

    public void setEstateAddress(String estateAddress) {
        this.estateAddress = estateAddress;
    }

    public String getSignCountdown() {
        return signCountdown;
    }

    /**
     * Storing a new value does not reseed a timer that is already running: while its own counter
     * is still above zero, it overwrites this field on its next tick, within one second.
     */
    public void setSignCountdown(String signCountdown) {
        this.signCountdown = signCountdown;
    }

    /**
     * Non-static inner class, so every instance keeps a reference to an enclosing OrderInfo and
     * must be built through one, as in order.new OrderComment(). The image fields are single
     * strings, not lists.
     */
    public class OrderComment {
        private String operate;
        private String bigImgs;
        private String thumbImgs;
        private String sourceImgs;
        private String remark;
        private String reviewResult;

        public String getOperate() {
            return operate;
        }

        public void setOperate(String operate) {
            this.operate = operate;
        }

        public String getBigImgs() {
            return bigImgs;
        }

        public void setBigImgs(String bigImgs) {
            this.bigImgs = bigImgs;
        }

        public String getThumbImgs() {
            return thumbImgs;
        }

        public void setThumbImgs(String thumbImgs) {
            this.thumbImgs = thumbImgs;
        }

        public String getSourceImgs() {
            return sourceImgs;
        }

        public void setSourceImgs(String sourceImgs) {
            this.sourceImgs = sourceImgs;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getReviewResult() {
            return reviewResult;
        }

        public void setReviewResult(String reviewResult) {
            this.reviewResult = reviewResult;
        }
    }

    /**
     * Also a non-static inner class, so each step is created through an OrderInfo; comment nests
     * one OrderComment for the step, and times stay as the text received.
     */
    public class OrderNode {
        private String assigneeId;
        private String assigneeName;
        private String assigneeNickName;
        private String startTime;
        private String endTime;
        private String nodeName;
        private String nodeId;
        private OrderComment comment;

        public String getAssigneeId() {
            return assigneeId;
        }

        public void setAssigneeId(String assigneeId) {
            this.assigneeId = assigneeId;
        }

        public String getAssigneeName() {
            return assigneeName;
        }

        public void setAssigneeName(String assigneeName) {
            this.assigneeName = assigneeName;
        }

        public String getAssigneeNickName() {
            return assigneeNickName;
        }

        public void setAssigneeNickName(String assigneeNickName) {
            this.assigneeNickName = assigneeNickName;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public OrderComment getComment() {
            return comment;
        }

        public void setComment(OrderComment comment) {
            this.comment = comment;
        }
    }

    /**
     * The only public way to begin the sign countdown; calling it again drops the running count
     * and restarts from the current signCountdown text.
     */
    public void startTimer() {
        signTimerCountDown();
    }

    /**
     * Cancels any earlier sign timer, takes the starting count from signCountdown, and schedules a
     * task with no delay and a 1000 ms period. Because the first run is immediate, the first
     * decrement is too: starting from "3", the field reads "2" at once, "1" after one second and
     * "0" after two. At three seconds the task sees zero and cancels the timer. A start that
     * converts to 0 only cancels on the first run.
     */
    private void signTimerCountDown() {
        if (signTimer != null) {
            signTimer.cancel();
        }
        signTimer = new Timer();
        // A one-element array serves as a mutable counter because the anonymous TimerTask may only
        // capture effectively final locals. Keeping the count here, rather than re-reading
        // signCountdown, means outside writes to the field do not change the count.
        int[] cancleTime = new int[1];
        // Passes 0 as the fallback argument, so the count starts from the field's current text
        // converted to an int.
        cancleTime[0] = TurnsUtils.getInt(signCountdown, 0);
        signTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Starting counts below zero also fall through to cancel, so the field is never
                // written for them.
                if (cancleTime[0] > 0) {
                    cancleTime[0] = cancleTime[0] - 1;
                    signCountdown = cancleTime[0] + "";
                } else {
                    // Stops this timer from running further tasks; the field keeps its last
                    // written value, which is "0" for any positive start.
                    signTimer.cancel();
                }
            }
        }, 0, 1000);
    }

    public String getFinishedCountdown() {
        return finishedCountdown;
    }

    /**
     * Unlike setSignCountdown, every call restarts the finish countdown from the new value. The
     * field must be assigned first, because finishTimerCountDown reads it as its starting count.
     */
    public void setFinishedCountdown(String finishedCountdown) {
        this.finishedCountdown = finishedCountdown;
        finishTimerCountDown();
    }

    /**
     * Same scheme as the sign countdown: cancel the previous finish timer, seed a local counter,
     * then write the decremented count into the field every 1000 ms starting at once, and cancel
     * when the counter reaches zero. Because it is public, callers can restart from the current
     * finishedCountdown without setting it.
     */
    public void finishTimerCountDown() {
        if (finishTimer != null) {
            finishTimer.cancel();
        }
        finishTimer = new Timer();
        int[] cancleTime = new int[1];
        cancleTime[0] = TurnsUtils.getInt(finishedCountdown, 0);
        finishTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (cancleTime[0] > 0) {
                    cancleTime[0] = cancleTime[0] - 1;
                    finishedCountdown = cancleTime[0] + "";
                } else {
                    finishTimer.cancel();
                }
            }
        }, 0, 1000);
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<OrderInfo> getList() {
        return list;
    }

    public void setList(List<OrderInfo> list) {
        this.list = list;
    }

    public void setFinanceApproveStatus(String financeApproveStatus) {
        this.financeApproveStatus = financeApproveStatus;
    }

    public List<OrderNode> getHistoryNodes() {
        return historyNodes;
    }

    public void setHistoryNodes(List<OrderNode> historyNodes) {
        this.historyNodes = historyNodes;
    }

    public String getFinanceApproveStatus() {
        return financeApproveStatus;
    }
}
