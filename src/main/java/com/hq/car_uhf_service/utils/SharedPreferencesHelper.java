package com.hq.car_uhf_service.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 用于存储轻量级的配置信息，例如保存软件的各个参数，文件结构类似一个map，
 * SharedPreferences 的 commit 和 apply 区别：apply 是异步的，而 commit 是同步的
 */

public class SharedPreferencesHelper {
    /**
     * 文件名
     */
    private static final String FILE_NAME="SharedPreferencesHelper";
    /**
     * 单例实例
     */
    static  private volatile SharedPreferencesHelper helper;
    /**
     * Backed by the preferences file named by FILE_NAME, private to the app.
     */
    private SharedPreferences prefs;
    //编辑
    private SharedPreferences.Editor editor;

    /**
     * 获取实例
     * @param context
     * @return
     */
    static public SharedPreferencesHelper getInstance(Context context){
        //先判断是否为空不为空则直接返回不需要重新加锁
        if(helper==null){
            // Double-checked lazy creation; the field is volatile, so either check sees a fully
            // built instance.
            synchronized(SharedPreferencesHelper.class){
                if(helper==null){
                    // The first caller's context is kept for the life of the process, so an
                    // application context avoids holding an activity.
                    helper=new SharedPreferencesHelper(context);
                }
            }
        }
        return helper;
    }
    /**
     * 构造方法
     * @param context 上下文
     */
    public SharedPreferencesHelper(Context context) {

        //MODE_APPEND：追加的形式来添加新的 XML 文件
        //MODE_ENABLE_WRITE_AHEAD_LOGGING：打开预写日志记录的开关
        //MODE_MULTI_PROCESS：检查是否有其它进程对配置文件进行了修改
        //MODE_PRIVATE：私有文件（该文件应用程序自己可见）
        //MODE_WORLD_READABLE：全局可读（有风险）
        //MODE_WORLD_WRITEABLE：全局可写（有风险）
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // One shared editor for all writes; commit() blocks until written to disk and returns
        // false if the write fails.
        editor=prefs.edit();
    }

    /**
     * 存入字符串
     * @param key 标识符
     * @param value 值
     * @return 成功
     */
    public boolean putString(String key,String value){
        editor.putString(key,value);
        return  editor.commit();
    }
    /**
     * 存入长整数
     * @param key 标识符
     * @param value 值
     * @return 成功
     */
    public boolean putLong(String key,long value){
        editor.putLong(key,value);
        return  editor.commit();
    }
    /**
     * 存入字符串集合
     * @param key 标识符
     * @param value 值
     * @return 成功
     */
    public boolean putStringSet(String key,Set<String> value){
        editor.putStringSet(key,value);
        return  editor.commit();
    }

    /**
     * 读取字符串集合
     * @param key 标识符
     * @return 读取后的字符串集合
     */
    public Set<String> getStringSet(String key, Set<String> defValue){
        return prefs.getStringSet(key, defValue);
    }

    /**
     * 读取字符串
     * @param key 标识符
     * @return 读取后的字符串
     */
    public String getString(String key){
        return  prefs.getString(key,null);
    }

    /**
     * 读取字符串
     * @param key 标识符
     * @return 读取后的字符串
     */
    public String getString(String key,String def){
        return  prefs.getString(key, def);
    }
    /**
     * 读取字符串
     * @param key 标识符
     * @return 读取后的字符串
     */
    public String getStringNull(String key){
        // Unlike getString, a missing key yields "3201" rather than null.
        return prefs.getString(key,"3201");
    }
    /**
     * 读取长整数
     * @param key 标识符
     * @return 读取后的长整数
     */
    public long getLong(String key){
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return prefs.getLong(key,0);
    }

    /**
     * 存入数字
     * @param key 标识符
     * @param value 值
     * @return 成功
     */
    public boolean putInt(String key,int value){
        editor.putInt(key,value);
        return  editor.commit();

    }

    /**
     * 读取数字
     * @param key 标识符
     * @return 读取后的数字
     */
    public int getInt(String key){
        // A missing key reads as -1, so -1 cannot be stored and told apart from "not set".
        return   prefs.getInt(key,-1);
    }

    /**
     * 读取数字
     * @param key 标识符
     * @return 读取后的数字
     */
    public int getInt(String key, int value){
        return   prefs.getInt(key,value);
    }

    /**
     * 按照key删除
     * @param key 标识符
     * @return 成功
     */
    public boolean clear(String key){
        editor.remove(key);
        return editor.commit();
    }

    /**
     * 全部删除
     * @return 成功
     */
    public boolean clearall(){
        editor.clear();
        return  editor.commit();
    }

    /**
     * 关闭文件
     */
    public  void close(){
        // Only drops the reference; any later get call on this instance throws
        // NullPointerException.
        prefs=null;
    }

}
