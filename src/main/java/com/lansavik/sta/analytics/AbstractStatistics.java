/*
 * Base class for statistics reporters. The first initContext call decodes StatConstants and
 * GeneralConfig if that has not happened yet, copies the channel into SessionConfig and obtains
 * the StatsManager. recordEvent then logs each event through that manager and also sends it to
 * MobclickAgent.
 */
package com.lansavik.sta.analytics;

import android.content.Context;
import android.util.Log;

import com.lansavik.general.GeneralConfig;
import com.lansavik.shua.util.ConfigDecryptor;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 统计基础类
 */
public abstract class AbstractStatistics{

    protected Context context;
    private StatsManager dispatcher;
    protected static String channel = "";

    public boolean initContext(Context ctx) {
        // Only the first call initializes and returns true; later calls keep the original context
        // and return false.
        if (context == null) {
            context = ctx.getApplicationContext();

            initDependencies(ctx);
            return true;
        }
        return false;
    }

    /**
     * 初始化依赖信息
     */
    protected void initDependencies(Context context) {
        // The enabled checks stop a second decode, which would scramble strings that are already
        // plain.
        if (!StatConstants.isEnabled()) {
            ConfigDecryptor.decryptFields(StatConstants.class);
        }
        if (!GeneralConfig.isEnabled()) {
            ConfigDecryptor.decryptFields(GeneralConfig.class);
        }
        // channel is static, so every instance of every subclass shares the last value read.
        channel = GeneralConfig.channel;
        dispatcher = StatsManager.getInstance(context);
        SessionConfig.getInstance().setChannel(channel);
    }

    /**
     * 获得事件分组编号
     */
    protected String getEventGroup(int eventAction, String eventLabel) {
        // Every event falls into group 1 unless a subclass overrides this.
        return "1";
    }
    
    /**
     * 发送日志
     *
     * @param eventAction     事件操作
     * @param eventLabel      事件名称
     * @param logExtraMessage 日志数据集
     */
    protected void recordEvent(int eventAction, String eventLabel, Map<String, String> logExtraMessage) {
        // dispatcher stays null until initContext has run, so events recorded before that are
        // dropped with an error log.
        if (dispatcher != null) {
            SessionConfig config = SessionConfig.getInstance();
            int appVersionCode = config.getAppVersionCode();
            dispatcher.log(config.getTag(), getEventGroup(eventAction, eventLabel), eventAction, eventLabel, appVersionCode, logExtraMessage);

	        // ### umeng 补报  ###
	        sendUmengEvent(eventLabel, logExtraMessage);
        } else {
            Log.e("stc", "stc never execute init()");
        }
    }

    protected void sendUmengEvent(String eventLabel, Map<String, String> logExtraMessage){
        if(null == logExtraMessage) {
            MobclickAgent.onEvent(context, eventLabel);
        } else {
            MobclickAgent.onEvent(context, eventLabel, logExtraMessage);
        }
    }
}
