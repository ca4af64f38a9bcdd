package config;

/**
 * 服务器配置
 */
public class WebConfig {
    /**
     * 服务器根地址，以 / 结尾；请求路径直接拼在后面。A setting: by default the stand-in server on this
     * machine; tests point it at the port their server took.
     */
    public static String baseUrl = "http://127.0.0.1:8089/";
}
