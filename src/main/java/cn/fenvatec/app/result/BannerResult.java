/*
 * Parses and filters the banner list for the home and prescription screens. jsonTo and
 * getJSonString turn the whole result to and from JSON, so it can be stored as text and rebuilt.
 * Banners are grouped by their location code, and each Banner adds a scheme to scheme-less image
 * and target URLs before handing them out through the BannerItem interface.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BannerItem;

/**
 * <pre>
 *     desc   : 首页、处方 的Banner
 * </pre>
 */

public class BannerResult extends YLResult {

    private List<Banner> data;

    public static BannerResult jsonTo(String jsonData) {
        try {
            // Returns null when the text is not valid JSON, so callers must handle null as well as
            // an empty list.
            return new Gson().fromJson(jsonData, BannerResult.class);
        } catch (JsonSyntaxException ex) {
            return null;
        }
    }

    /**
     * 获取所有的Banner
     */
    public List<Banner> getBanners() {
        // Returns the stored list itself, possibly null, with banners of every location code.
        return data;
    }

    /**
     * 底部banner
     */
    public List<Banner> getBottomBanners() {
        // A fresh list is built on each call and is never null; only banners with location 2 are
        // kept.
        List<Banner> bottomBanners = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (Banner banner : data) {
                if (banner.location == 2) {
                    bottomBanners.add(banner);
                }
            }
        }
        return bottomBanners;
    }

    /**
     * 中间banner
     */
    public List<Banner> getCenterBanners() {
        // Same as the bottom filter but keeps location 1; banners with any other code appear only
        // in getBanners.
        List<Banner> centerBanners = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (Banner banner : data) {
                if (banner.location == 1) {
                    centerBanners.add(banner);
                }
            }
        }
        return centerBanners;
    }

    /**
     * 转JSON数据
     */
    public String getJSonString() {
        try {
            // Serializes the whole object, including the unfiltered banner list, in the form
            // jsonTo reads back.
            return new Gson().toJson(this);
        } catch (JsonSyntaxException ex) {
            return "";
        }
    }

    /**
     * 轮播图对象
     */
    public static class Banner implements BannerItem {

        private String id;
        private String img;
        private int location;
        private int scope;
        private String title;
        private int type;
        private String url;

        @Override
        public String getId() {
            return this.id;
        }

        /**
         * 检查url的icon资源是否合法
         * 1、以http开头的图片
         * 2、以任何开头的图片，需要拼上https://才合法。比如：test.com/a.png
         */
        private String checkUrl(String url) {
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                return String.format(Locale.CHINESE, "https://%s", url);
            } else {
                return url;
            }
        }

        @Override
        public String getImageUrl() {
            return this.checkUrl(img);
        }

        @Override
        public String getTargetUrl() {
            return this.checkUrl(url);
        }

        @Override
        public String getTitle() {
            return this.title;
        }

        public String getBackColor() {
            // Always null: the banner supplies no background color.
            return null;
        }
    }
}
