/*
 * Wraps VivoUnionSDK behind one lazily created shared instance: onApplication stores the app
 * credentials and starts the SDK, and pay later uses them to sign an order that it posts with
 * Volley. login registers an account listener, starts login and requests real-name info. The
 * real-name result is kept in fields that showDialog reads when the player logs out or cancels.
 * That dialog either ends the process for a verified minor or sends everyone else back into login.
 * exitGame forwards the SDK's exit choice to a listener.
 */
package game.qyg.sdk.vivopay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoPayUtil {

	private static VivoPayUtil vivoPayUtil;
	private VivoPayInfo mVivoPayInfo;
	private String appId = "";
	private String cpId = "";
	private String appKey = "";
	/**
	 * Set from the second argument of the SDK login callback; stays at its initial value until a
	 * login succeeds.
	 */
	private String openId = "";

	private AlertDialog.Builder normalDialog;
	/**
	 * Last dialog shown, kept so showDialog can refuse to stack a second one while it is visible.
	 */
	private AlertDialog showIngDialog;
	/**
	 * These three flags are written by the real-name callback in login and read by showDialog;
	 * because the instance is shared, they carry over between login calls.
	 */
	private boolean getRealNameSuccess = false;
	private boolean isAdult = false;
	private boolean isRealName = false;

	private VivoPayUtil() {
	}

	public static VivoPayUtil getInstance() {
		if (vivoPayUtil == null)
			vivoPayUtil = new VivoPayUtil();
		return vivoPayUtil;
	}

	/**
	 * Must run before pay, which signs orders with appKey and sends cpId and appId.
	 */
	public void onApplication(Context context, String appId, String cpId, String appKey,
							  boolean isDebug) {
		VivoConfigInfo config = new VivoConfigInfo();
		config.setPassPrivacy(true);
		this.appId = appId;
		this.cpId = cpId;
		this.appKey = appKey;
		VivoUnionSDK.initSdk(context, appId, isDebug);
	}

	public void onPrivacyAgreed(Context context) {
		VivoUnionSDK.onPrivacyAgreed(context);
	}

	/**
	 * The listener may be null, in which case the player's exit choice is dropped.
	 */
	public void exitGame(final Activity activity, final VivoExitGameListener
			vivoExitGameListener) {
		VivoUnionSDK.exit(activity, new VivoExitCallback() {
			@Override
			public void onExitConfirm() {
				if (vivoExitGameListener != null)
					vivoExitGameListener.onExitConfirm();
			}

			@Override
			public void onExitCancel() {
				if (vivoExitGameListener != null)
					vivoExitGameListener.onExitCancel();
			}
		});
	}

	public void pay(final Activity activity, int points, final int amount, String desc,
					final PayResultListener payResultListener) {
		final Map<String, String> params = new HashMap<>();
		params.put("notifyUrl", "http://113.98.231.125:8051/vcoin/notifyStubAction");
		params.put("orderAmount", amount + "");
		params.put("orderDesc", desc);
		params.put("orderTitle", desc);
		// Fourteen digits in the device's default time zone, e.g. 20240131235959.
		params.put("orderTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		params.put("cpId", cpId);
		params.put("appId", appId);
		// A UUID string of 36 characters loses its 4 hyphens, leaving a 32-character order number
		// that differs on each call.
		params.put("cpOrderNumber", UUID.randomUUID().toString().replaceAll("-", ""));
		params.put("version", "1.0");
		params.put("extInfo", "extInfo_test");
		// The signature is computed before signature and signMethod are added, so neither of them
		// is covered by it.
		String sign = VivoSignUtils.getVivoSign(params, appKey);
		params.put("signature", sign);
		params.put("signMethod", "MD5");
		RequestQueue requestQueue = Volley.newRequestQueue(activity);
		// The target URL can be overridden through the system property vivopay.orderUrl; otherwise
		// the default below is used.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				System.getProperty("vivopay.orderUrl", "https://pay.vivo.com.cn/vcoin/trade"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(s);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only a respCode other than "200" triggers a toast; a successful reply
						// takes no further action here.
						if (!JsonParser.getString(jsonObject, "respCode").equals("200"))
							Toast.makeText(activity, "获取订单错误", Toast.LENGTH_SHORT).show();


					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(activity, "获取参数错误", Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley sends this map as the form-encoded POST body.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		requestQueue.add(stringRequest);
		requestQueue.start();
	}

	/**
	 * Registering the account callback before calling login ensures the login result has a
	 * receiver; the real-name request runs in parallel and may finish before or after login.
	 */
	public void login(final Activity activity, final LoginCallback loginCallback) {
		VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
			@Override
			public void onVivoAccountLogin(String s, String s1, String s2) {
				Log.e("VivoPayUtil", "onVivoAccountLogin");
				openId = s1;
				if (null != loginCallback) // 登录成功回调
					loginCallback.onLogin(activity);
			}

			@Override
			public void onVivoAccountLogout(int i) {
				Log.e("VivoPayUtil", "onVivoAccountLogout");
				// Logout and cancel are not passed to the LoginCallback; both show the compliance
				// dialog instead.
				showDialog(activity, loginCallback);
			}

			@Override
			public void onVivoAccountLoginCancel() {
				//用户取消登录
				Log.e("VivoPayUtil", "onVivoAccountLoginCancel");
				showDialog(activity, loginCallback);
			}
		});
		VivoUnionSDK.login(activity);
		// 获取实名信息
		VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
			@Override
			public void onGetRealNameInfoSucc(boolean isRealName, int age) {
				getRealNameSuccess = true;
				VivoPayUtil.this.isRealName = isRealName;
				// Strictly greater than 18: an age of 19 gives true, while 18 gives false.
				isAdult = age > 18;
				Log.e("VivoPayUtil", "获取实名成功：" + isRealName + " age :" + age);
			}

			@Override
			public void onGetRealNameInfoFailed() {
				Log.e("VivoPayUtil", "获取实名失败：");
				getRealNameSuccess = false;
			}
		});
	}

	private void showDialog(final Activity activity, final LoginCallback callback) {
		// Keeps repeated logout or cancel events from stacking dialogs.
		if (null != showIngDialog && showIngDialog.isShowing()) {
			Log.e("VivoPayUtil", "正在显示：");
			return;
		}
		// The minor branch needs a successful lookup that also reports real-name status; a failed
		// lookup or an unverified account falls to the login prompt.
		if (getRealNameSuccess && isRealName && !isAdult) { // 已实名且非成年人
			normalDialog = new AlertDialog.Builder(activity);
			normalDialog.setTitle("提示");
			normalDialog.setMessage("根据相关规定，只在周五、周六、周日和法定节假日晚上20点-21点为未成年人提供游戏服务");
			// Not cancelable, so the only way to close the dialog is the button.
			normalDialog.setCancelable(false);
			normalDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
					// Finishing the activity alone would leave the process running, so the process
					// is also ended with status 1.
					System.exit(1);
				}
			});
			normalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			showIngDialog = normalDialog.show();
		} else {
			normalDialog = new AlertDialog.Builder(activity);
			normalDialog.setTitle("提示");
			normalDialog.setMessage("根据相关规定，游戏用户需登录且实名认证");
			normalDialog.setCancelable(false);
			normalDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Calling login again registers a fresh account callback and repeats the
					// real-name request, refreshing the flags used above.
					login(activity, callback);
				}
			});
			normalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			showIngDialog = normalDialog.show();
		}
	}

}
