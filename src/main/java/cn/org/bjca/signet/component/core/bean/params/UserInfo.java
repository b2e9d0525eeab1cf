package cn.org.bjca.signet.component.core.bean.params;

/**
 * The person a device is activated for: name, ID card number and the card's type.
 */
public class UserInfo {
    /**
     * No checks: all three start null, and any value, empty included, is stored as given.
     */
    private String name;
    private String idCard;
    private String idCardType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }
}
