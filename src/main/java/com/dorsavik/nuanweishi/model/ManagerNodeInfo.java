package com.dorsavik.nuanweishi.model;

import java.io.Serializable;
import java.util.List;

/**
 * Approval-flow node. Field and accessor names mix snake case and upper case with a trailing
 * underscore. Keep each accessor spelled exactly like its field. Times and duration are untyped
 * strings and no format is fixed here.
 */
public class ManagerNodeInfo implements Serializable {
    private String user_id;
    private String user_name;
    private String user_nickname;
    private String CLAIM_TIME_;
    private String START_TIME_;
    private String END_TIME_;
    private String DURATION_;
    private String NAME_;
    private String TASK_DEF_KEY_;

    public String getTASK_DEF_KEY_() {
        return TASK_DEF_KEY_;
    }

    public void setTASK_DEF_KEY_(String TASK_DEF_KEY_) {
        this.TASK_DEF_KEY_ = TASK_DEF_KEY_;
    }

    public String getCLAIM_TIME_() {
        return CLAIM_TIME_;
    }

    public void setCLAIM_TIME_(String CLAIM_TIME_) {
        this.CLAIM_TIME_ = CLAIM_TIME_;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDURATION_() {
        return DURATION_;
    }

    public void setDURATION_(String DURATION_) {
        this.DURATION_ = DURATION_;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getSTART_TIME_() {
        return START_TIME_;
    }

    public void setSTART_TIME_(String START_TIME_) {
        this.START_TIME_ = START_TIME_;
    }

    public String getNAME_() {
        return NAME_;
    }

    public void setNAME_(String NAME_) {
        this.NAME_ = NAME_;
    }

    public String getEND_TIME_() {
        return END_TIME_;
    }

    public void setEND_TIME_(String END_TIME_) {
        this.END_TIME_ = END_TIME_;
    }

    /**
     * The type is self-referential, so one instance can serve as a container for node entries.
     * Serializing it also requires the list implementation and its elements to be Serializable.
     */
    private List<ManagerNodeInfo> list;

    public List<ManagerNodeInfo> getList() {
        return list;
    }

    public void setList(List<ManagerNodeInfo> list) {
        this.list = list;
    }
}
