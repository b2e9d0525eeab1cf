/*
 * Holds a list of Disease entries whose id is a String, unlike the int id of
 * SearchDiseResult.Dise.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class SearchDiseaseResult extends YLResult {
    private List<Disease> data;

    public List<Disease> getDiseases() {
        return data;
    }

    public static class Disease {
        private String id;
        private String name;

        /**
         * Leaves both fields null; the two-argument form sets them directly.
         */
        public Disease() {
        }

        public Disease(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
