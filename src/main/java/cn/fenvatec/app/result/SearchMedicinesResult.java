/*
 * Models a medicine search response as a list of Medicines entries, each holding an id, image,
 * name, package spec, company, generic name and detail string. Nothing here sets a field, so each
 * getter returns its field as given, or null. getMedicines returns the list itself, not a copy.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class SearchMedicinesResult extends YLResult {

    private List<Medicines> data;

    public List<Medicines> getMedicines() { return data; }

    public static class Medicines {

        private String id;
        private String small_img;
        private String name;
        private String package_spec;
        private String company_name;
        private String detail;
        private String generic_name;

        public String getId() {
            return id;
        }

        public String getSmallImg() {
            return small_img;
        }

        public String getName() {
            return name;
        }

        public String getPackageSpec() {
            return package_spec;
        }

        public String getCompanyName() {
            return company_name;
        }

        public String getDetailUrl() {
            return detail;
        }

        public String getGenericName() {
            return generic_name;
        }
    }
}
