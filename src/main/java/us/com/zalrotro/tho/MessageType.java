/*
 * Integer codes for game and account actions, numbered 0 through 6, with each constant's own
 * comment naming its action.
 */
package us.com.zalrotro.tho;

class MessageType {

	/**
	 *  初始化
	 */
	public static final int Init = 0;
	
	/**
	 *  进入登录界面
	 */
	public static final int Login = 1;
	
	/**
	 *  更新角色信息
	 */
	public static final int UpdateRoleInfo = 2;

	/**
	 *  兑换物品
	 */
	public static final int ExchangeGoods = 3;

	/**
	 *  注销
	 */
	public static final int Loginout = 4;

	/**
	 *  退出游戏
	 */
	public static final int QuitGame = 5;
	
	/**
	 *  用户中心
	 */
	public static final int UserCenter = 6;
	
	
}
