/*
 * Pay module that can also answer login and more-games requests through Boolean results.
 */
package rentebex.modules;

/**
 * 拓展支付：可接管登录和更多游戏，返回null表示不处理
 */
public abstract class ExtendPay extends BasePay {

	public abstract Boolean onLogin();

	public abstract Boolean onOpenMoreGame();
}
