/*
 * Maps view id names to fixed int values. ResourceLoader.getId looks up a field by its name
 * through reflection and parses its value, so each field name is a lookup key that callers depend
 * on. The fields are public static but not final, so they are not compile-time constants: getId
 * reads whatever value a field holds at call time, and assigning to a field changes later lookups.
 * Values fall into three groups by prefix, 0x7f0a, 0x0888 and 0x0988, and no two fields share a
 * value.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar;

public class Id_List {
	
	/**
	 * The first group spans 0x7f0a0000 to 0x7f0a0067, plus two outliers further down. Declaration
	 * order does not follow value order, so check the whole group before choosing a new value.
	 */
	public static int frame						=				0x7f0a0003;		
	public static int titlebar					=				0x7f0a0000;		
	public static int titlebar1					=				0x7f0a0050;		
	public static int tab_1						=				0x7f0a0001;		
	public static int tab_2 					=				0x7f0a0002;		
	public static int type						=				0x7f0a0004;		
	//deno value选择框
	public static int deno  					=				0x7f0a0005;		
	/**
	 * deno_grid is declared next to deno but takes 0x7f0a004f, out of sequence with its
	 * neighbours.
	 */
	public static int deno_grid					=				0x7f0a004f;		
	
	public static int price_ly					=				0x7f0a0006;		
	public static int price						=				0x7f0a0007;		
	public static int id						=				0x7f0a0008;		
	public static int pwd						=				0x7f0a0009;		
	public static int total 					=				0x7f0a000a;		
	public static int btn_ly					=				0x7f0a000b;		
	public static int submit					=				0x7f0a000c;		
	public static int cancel					=				0x7f0a000d;		
	/**
	 * et and tv are declared in swapped order: et holds 0x7f0a000f and tv holds 0x7f0a000e.
	 */
	public static int et	 					=				0x7f0a000f;		
	public static int tv 						=				0x7f0a000e;		
	public static int pay_logo					=				0x7f0a0010;		
	public static int account_ly				=				0x7f0a0011;		
	public static int account					=				0x7f0a0013;		
	public static int account_label				=				0x7f0a0012;		
	public static int balance_ly				=				0x7f0a0014;		
	public static int balance 					=				0x7f0a0015;		
	public static int charge_text 				=				0x7f0a0016;		
	public static int cp_ly						=				0x7f0a0017;		
	public static int cp_phone_label	 		=				0x7f0a0018;		
	public static int cp_phone		 			=				0x7f0a0019;		
	public static int app_icon		 			=				0x7f0a001a;		
	public static int chargepoint_tv	 		=				0x7f0a001b;		
	public static int fee_ly 		 			=				0x7f0a001c;		
	public static int price_tv 					=				0x7f0a001d;		
	public static int aibeibi_price_ly 			=				0x7f0a001e;		
	public static int price_aibeibi_tv 			=				0x7f0a001f;		
	public static int price_unit 				=				0x7f0a0020;		
	public static int pay_btn 					=				0x7f0a0021;		
	public static int more_pay 					=				0x7f0a0022;		
	public static int first_pay_btn_ly 			=				0x7f0a0023;		
	public static int cheap 					=				0x7f0a0024;		
	public static int cp_tip 					=				0x7f0a0025;		
	/**
	 * From here the values jump to the 0x7f0a0040 range and later return to 0x7f0a0026 through
	 * 0x7f0a0039.
	 */
	public static int warn 						=				0x7f0a0040;		
	public static int item_text 				=				0x7f0a0042;		
	public static int item	 					=				0x7f0a0041;		
	public static int pay_charge_btn			=				0x7f0a0043;		
	public static int aibeibi	 				=				0x7f0a0044;		
	public static int unit		 				=				0x7f0a0045;		
	public static int text		 				=				0x7f0a0048;		
	public static int btn 						=				0x7f0a0047;		
	public static int pay_type_warn 			=				0x7f0a0049;		
	public static int pay_charge_option 		=				0x7f0a004a;		
	public static int grid 						=				0x7f0a0046;		
	public static int pay_type_grid 			=				0x7f0a004b;		
	public static int pay_type_tip 				=				0x7f0a004c;		
	public static int szf_deno_tip 				=				0x7f0a004d;		
	public static int pay_tip 					=				0x7f0a004e;		
	/**
	 * t_title at 0x7f0a0051 follows pay_tip at 0x7f0a004e, because 0x7f0a0050 is taken by
	 * titlebar1, declared near the top.
	 */
	public static int t_title 					=				0x7f0a0051;		
	/**
	 * The dialog ids mix ranges: dlg_tv and dlg_sure sit at 0x7f0a002b and 0x7f0a002c, while
	 * dlg_cancel and dlg_tip use 0x7f0a0053 and 0x7f0a0052.
	 */
	public static int dlg_tv 					=				0x7f0a002b;		
	public static int dlg_sure 					=				0x7f0a002c;		
	public static int dlg_cancel				=				0x7f0a0053;		
	public static int dlg_tip 					=				0x7f0a0052;		
	/**
	 * The ld_ ids fill 0x7f0a0026 to 0x7f0a002a, the gap just below dlg_tv.
	 */
	public static int ld_tip_title 				=				0x7f0a0026;		
	public static int ld_tip 					=				0x7f0a0027;		
	public static int ld_kefu 					=				0x7f0a0028;		
	public static int ld_sure 					=				0x7f0a0029;		
	public static int ld_cancel 				=				0x7f0a002a;		
	public static int pay_btn_img 				=				0x7f0a002d;		
	public static int pay_text_ly 				=				0x7f0a002e;		
	public static int pay_btn_text 				=				0x7f0a0030;		
	public static int pay_btn_discount 			=				0x7f0a0031;		
	public static int pay_btn_arrow 			=				0x7f0a002f;		
	public static int contentbar 				=				0x7f0a0032;		
	public static int entrybar 					=				0x7f0a0037;		
	public static int indexbar 					=				0x7f0a0033;		
	public static int index_title 				=				0x7f0a0034;		
	public static int seportor 					=				0x7f0a0035;		
	public static int index_ly 					=				0x7f0a0036;		
	public static int scroll 					=				0x7f0a0038;		
	public static int gamecard_deno_tip		 	=				0x7f0a0039;		
	public static int gamecard_charge_amount 	=				0x7f0a003a;		
	public static int gamecard_pay_amount 		=				0x7f0a003b;		
	public static int gamecard_denomination_grid=				0x7f0a003c;		
	public static int gamecard_card_deno 		=				0x7f0a003d;		
	public static int card_pwd 					=				0x7f0a003f;		
	public static int card_num 					=				0x7f0a003e;		
	public static int charge_date 				=				0x7f0a0054;		
	public static int charge_content 			=				0x7f0a0055;		
	public static int charge_ware 				=				0x7f0a0056;		
	public static int charge_cp	 				=				0x7f0a0057;		
	public static int pay_old_pwd 				=				0x7f0a0058;		
	public static int pay_new_pwd 				=				0x7f0a0059;		
	public static int pay_confirm_pwd 			=				0x7f0a005a;		
	public static int display_pwd_check 		=				0x7f0a005b;		
	public static int tv_msg 					=				0x7f0a005c;		
	public static int rb_tip 					=				0x7f0a005d;		
	public static int btn_sure 					=				0x7f0a005e;		
	public static int pay_list 					=				0x7f0a005f;		
	public static int pay_list_null 			=				0x7f0a0060;		
	public static int pay_account_text 			=				0x7f0a0061;		
	public static int pay_account 				=				0x7f0a0062;		
	public static int pay_pwd 					=				0x7f0a0063;		
	public static int protocol_check_ly 		=				0x7f0a0064;		
	public static int protocol_check 			=				0x7f0a0065;		
	public static int protocol_tv 				=				0x7f0a0066;		
	public static int tips						=				0x7f0a0067;		
	/**
	 * These two lie well outside the rest of the first group, at 0x7f0a013a and 0x7f0a0140.
	 */
	public static int gamecard_goods_name		=				0x7f0a013a;	
	public static int paytext		=				0x7f0a0140;	
	
	/**
	 * The second group counts up from 0x08888881 as if its hex digits were decimal. After
	 * 0x08888899 comes 0x08888900, so 0x0888889a through 0x0888889f are unused.
	 */
	public static int main_title_ly			=				0x08888881;		
	public static int lmain_box 						  =0x08888882;
	public static int lmain_arrow 						  =0x08888883;
	public static int lmain_chargepoint_ly 						  =0x08888884;
	public static int ltv_pay_name_text = 0x08888885;
	public static int lcp_arrow = 0x08888886;
	public static int lmain_content_ly = 0x08888887;
	public static int ltv_content_text = 0x08888888;
	public static int ltv_content =0x08888889;
	public static int lmain_cp_ly = 0x08888890;
	public static int ltv_cpname_text = 0x08888891;
	public static int ltv_cpname = 0x08888892;
	public static int lmain_cpphone_ly = 0x08888893;
	public static int ltv_cpphone = 0x08888894;
	public static int ltv_cpphone_text = 0x08888895;
	public static int lmain_fee_ly = 0x08888896;
	public static int lpay_fee_text = 0x08888897;
	public static int lsp_fee = 0x08888898;
	public static int ltv_fee = 0x08888899;
	public static int lmoney_ly = 0x08888900;
	public static int tv_pname = 0x08888901;
	public static int ltv_price = 0x08888902;
	public static int lpay_aibeibi_ly = 0x08888903;
	public static int ltv_aibeibi = 0x08888904;
	public static int ltv_unit_name = 0x08888905;
	public static int fast_pay_ly = 0x08888906;
	public static int first_pay_tip = 0x08888907;
	public static int lfirst_pay_btn_ly=0x08888908;
	public static int ltv_pay_name =0x08888909;
	
	
	/**
	 * This run continues the 0x0888 group from 0x08888910 to 0x08888925, and then accountview
	 * switches to the 0x0988 prefix.
	 */
	public static int common_titlebar	= 0x08888910;	
	public static int card_type	= 0x08888911;	
	public static int card_deno	= 0x08888912;	
	public static int set_account	= 0x08888913;	
	public static int check	= 0x08888914;	
	public static int switch_account	= 0x08888915;	
	public static int modifypwd	= 0x08888916;	
	public static int scrollView	= 0x08888917;	
	public static int contact	= 0x08888918;	
	public static int email_warn	= 0x08888919;	
	public static int phone_warn	= 0x08888920;	
	public static int regUser	= 0x08888921;	
	public static int email	= 0x08888922;	
	public static int phone	= 0x08888923;	
	public static int line4	= 0x08888924;	
	public static int line9	= 0x08888925;		
	public static int accountview	= 0x09888926;	
	public static int chargeview	= 0x09888927;	
	public static int chargeviewL	= 0x09888928;
	/**
	 * pay_charge and the eight fields after it reuse the low digits of scrollView through line9,
	 * 0x...17 to 0x...25, but under the 0x0988 prefix, so they do not collide.
	 */
	public static int pay_charge =0x09888917;
	public static int pay_charge_tip =0x09888918;
	public static int pay_charge_name =0x09888919;
	public static int pay_tip_ly =0x09888920;
	public static int pay_account_ly =0x09888921;
	public static int aipay_fb_text =0x09888922;
	public static int aipay_fb_charge =0x09888923;
	public static int aipay_fb_account =0x09888924;
	public static int aipay_fb_line =0x09888925;
	/**
	 * These last two continue the 0x0988 group past chargeviewL, the highest value declared before
	 * them.
	 */
	public static int apy_yjzf_btn =0x09888929;
	public static int apy_yjzf_btn_ly =0x09888930;
}
