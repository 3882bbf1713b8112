package com.pelsanex.pay.mobile.iapppaysecservice.payplugin.alipay;

import java.util.ArrayList;

/**
 * 演示用的商品列表
 */
public class ProductList {

	public static class Product extends ProductDetail {
		Product(String subject, String body, String priceText) {
			this.subject = subject;
			this.body = body;
			this.priceText = priceText;
		}
	}

	public ArrayList<Product> getProducts() {
		ArrayList<Product> products = new ArrayList<Product>();
		// Demo data: priceText is display text, with the price after the colon.
		products.add(new Product("金币礼包", "100 个金币", "一口价:0.01"));
		products.add(new Product("钻石礼包", "10 颗钻石", "一口价:1.00"));
		return products;
	}
}
