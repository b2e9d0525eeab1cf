/*
 * Plain holder for two strings, a device value and a project suffix, read and written through
 * accessors.
 */
package cn.org.bjca.signet.component.core.bean.params;

//适配不同业务的设备
public class ProjectCompatibility {
    private String ywqDevice;

    public String getYwqDevice() {
        return ywqDevice;
    }

    public void setYwqDevice(String ywqDevice) {
        this.ywqDevice = ywqDevice;
    }
    //项目后缀名
    private String projectSuffix;
    public String getprojectSuffix() {
        return projectSuffix;
    }

    public void setprojectSuffix(String projectSuffix) {
        this.projectSuffix = projectSuffix;
    }

}
