/*
 * Application subclass whose onCreate runs the process-wide startup sequence. It first publishes
 * itself as AppConfig.context, which the prefs and rater calls below are given. It then sets
 * constants and copies an empty database asset when no database file exists. Next it opens the
 * database and initializes prefs, language data and language utilities, and finally it records the
 * launch.
 */
package com.jaldalia.genlang.tools;

import app.core.AppConfigInit;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import config.AppConfig;

import app.translate2.ApiConfig;
import app.translate2.AppRater;
import app.translate2.DbUtil;
import app.translate2.LocaleFlags;
import app.translate2.PrefsUtils;

import lang.LangUtil;

public class globo extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.context = this;
        AppConfigInit.setConstants();

        // check db file existing (create db if needed)
        if (!DbUtil.databaseExists()==true) {
            DbUtil.openDatabase();
            DbUtil.copyAsset("app_empty.db");
        }

        // open db
        DbUtil.initOnce();

        // init prefs
        PrefsUtils.initPrefs(AppConfig.context);

        // load language data
        LocaleFlags.loadLanguageData();

        // init lang util
        LangUtil.init();

        // init ratings
        AppRater.recordLaunch(AppConfig.context);

        ApiConfig.fillSecrets();

        // update prefs
        PrefsUtils.recordLaunch();

    }

}
