/*
 * Contract for a login plugin. It covers login with a permission array, refreshing and reading
 * user info, logout, permission changes and a numeric login status. Each callback interface here
 * declares no methods.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.UserInfo;

/*
 * 定义了登陆相关接口，实现此接口者为登陆系统的供应方
 */

public interface ILoginService extends IPlugin {

	interface LoginCallback{}
	void login(final int[] permissions,final LoginCallback callback);
	
	interface RefreshCallback{}
	void refreshUserInfo(final RefreshCallback callback);
	
	interface LogoutCallback{ }
	void logout(final LogoutCallback callback);
	
	UserInfo getUserInfo();
	interface PermissionCallback{}

	void changePermission(final int[] permissions,final PermissionCallback callback);
	int getLoginStatus();

}
