package com.pelsanex.plat;

/**
 * 
 * 类描述：检查应用程序后回调的接口类
 * 
 */
public interface ICheckAppCallback {
	/*检查成功*/
	int CHECK_SUCCESS=0x00000000;
	/*检查失败*/
	int CHECK_FAILED=0x00000001;

	/*
	 * @brief 在检测应用程序完成后被回调
	 * @param checkResult 检查的结果
	 * @param checkResult =CHECK_SUCCESS，检查成功
	 * @param checkResult =CHECK_FAILED，检查失败
	 */
	void onCheckFinish(int checkResult);
	
}
