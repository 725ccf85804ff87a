package com.tencent.tmgp.xztx;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class URLAnalysis {

    //存储从URL解析出来的参数
    //保存解析结果
    private Map<String, String> paramMap = new HashMap<String, String>();

    //解析URL
    public void analysis(String urlString) {
        // Clearing first means an empty URL leaves no earlier parameters behind.
        paramMap.clear();
        if("".equals(urlString)){
            return;
        }
        //取得参数部分：就是 ？后面的部分
        String paramString = urlString.substring(urlString.indexOf('?')+1);
        //分割参数，形成键值对象
        String[] parameters = paramString.split("&");
        // Without '?' the whole string is parsed as parameters.
        for(String parameter:parameters){
            // "a=b=c" gives "a" → "b=c"; a repeated key keeps its last value.
            String[] param = parameter.split("=", 2);
            //没有值的参数（如 "a=" 或 "a"）记为空字符串
            paramMap.put(param[0], param.length > 1 ? param[1] : "");
        }
        Log.i("info","paramMap:"+paramMap);
    }

    //根据name获取对应值
    public String getParam(String paramName){
        return paramMap.get(paramName);
    }
}
