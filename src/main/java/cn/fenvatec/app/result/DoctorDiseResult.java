package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * The doctor's diseases (or the ones the doctor may like): id and name of each.
 */
public class DoctorDiseResult extends YLResult {
    private List<Dise> data;

    /**
     * Null, not empty, when the response has no data; check it before iterating.
     */
    public List<Dise> getDises() {
        return data;
    }

    public static class Dise {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
