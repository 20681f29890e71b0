/*
 * Generic holder whose public result list receives the decoded elements of type T.
 */
package com.zenvirix.model;

import java.util.List;

/**
 * 列表型返回结果，Gson 按 result 数组解析出元素
 */
public class HHSoftResponseListJson<T> {
    public List<T> result;
}
