/*
 * Builds the parameter list for a request. add keeps one entry per name and drops empty values,
 * addIfNotNull appends without checking names, and addJson keeps JSON values aside. build appends
 * the session token, then a chdata entry computed by MD5Tools over the list at that point, then
 * the JSON params, so the JSON params are left out of chdata.
 */
package cn.com.renrovan.base;

import cn.com.renrovan.base.util.CommUtil;
import cn.com.renrovan.base.util.MD5Tools;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.beans.Param;

import java.util.ArrayList;
import java.util.List;

/**
 * 构造数据提交流
 */
public class ParamBuild {
    private List<Param> params;
    private List<Param> jsonParam;

    public Param hasParam(String name) {
        Param oldParam = null;
        if (params != null) {
            for (Param p : params) {
                if (p.getName().equals(name)) {
                    oldParam = p;
                    break;
                }
            }
        }
        return oldParam;
    }

    public ParamBuild add(String key, String value) {
        if (params == null) params = new ArrayList<>();
        // Removes an existing entry with the same name first, so a later add replaces the value
        // and moves it to the end; add("a","1") then add("a","") leaves no "a" entry.
        if (hasParam(key) != null) params.remove(hasParam(key));
        // usersession is the one key added even when its value is empty.
        if (!CommUtil.isEmpty(value) || "usersession".equals(key)) {
            params.add(new Param(key, value));}
        return this;
    }
    public ParamBuild add(Param param) {
        if (params == null) params = new ArrayList<>();
        if (hasParam(param.getName()) != null) params.remove(hasParam(param.getName()));
        if (!CommUtil.isEmpty(param.getValue()))
            params.add(param);
        return this;
    }

    public ParamBuild addIfNotNull(String key, String value) {
        if (params == null) params = new ArrayList<>();
        // No name check, so a repeated key produces repeated entries.
        if (!CommUtil.isEmpty(value))
            params.add(new Param(key, value));
        return this;
    }

    public ParamBuild addJson(String key, String jsonValue) {
        if (jsonParam == null) jsonParam = new ArrayList<>();
        jsonParam.add(new Param(key, jsonValue));
        return this;
    }

    public List<Param> build() {
        if (params == null) params = new ArrayList<>();
        for (int i = 0; i < params.size(); i++)
            if(CommUtil.isEmpty(params.get(i).getValue())) params.remove(i);
        add("usersession", SpUtil.get("session"));
        // Computed after usersession is in the list, so the session value is part of the hash
        // input.
        add("chdata", MD5Tools.GetMD5(params));
        if (jsonParam != null) params.addAll(jsonParam);
        return params;
    }
}
