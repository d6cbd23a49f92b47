/*
 * Builds the authentication request as a POST that parses into CommonData. Each setter stores a
 * single encrypted passport parameter and returns the request so calls can be chained.
 */
package com.valsaro.weshop.module.login;

import com.valsaro.weshop.base.BaseApiRequest;
import com.valsaro.weshop.base.BaseApiRequest.RequestType;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.utils.SecurityUtils;

/**
 * 登录请求
 */
public class LoginRequest extends BaseApiRequest<CommonData> {
	
	public LoginRequest() {
		setApiMethod("beibei.user.auth");
		setRequestType(RequestType.POST);
		setTarget(CommonData.class);
	}

	/**
	 * 以用户名和pwd登录
	 * @param email
	 * @param pwd
	 */
	public LoginRequest setEmailAndPwd(String email, String pwd) {
		try {
			// Email and password are joined with three spaces and encrypted as one string.
			mEntityParams.put("passport", SecurityUtils.encrypt(email+"   "+pwd));
		} catch (Exception e) {
			// If encryption throws, only the stack trace is printed. The passport entry is then
			// not written by this call, and the request is still returned.
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * 以tel和code登录
	 * 将手机号、验证码和tel标识以3个空格分隔，拼接在一起，提交。
	 * @param number 手机号
	 * @param code 验证码
	 */
	public LoginRequest setFastLogin(String number, String code){
		try {
			// Same scheme as the email login, with a trailing tel field marking this as a
			// phone-and-code login.
			mEntityParams.put("passport", SecurityUtils.encrypt(number+"   "+code+"   tel"));
		} catch (Exception e){
			e.printStackTrace();
		}
		return this;
	}
}
