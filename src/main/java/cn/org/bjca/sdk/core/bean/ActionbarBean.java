package cn.org.bjca.sdk.core.bean;

/**
 * SDK 页面标题栏样式：颜色为 "#RRGGBB" 形式，backIcon 为返回图标的资源 id（0 为默认）。
 */
public class ActionbarBean {

    /**
     * Setters store values as given. No format check is made here on the colour strings.
     */
    private String actionBarColor;
    private String title;
    private String titleColor;
    private int backIcon;

    public String getActionBarColor() {
        return actionBarColor;
    }

    public void setActionBarColor(String actionBarColor) {
        this.actionBarColor = actionBarColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public void setBackIcon(int backIcon) {
        this.backIcon = backIcon;
    }
}
