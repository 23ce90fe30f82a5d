package com.ixlerio.onetouchquicksend;

/**
 * <pre>
 * desc   ：微信支付应用号配置
 */
public class Constants {
    // 商户号
    public static final String MCH_ID = "YOUR_MCH_ID";

    // 应用appid
    public static final String APP_ID = "YOUR_APP_ID";

    // API密钥，在商户平台设置
    public static final String API_KEY = "YOUR_API_KEY";
}
