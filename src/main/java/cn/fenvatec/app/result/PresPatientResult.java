/*
 * Wraps the patient details attached to a prescription and turns the patient's integer flags into
 * Chinese display text. The nested PresPatient holds the raw fields. Its small getters map each
 * flag to a word such as 无/有 or 正常/异常, and the history getters add the detail text when there is
 * any. getFormatDesc stitches those words into an HTML fragment, and getNextTip builds one caution
 * sentence from the flags that are set to 1. Nothing is cached, so every call re-reads the current
 * field values.
 */
package cn.fenvatec.app.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

/**
 * 方剂-患者信息
 */
public class PresPatientResult extends YLResult{

    /**
     * Unlike the other result classes, getPresPatient returns this field without a null fallback,
     * so callers must check for null themselves.
     */
    private PresPatient data;

    public PresPatient getPresPatient() {
        return data;
    }


    public static class PresPatient {
        private String name;
        private String age; //58岁
        private int sex; // 性别，1:男，0:女

        private int is_show_children; // 是否为儿童：0:不显示，1:显示
        private int is_info_full; // 是否完善，-1:-1表示专属信息确认；非0：表示已保存,显示修改按钮；0：显示保存

        private int is_show_pregnancy; //是否显示怀孕字段
        private int is_pregnancy; // 是否怀孕，1:是 0:否
        private int is_liver_kidney; // 肝肾功能，0:正常 1:异常
        private int is_allergy; // 过敏史，0:无 1:有
        private String allergy_info; // 过敏史详情
        private int is_now_dise; // 是否有现病史，0:无 1:有
        private String now_dise_info; //现病史详情
        private int is_old_dise; // 是否有既往病史，0:无 1:有
        private String old_dise_info; // 既往病史详情
        private int is_famille_dise; // 是否有家族病史，0:无 1:有
        private String famille_dise_info; //家族病史详情

        public String getName() {
            return name;
        }

        public String getAge() {
            return age;
        }

        /**
         * Any nonzero value counts as a child, not just 1.
         */
        public boolean isChild() {
            return is_show_children != 0;
        }

        /**
         * Returns an empty string rather than null when the patient is not a child, so the result
         * can be concatenated directly.
         */
        public String getChild() {
            String child = "";
            if (isChild()) {
                child = "儿童";
            }
            return child;
        }

        /**
         * Every value other than 1, including the default 0 of a missing field, gives 女.
         */
        public String getGender() {
            return sex == 1 ? "男" : "女";
        }

        public int getInfoFull() {
            return is_info_full;
        }

        /**
         * This is true for -1 as well as for positive values. For example, is_info_full = -1 makes
         * both infoFull and infoConfirm true, while 2 makes infoFull true and infoConfirm false.
         */
        public boolean infoFull() {
            return is_info_full != 0;
        }

        public boolean infoConfirm() {
            return is_info_full == -1;
        }

        // 显示怀孕字段
        public String getPregnant() {
            if (0 != is_show_pregnancy){
                if (is_pregnancy == 0) {
                    return "否";
                } else if (is_pregnancy == 1) {
                    return "是";
                } else {
                    return "未填";
                }
            } else {
                return "";
            }
        }

        // 显示怀孕字段
        public String getPregnantSimple() {
            if (0 != is_show_pregnancy){
                if (is_pregnancy == 0) {
                    return "否";
                } else if (is_pregnancy == 1) {
                    return "是";
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }

        /**
         * Values other than 0 or 1 fall through and give an empty string.
         */
        public String getLiver() {
            String liver = "";
            if (is_liver_kidney == 0) {
                liver = "正常";
            } else if (is_liver_kidney == 1) {
                liver = "异常";
            }
            return liver;
        }

        /**
         * A value of 1 with allergy_info "青霉素" gives "有，青霉素", and 1 with empty or null info gives
         * just "有". The three disease-history getters below follow the same pattern.
         */
        public String getAllergy() {
            String allergy = "";
            if (is_allergy == 0) {
                allergy = "无";
            } else if (is_allergy == 1) {
                allergy = "有" + ( TextUtils.isEmpty(allergy_info) ? "" : ("，" + allergy_info));
            }
            return allergy;
        }

        public String getNowDise() {
            String nowDise = "";
            if (is_now_dise == 0) {
                nowDise = "无";
            } else if (is_now_dise == 1) {
                nowDise = "有" + (TextUtils.isEmpty(now_dise_info) ? "" : ("，" + now_dise_info));
            }
            return nowDise;
        }

        public String getOldDise() {
            String oldDise = "";
            if (is_old_dise == 0) {
                oldDise = "无";
            } else if (is_old_dise == 1) {
                oldDise = "有" + (TextUtils.isEmpty(old_dise_info) ? "" : ("，" + old_dise_info));
            }
            return oldDise;
        }

        public String getFamilleDise() {
            String familleDise = "";
            if (is_famille_dise == 0) {
                familleDise = "无";
            } else if (is_famille_dise == 1) {
                familleDise = "有" + (TextUtils.isEmpty(famille_dise_info) ? "" : ("，" + famille_dise_info));
            }
            return familleDise;
        }

        /**
         * Builds an HTML string from font tags. Each label uses one fixed colour. A value gets a
         * second colour only when its flag equals 1, so abnormal or present items stand out and
         * normal ones keep the default text colour.
         */
        public String getFormatDesc() {
            StringBuilder builder = new StringBuilder();
            // The pregnancy label and value are added only when is_show_pregnancy is nonzero, so
            // this section can be absent and the string may then begin with the liver section.
            if (is_show_pregnancy != 0) {
                builder.append("<font color='#878787'>").append("是否有孕：").append("</font>");
                String isPregnat = getPregnantSimple();
                // getPregnantSimple is used here so that an unknown pregnancy value leaves the
                // value blank instead of showing 未填.
                builder.append(is_pregnancy == 1 ? "<font color='#222222'>" + isPregnat + "</font>" : isPregnat);
            }
            if (builder.length() > 0) {
                // Entries are separated by a run of non-breaking-space entities wrapped in plain
                // spaces.
                builder.append(" &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp ");
            }
            builder.append("<font color='#878787'>").append("肝肾功能：").append("</font>");
            String liverDesc = getLiver();
            // For example, is_liver_kidney = 1 wraps 异常 in the highlight tag, while 0 appends 正常
            // untagged.
            builder.append(is_liver_kidney == 1 ? "<font color='#222222'>" + liverDesc + "</font>" : liverDesc);
            if (builder.length() > 0) {
                builder.append(" &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp ");
            }
            builder.append("<font color='#878787'>").append("过敏史：").append("</font>");
            String allergyDesc = getAllergy();
            builder.append(is_allergy == 1 ? "<font color='#222222'>" + allergyDesc + "</font>" : allergyDesc);
            if (builder.length() > 0) {
                builder.append(" &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp ");
            }
            builder.append("<font color='#878787'>").append("现病史：").append("</font>");
            String nowDiseDesc = getNowDise();
            builder.append(is_now_dise == 1 ? "<font color='#222222'>" + nowDiseDesc + "</font>" : nowDiseDesc);
            if (builder.length() > 0) {
                builder.append(" &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp ");
            }
            builder.append("<font color='#878787'>").append("既往病史：").append("</font>");
            String oldDiseDesc = getOldDise();
            builder.append(is_old_dise == 1 ? "<font color='#222222'>" + oldDiseDesc + "</font>" : oldDiseDesc);
            if (builder.length() > 0) {
                builder.append(" &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp ");
            }
            builder.append("<font color='#878787'>").append("家族病史：").append("</font>");
            String familleDiseDesc = getFamilleDise();
            builder.append(is_famille_dise == 1 ? "<font color='#222222'>" + familleDiseDesc + "</font>" : familleDiseDesc);
            return builder.toString();
        }

        /**
         * Joins the phrases for flags equal to 1 with "，", then appends the caution and puts 患者 in
         * front. For example, pregnancy shown and set plus allergy set gives "患者为孕妇，有过敏史，开药需谨慎".
         * Liver 1 adds "肝肾功能异常" through getLiver.
         */
        public String getNextTip() {
            StringBuilder builder = new StringBuilder();
            if (is_show_pregnancy != 0 && is_pregnancy == 1) {
                if (builder.length() > 0) {
                    builder.append("，");
                }
                builder.append("为孕妇");
            }
            if (is_liver_kidney == 1) {
                if (builder.length() > 0) {
                    builder.append("，");
                }
                builder.append("肝肾功能").append(getLiver());
            }
            if (is_allergy == 1) {
                if (builder.length() > 0) {
                    builder.append("，");
                }
                builder.append("有过敏史");
            }
            if (is_now_dise == 1) {
                if (builder.length() > 0) {
                    builder.append("，");
                }
                builder.append("有现病史");
            }
            if (is_old_dise == 1) {
                if (builder.length() > 0) {
                    builder.append("，");
                }
                builder.append("有既往病史");
            }
            if (is_famille_dise == 1) {
                if (builder.length() > 0) {
                    builder.append("，");
                }
                builder.append("有家族病史");
            }
            // If no flag is set, no caution or prefix is added and the method returns an empty
            // string.
            if (builder.length() > 0) {
                builder.append("，");
                builder.append("开药需谨慎");
                builder.insert(0, "患者");
            }
            return builder.toString();
        }
    }


}
