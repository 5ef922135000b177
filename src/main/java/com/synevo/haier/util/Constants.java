/*
 * Holds constants shared across the app: result codes, task status and type codes, and the server
 * endpoint strings. Each endpoint is the common base address joined to a path, fixed when the
 * class initializes. Several end in a query-parameter prefix such as "?Userid=" or "?userid=", so
 * callers append the value directly. The health-plan detail endpoint ends in a bare "?", so
 * callers must supply the whole query string themselves.
 */
package com.synevo.haier.util;

/**
 * Description：The Constants Class for the App
 */
public class Constants {
	
	/**
	 * The error and success codes are the distinct ints 0 and 1, so a result can be checked with
	 * one equality test; nothing here links them to HTTP status numbers.
	 */
	public static final int HTTP_ERR = 0;
	public static final int HTTP_OK = 1;
	
	
	
	// 微信开发者ID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Progress codes run in ascending order: not started 0, in progress 1, complete 2. Nothing
	 * here validates a stored value, so holders must use exactly these numbers.
	 */
	public final static class STATUS {
		public final static int STATUS_NOT_START = 0; // 状态没开始
		public final static int STATUS_ING = 1; // 状态着进行中
		public final static int STATUS_COMP = 2; // 状态完成
	}

	/**
	 * Task kind codes start at 1, so 0 matches none of the types defined here and cannot stand for
	 * a kind.
	 */
	public final static class TYPE {
		public final static int TYPE_RUN = 1; // 跑步类型
		public final static int TYPE_MEDICINAL = 2; // 服药类型
	}

	/**
	 * URL set消息设置
	 */
	public final static class URL {

		// 服务器公共地址
		public static final String common_url = "https://203.0.113.76:8010/";

		// 检测版本更新
		public static final String check_update = common_url + "api/version";

		// 登录
		public static final String user_login = common_url + "api/user/login";

		// 注册
		public static final String user_reg = common_url + "api/user/reg";

		// 检测手机是否注册
		public static final String check_phone = common_url
				+ "api/user/exist?telephone=";

		// 忘记密码
		public static final String forget_password = common_url
				+ "api/user/forget";

		// 上传药物日志
		public static final String upload_medicial_log = common_url
				+ "api/medicinerecord/add";
		// 查询个人详细信息
		public static final String get_mb = common_url
				+ "api/user/getmb?Userid=";

		// 获取保健计划
		public static final String get_health_plan = common_url
				+ "api/homerehabilitation/get?Userid=";

		// 获取保健计划详情信息
		public static final String get_health_plan_detail = common_url
				+ "api/homerehabilitationdetail/get?";

		// 修改用户信息
		public static final String update_user_info = common_url
				+ "api/user/Update";

		// 修改密码
		public static final String update_password = common_url
				+ "api/user/Updatep";

		// 上传运动日志
		public static final String upload_run_log = common_url
				+ "api/sportrecord/add";

		// 运动列表简述
		public static final String get_sports_list = common_url
				+ "api/sportlist/get?userid=";

		// 运动列表一天
		public static final String get_sports_list_day = common_url
				+ "api/sportlistofDay/get?userid=";

		// 获取心跳数据
		public static final String get_heartbeatlist_report = common_url
				+ "api/ratelist/get?userid=";

		// 获取总体评估情况
		public static final String get_general_report = common_url
				+ "api/healthreport/get?userid=";

		// 获取总体评估月情况
		public static final String get_general_month_report = common_url
				+ "api/healthMonthreport/get?userid=";

		// 上传心跳数据
		public static final String upload_rate_log = common_url
				+ "api/rateinfo/add";

		// 获取评估的URL
		public static final String get_pinggu_url = common_url
				+ "api/html5HealthReport";
		// 获取知识的URL
		public static final String get_zhishi_url = common_url
				+ "api/html5Healthknowledge";
	}

}
