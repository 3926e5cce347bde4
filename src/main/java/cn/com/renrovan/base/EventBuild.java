/*
 * Collects analytics event parameters; build returns the live map, so later add calls still change
 * it.
 */
package cn.com.renrovan.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造统计事件参数
 */
public class EventBuild {
    private Map<String, String> map = new HashMap<>();

    public EventBuild add(String key, String value) {
        map.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return map;
    }
}
