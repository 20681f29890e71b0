/*
 * Wraps a single configuration value string; any typing or parsing of it is left to callers.
 */
package com.dorsavik.nuanweishi.model;

/**
 * 系统配置
 */
public class ConfigInfo {
    private String configValue;//配置值

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
