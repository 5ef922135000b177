package com.synevo.haier.thirdlogin;

import cn.sharesdk.framework.Platform;

/**
 * 注册界面的监听器
 */
public interface SignupListener {
	/** 是否需要在提交注册前注册用户 */
	public boolean isSignup();
	
	/** 实现注册的逻辑 */
	public boolean doSignup(Platform plat);
}
