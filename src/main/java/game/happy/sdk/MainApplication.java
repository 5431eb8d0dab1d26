/*
 * Application subclass that stores itself in a static field and loads game settings from
 * assets/sdk.properties when the process starts. Other code reads those settings through
 * application.params. initSDK passes the vivo ids and key to VivoPayUtil, reports that privacy was
 * agreed and starts LabelUtil with the label name. getGameActivity returns GameActivity.class as
 * the game screen.
 */
package game.happy.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.qyg.vivosdkhelper.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import game.qyg.sdk.vivopay.VivoPayUtil;

public class MainApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    public static MainApplication application;
    public Params params;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Application.onCreate runs before any activity is created, so the settings are loaded
        // before any screen asks for them.
        params = new Params(this);
    }

    /**
     * 健康游戏忠告图片
     */
    public Drawable getJianKangZhongGao() {
        return getResources().getDrawable(R.drawable.jiankangzhonggao, null);
    }

    /**
     * 用户同意隐私政策后初始化vivo联运SDK和远程标签
     */
    public void initSDK() {
        // Each id and the key come from sdk.properties and are empty strings when a key is absent;
        // the final false is passed to VivoPayUtil as is.
        VivoPayUtil.getInstance().onApplication(this, params.getVivoAppId(), params.getVivoCpId(), params.getVivoAppKey(), false);
        VivoPayUtil.getInstance().onPrivacyAgreed(this);
        LabelUtil.getInstance().init(this, params.getLabelName());
    }

    public Class<? extends Activity> getGameActivity() {
        return GameActivity.class;
    }

    /**
     * 游戏参数，读取assets/sdk.properties
     */
    public static class Params {
        /**
         * Stays empty if the asset cannot be read, so every getter then returns an empty string.
         */
        final Properties values = new Properties();

        Params(Context context) {
            try (InputStream in = context.getAssets().open("sdk.properties")) {
                // Loads through a UTF-8 Reader, so non-ASCII values load correctly;
                // Properties.load with an InputStream would decode as ISO-8859-1.
                values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                // The failure is only logged, and the app keeps running with empty settings.
                Log.e("SDKHelper", "读取sdk.properties失败：" + e.getMessage());
            }
        }

        private String get(String name) {
            // Missing keys give "" rather than null, so a file without a keFuEmail line makes
            // getKeFuEmail return "".
            return values.getProperty(name, "");
        }

        public String getVivoAppId() {
            return get("vivoAppId");
        }

        public String getVivoCpId() {
            return get("vivoCpId");
        }

        public String getVivoAppKey() {
            return get("vivoAppKey");
        }

        public String getLabelName() {
            return get("labelName");
        }

        public String getVivoAdMediaId() {
            return get("vivoAdMediaId");
        }

        public String getVivoAdSplashId() {
            return get("vivoAdSplashId");
        }

        public String getVivoAdRewardId() {
            return get("vivoAdRewardId");
        }

        public String getVivoAdFloatIconId() {
            return get("vivoAdFloatIconId");
        }

        public String getVivoAdNormalBannerId() {
            return get("vivoAdNormalBannerId");
        }

        public String getVivoAdNativeInterId() {
            return get("vivoAdNativeInterId");
        }

        public String getKeFuEmail() {
            return get("keFuEmail");
        }
    }
}
