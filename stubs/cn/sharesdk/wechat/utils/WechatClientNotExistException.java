// Stand-in for ShareSDK's WeChat error (not served by any registry): reported when no WeChat client is installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
