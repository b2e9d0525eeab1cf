/*
 * Translation settings with defaults of language zh-CN, version 1, and 20-second connect and read
 * timeouts, shared through a lazily created instance.
 */
package unnamed;

public class TranslateConfig {

//    基础配置信息
//    语言环境
    public String language = "zh-CN";
//    版本信息
    public int version = 1;
//    连接超时
    public int connectTimeout = 20 * 1000;
//    读取超时
    public int readTimeout = 20 * 1000;

    public static TranslateConfig instance = null;

    /**
     *  获取配置信息 实例化对象
     */
    public static TranslateConfig getInstance(){
        if(instance == null){
            // Created on the first call. Later calls return the same object, so changes to its
            // public fields are seen by every caller.
            instance = new TranslateConfig();
        }
        return instance;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getLanguage() {
        return language;
    }

    public int getVersion() {
        return version;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
