package com.pelsanex.statistics;

/**
 * Counters for one statistic kind, told apart by TYPE.
 */
public class ClientStat {
	// 点击数
	public int hitCount;
	// 请求结果
	public int requestCount;
	// 成功数
	public int successCount;
	// 失败数
	public int failCount;
	// 区分类型
	public String TYPE;
}
