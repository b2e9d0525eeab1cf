/*
 * Holds a note's detail as a plain tree of mutable beans: the result carries one DataBean, which
 * groups eight section beans and a list of remark strings. Six of the sections (digest, effect,
 * feel, notice, proces, view) share the same nine fields: ids, status, a model block,
 * refuse_status and an image list. BasicBean instead holds paired text fields, and InfoBean holds
 * header numbers, times and a fee. No method computes or validates anything: every getter returns
 * the stored reference and every setter replaces it. Unset numbers therefore read as 0, and unset
 * objects and lists read as null.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * Adds a single nested payload to what YLResult carries; getData returns null until setData is
 * called or the field is filled some other way.
 */
public class ModifyNoteDetailResult extends YLResult {

    /**
     * Only field this class adds; it stays null when nothing has filled it, so callers must check
     * it before walking into the sections.
     */
    private DataBean data;

    /**
     * Returns the live DataBean, not a copy, so edits made through it change this result.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Groups the sections of one note; each section field is independent, so any of them may be
     * null while the others are set.
     */
    public static class DataBean {

        /**
         * Unlike the six uniform sections below, the basic section is a BasicBean with its own set
         * of paired text fields.
         */
        private BasicBean basic;
        private DigestBean digest;
        private EffectBean effect;
        private FeelBean feel;
        /**
         * Info is the only section whose id is a String rather than an int.
         */
        private InfoBean info;
        private NoticeBean notice;
        private ProcesBean proces;
        private ViewBean view;
        /**
         * Remarks are plain strings kept in list order; the field is null, not empty, when nothing
         * was set, so check for null before iterating.
         */
        private List<String> refuse_remark;

        public BasicBean getBasic() {
            return basic;
        }

        public void setBasic(BasicBean basic) {
            this.basic = basic;
        }

        public DigestBean getDigest() {
            return digest;
        }

        public void setDigest(DigestBean digest) {
            this.digest = digest;
        }

        public EffectBean getEffect() {
            return effect;
        }

        public void setEffect(EffectBean effect) {
            this.effect = effect;
        }

        public FeelBean getFeel() {
            return feel;
        }

        public void setFeel(FeelBean feel) {
            this.feel = feel;
        }

        public InfoBean getInfo() {
            return info;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        public NoticeBean getNotice() {
            return notice;
        }

        public void setNotice(NoticeBean notice) {
            this.notice = notice;
        }

        public ProcesBean getProces() {
            return proces;
        }

        public void setProces(ProcesBean proces) {
            this.proces = proces;
        }

        public ViewBean getView() {
            return view;
        }

        public void setView(ViewBean view) {
            this.view = view;
        }

        /**
         * Returns the same list object that was stored, so adding or removing entries through it
         * alters this bean.
         */
        public List<String> getRefuse_remark() {
            return refuse_remark;
        }

        public void setRefuse_remark(List<String> refuse_remark) {
            this.refuse_remark = refuse_remark;
        }

        /**
         * Each value field here comes with a _u counterpart of the same type, except curecycle,
         * whose counterpart is declared as Object. The pairs are independent fields, and nothing
         * keeps them in step.
         */
        public static class BasicBean {

            /**
             * Numeric ids default to 0 when unset, which cannot be told apart from a real id of 0.
             */
            private int id;
            /**
             * Created and updated are kept as raw text, so any date parsing, and the format it
             * expects, is left to the caller.
             */
            private String created;
            private String updated;
            /**
             * An int that defaults to 0; nothing here checks it against any other id in the tree.
             */
            private int note_info_id;
            /**
             * status and refuse_status are bare ints with no range check, so any value, including
             * negatives, is stored and returned as is.
             */
            private int status;
            private String disetype;
            private String disetype_u;
            private String cureplan;
            private String cureplan_u;
            private String curecycle;
            /**
             * Declared as Object, so it may hold a string, a number or another value; callers must
             * test its type before casting, because a wrong cast throws ClassCastException.
             */
            private Object curecycle_u;
            private String sadtime;
            private String sadtime_u;
            private String sadhospital;
            private String sadhospital_u;
            private String cureresult;
            private String cureresult_u;
            /**
             * Stored exactly as given; nothing trims it, checks length or rejects an empty string.
             */
            private String basicinfo;
            private String basicinfo_u;
            private int refuse_status;
            /**
             * Image list with an unknown element type; readers get Object elements and must
             * inspect each one, and a null list means nothing was set.
             */
            private List<?> img;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getCreated() {
                return created;
            }

            public void setCreated(String created) {
                this.created = created;
            }

            public String getUpdated() {
                return updated;
            }

            public void setUpdated(String updated) {
                this.updated = updated;
            }

            public int getNote_info_id() {
                return note_info_id;
            }

            public void setNote_info_id(int note_info_id) {
                this.note_info_id = note_info_id;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getDisetype() {
                return disetype;
            }

            public void setDisetype(String disetype) {
                this.disetype = disetype;
            }

            public String getDisetype_u() {
                return disetype_u;
            }

            public void setDisetype_u(String disetype_u) {
                this.disetype_u = disetype_u;
            }

            public String getCureplan() {
                return cureplan;
            }

            public void setCureplan(String cureplan) {
                this.cureplan = cureplan;
            }

            public String getCureplan_u() {
                return cureplan_u;
            }

            public void setCureplan_u(String cureplan_u) {
                this.cureplan_u = cureplan_u;
            }

            public String getCurecycle() {
                return curecycle;
            }

            public void setCurecycle(String curecycle) {
                this.curecycle = curecycle;
            }

            /**
             * Returns whatever object was stored; for example, a stored Integer 3 comes back as an
             * Object that must be cast to Integer, not to String.
             */
            public Object getCurecycle_u() {
                return curecycle_u;
            }

            public void setCurecycle_u(Object curecycle_u) {
                this.curecycle_u = curecycle_u;
            }

            public String getSadtime() {
                return sadtime;
            }

            public void setSadtime(String sadtime) {
                this.sadtime = sadtime;
            }

            public String getSadtime_u() {
                return sadtime_u;
            }

            public void setSadtime_u(String sadtime_u) {
                this.sadtime_u = sadtime_u;
            }

            public String getSadhospital() {
                return sadhospital;
            }

            public void setSadhospital(String sadhospital) {
                this.sadhospital = sadhospital;
            }

            public String getSadhospital_u() {
                return sadhospital_u;
            }

            public void setSadhospital_u(String sadhospital_u) {
                this.sadhospital_u = sadhospital_u;
            }

            public String getCureresult() {
                return cureresult;
            }

            public void setCureresult(String cureresult) {
                this.cureresult = cureresult;
            }

            public String getCureresult_u() {
                return cureresult_u;
            }

            public void setCureresult_u(String cureresult_u) {
                this.cureresult_u = cureresult_u;
            }

            public String getBasicinfo() {
                return basicinfo;
            }

            public void setBasicinfo(String basicinfo) {
                this.basicinfo = basicinfo;
            }

            public String getBasicinfo_u() {
                return basicinfo_u;
            }

            public void setBasicinfo_u(String basicinfo_u) {
                this.basicinfo_u = basicinfo_u;
            }

            public int getRefuse_status() {
                return refuse_status;
            }

            public void setRefuse_status(int refuse_status) {
                this.refuse_status = refuse_status;
            }

            /**
             * Returns the stored list itself; through List<?> a caller can read elements but
             * cannot add any except null without an unchecked cast.
             */
            public List<?> getImg() {
                return img;
            }

            public void setImg(List<?> img) {
                this.img = img;
            }
        }

        /**
         * First of six sections that share the same nine fields: id, note_info_id, status,
         * modeltype, modelword, modelwav, modelwavlen, refuse_status and an image list.
         */
        public static class DigestBean {

            private int id;
            private int note_info_id;
            private int status;
            /**
             * modeltype is an int with no check, so any value is stored and returned unchanged,
             * and it reads as 0 when unset.
             */
            private int modeltype;
            private String modelword;
            /**
             * Held as text and returned exactly as stored; nothing checks its form.
             */
            private String modelwav;
            /**
             * The length is held as text, so arithmetic needs a parse such as Integer.parseInt.
             * That parse turns "12" into 12 but throws NumberFormatException for null or for text
             * such as "3s".
             */
            private String modelwavlen;
            private int refuse_status;
            /**
             * In this section the image list is untyped, whereas the other five uniform sections
             * declare List<ImgBean>; elements read back as Object.
             */
            private List<?> img;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getNote_info_id() {
                return note_info_id;
            }

            public void setNote_info_id(int note_info_id) {
                this.note_info_id = note_info_id;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getModeltype() {
                return modeltype;
            }

            public void setModeltype(int modeltype) {
                this.modeltype = modeltype;
            }

            public String getModelword() {
                return modelword;
            }

            public void setModelword(String modelword) {
                this.modelword = modelword;
            }

            public String getModelwav() {
                return modelwav;
            }

            public void setModelwav(String modelwav) {
                this.modelwav = modelwav;
            }

            public String getModelwavlen() {
                return modelwavlen;
            }

            public void setModelwavlen(String modelwavlen) {
                this.modelwavlen = modelwavlen;
            }

            public int getRefuse_status() {
                return refuse_status;
            }

            public void setRefuse_status(int refuse_status) {
                this.refuse_status = refuse_status;
            }

            /**
             * Returns the stored list itself, so a caller sees later changes to it, and the
             * caller's own changes affect this bean.
             */
            public List<?> getImg() {
                return img;
            }

            public void setImg(List<?> img) {
                this.img = img;
            }
        }

        /**
         * Same nine fields as DigestBean, but the image list is typed to EffectBean.ImgBean.
         */
        public static class EffectBean {

            private int id;
            private int note_info_id;
            private int status;
            private int modeltype;
            private String modelword;
            private String modelwav;
            private String modelwavlen;
            private int refuse_status;
            /**
             * Null when unset; an empty list and a null list are different states, and callers
             * must handle both.
             */
            private List<ImgBean> img;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getNote_info_id() {
                return note_info_id;
            }

            public void setNote_info_id(int note_info_id) {
                this.note_info_id = note_info_id;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getModeltype() {
                return modeltype;
            }

            public void setModeltype(int modeltype) {
                this.modeltype = modeltype;
            }

            public String getModelword() {
                return modelword;
            }

            public void setModelword(String modelword) {
                this.modelword = modelword;
            }

            public String getModelwav() {
                return modelwav;
            }

            public void setModelwav(String modelwav) {
                this.modelwav = modelwav;
            }

            public String getModelwavlen() {
                return modelwavlen;
            }

            public void setModelwavlen(String modelwavlen) {
                this.modelwavlen = modelwavlen;
            }

            public int getRefuse_status() {
                return refuse_status;
            }

            public void setRefuse_status(int refuse_status) {
                this.refuse_status = refuse_status;
            }

            public List<ImgBean> getImg() {
                return img;
            }

            public void setImg(List<ImgBean> img) {
                this.img = img;
            }

            /**
             * Each uniform section declares its own ImgBean with the same two String fields, yet
             * they are distinct types. A List<EffectBean.ImgBean> cannot be passed where a
             * List<FeelBean.ImgBean> is expected, so moving images between sections means copying
             * each entry.
             */
            public static class ImgBean {

                /**
                 * Image ids are Strings, while the enclosing section's id is an int; both are
                 * stored exactly as given.
                 */
                private String id;
                /**
                 * Stored as given; nothing checks that it is non-empty or well formed.
                 */
                private String doc_sub_img;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getDoc_sub_img() {
                    return doc_sub_img;
                }

                public void setDoc_sub_img(String doc_sub_img) {
                    this.doc_sub_img = doc_sub_img;
                }
            }
        }

        /**
         * Same shape as EffectBean; its ImgBean is a separate nested type with identical fields.
         */
        public static class FeelBean {

            private int id;
            private int note_info_id;
            private int status;
            private int modeltype;
            private String modelword;
            private String modelwav;
            private String modelwavlen;
            private int refuse_status;
            /**
             * Typed to FeelBean.ImgBean, so only entries of that nested class fit in this list.
             */
            private List<ImgBean> img;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getNote_info_id() {
                return note_info_id;
            }

            public void setNote_info_id(int note_info_id) {
                this.note_info_id = note_info_id;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getModeltype() {
                return modeltype;
            }

            public void setModeltype(int modeltype) {
                this.modeltype = modeltype;
            }

            public String getModelword() {
                return modelword;
            }

            public void setModelword(String modelword) {
                this.modelword = modelword;
            }

            public String getModelwav() {
                return modelwav;
            }

            public void setModelwav(String modelwav) {
                this.modelwav = modelwav;
            }

            public String getModelwavlen() {
                return modelwavlen;
            }

            public void setModelwavlen(String modelwavlen) {
                this.modelwavlen = modelwavlen;
            }

            public int getRefuse_status() {
                return refuse_status;
            }

            public void setRefuse_status(int refuse_status) {
                this.refuse_status = refuse_status;
            }

            public List<ImgBean> getImg() {
                return img;
            }

            public void setImg(List<ImgBean> img) {
                this.img = img;
            }

            /**
             * Repeats the fields of the other sections' ImgBean; a change to one of these nested
             * classes does not carry over to the others.
             */
            public static class ImgBean {
                private String id;
                private String doc_sub_img;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getDoc_sub_img() {
                    return doc_sub_img;
                }

                public void setDoc_sub_img(String doc_sub_img) {
                    this.doc_sub_img = doc_sub_img;
                }
            }
        }

        /**
         * Header values of the note; unlike the sections, it has no status, modeltype or image
         * list, and it mixes String, int and Object fields.
         */
        public static class InfoBean {

            /**
             * A String here while the section ids are ints, so any comparison across beans needs a
             * conversion on one side.
             */
            private String id;
            /**
             * qid and doctor_id are ints that read as 0 when unset.
             */
            private int qid;
            private int doctor_id;
            private String title;
            private String first_submit_time;
            /**
             * Declared as Object, unlike the String first_submit_time beside it, so it may come
             * back as null, as text or as another type; check with instanceof before use.
             */
            private Object first_pass_time;
            private String doctor_submit_time;
            private String created;
            private String updated;
            /**
             * step, back_step and pay_step are independent ints; nothing enforces an order between
             * them, and each defaults to 0.
             */
            private int step;
            private int back_step;
            private int pay_step;
            /**
             * Fee is kept as text, so a value such as "12.50" must be parsed, for example with new
             * BigDecimal, before any arithmetic. A null or non-numeric fee fails at that parse,
             * not here.
             */
            private String fee;
            /**
             * Held as opaque text; nothing parses it or checks its format.
             */
            private String uuid;
            /**
             * is_return and is_settlement are ints rather than booleans, so any integer is
             * accepted, and 0 is also what an unset field reads as.
             */
            private int is_return;
            private int is_settlement;
            /**
             * Unlike the other times in this bean, this one is an int, so it cannot hold formatted
             * text and reads as 0 when unset.
             */
            private int settlement_time;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getQid() {
                return qid;
            }

            public void setQid(int qid) {
                this.qid = qid;
            }

            public int getDoctor_id() {
                return doctor_id;
            }

            public void setDoctor_id(int doctor_id) {
                this.doctor_id = doctor_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getFirst_submit_time() {
                return first_submit_time;
            }

            public void setFirst_submit_time(String first_submit_time) {
                this.first_submit_time = first_submit_time;
            }

            /**
             * Returns the raw Object; a caller expecting a String must check its type first, since
             * casting, say, a Double to String throws ClassCastException.
             */
            public Object getFirst_pass_time() {
                return first_pass_time;
            }

            public void setFirst_pass_time(Object first_pass_time) {
                this.first_pass_time = first_pass_time;
            }

            public String getDoctor_submit_time() {
                return doctor_submit_time;
            }

            public void setDoctor_submit_time(String doctor_submit_time) {
                this.doctor_submit_time = doctor_submit_time;
            }

            public String getCreated() {
                return created;
            }

            public void setCreated(String created) {
                this.created = created;
            }

            public String getUpdated() {
                return updated;
            }

            public void setUpdated(String updated) {
                this.updated = updated;
            }

            public int getStep() {
                return step;
            }

            public void setStep(int step) {
                this.step = step;
            }

            public int getBack_step() {
                return back_step;
            }

            public void setBack_step(int back_step) {
                this.back_step = back_step;
            }

            public int getPay_step() {
                return pay_step;
            }

            public void setPay_step(int pay_step) {
                this.pay_step = pay_step;
            }

            public String getFee() {
                return fee;
            }

            public void setFee(String fee) {
                this.fee = fee;
            }

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public int getIs_return() {
                return is_return;
            }

            public void setIs_return(int is_return) {
                this.is_return = is_return;
            }

            public int getIs_settlement() {
                return is_settlement;
            }

            public void setIs_settlement(int is_settlement) {
                this.is_settlement = is_settlement;
            }

            public int getSettlement_time() {
                return settlement_time;
            }

            public void setSettlement_time(int settlement_time) {
                this.settlement_time = settlement_time;
            }
        }

        /**
         * Uniform section with the same fields as DigestBean and an image list typed to
         * NoticeBean.ImgBean.
         */
        public static class NoticeBean {

            private int id;
            private int note_info_id;
            private int status;
            private int modeltype;
            private String modelword;
            private String modelwav;
            private String modelwavlen;
            private int refuse_status;
            /**
             * Replaced wholesale by setImg; nothing merges the old and new entries.
             */
            private List<ImgBean> img;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getNote_info_id() {
                return note_info_id;
            }

            public void setNote_info_id(int note_info_id) {
                this.note_info_id = note_info_id;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getModeltype() {
                return modeltype;
            }

            public void setModeltype(int modeltype) {
                this.modeltype = modeltype;
            }

            public String getModelword() {
                return modelword;
            }

            public void setModelword(String modelword) {
                this.modelword = modelword;
            }

            public String getModelwav() {
                return modelwav;
            }

            public void setModelwav(String modelwav) {
                this.modelwav = modelwav;
            }

            public String getModelwavlen() {
                return modelwavlen;
            }

            public void setModelwavlen(String modelwavlen) {
                this.modelwavlen = modelwavlen;
            }

            public int getRefuse_status() {
                return refuse_status;
            }

            public void setRefuse_status(int refuse_status) {
                this.refuse_status = refuse_status;
            }

            public List<ImgBean> getImg() {
                return img;
            }

            public void setImg(List<ImgBean> img) {
                this.img = img;
            }

            /**
             * Same two String fields as the other ImgBean classes, but a type of its own.
             */
            public static class ImgBean {

                private String id;
                private String doc_sub_img;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getDoc_sub_img() {
                    return doc_sub_img;
                }

                public void setDoc_sub_img(String doc_sub_img) {
                    this.doc_sub_img = doc_sub_img;
                }
            }
        }

        /**
         * Uniform section with the same fields and behaviour as NoticeBean; only the nested
         * ImgBean type differs.
         */
        public static class ProcesBean {

            private int id;
            private int note_info_id;
            private int status;
            private int modeltype;
            private String modelword;
            private String modelwav;
            private String modelwavlen;
            private int refuse_status;
            /**
             * Holds ProcesBean.ImgBean entries only; setting null returns it to the unset state.
             */
            private List<ImgBean> img;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getNote_info_id() {
                return note_info_id;
            }

            public void setNote_info_id(int note_info_id) {
                this.note_info_id = note_info_id;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getModeltype() {
                return modeltype;
            }

            public void setModeltype(int modeltype) {
                this.modeltype = modeltype;
            }

            public String getModelword() {
                return modelword;
            }

            public void setModelword(String modelword) {
                this.modelword = modelword;
            }

            public String getModelwav() {
                return modelwav;
            }

            public void setModelwav(String modelwav) {
                this.modelwav = modelwav;
            }

            public String getModelwavlen() {
                return modelwavlen;
            }

            public void setModelwavlen(String modelwavlen) {
                this.modelwavlen = modelwavlen;
            }

            public int getRefuse_status() {
                return refuse_status;
            }

            public void setRefuse_status(int refuse_status) {
                this.refuse_status = refuse_status;
            }

            public List<ImgBean> getImg() {
                return img;
            }

            public void setImg(List<ImgBean> img) {
                this.img = img;
            }

            public static class ImgBean {
                private String id;
                private String doc_sub_img;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getDoc_sub_img() {
                    return doc_sub_img;
                }

                public void setDoc_sub_img(String doc_sub_img) {
                    this.doc_sub_img = doc_sub_img;
                }
            }
        }

        /**
         * Last uniform section; like the others, it only stores and returns values.
         */
        public static class ViewBean {

            private int id;
            private int note_info_id;
            private int status;
            private int modeltype;
            private String modelword;
            private String modelwav;
            private String modelwavlen;
            private int refuse_status;
            /**
             * Typed to ViewBean.ImgBean; the getter hands out this same list.
             */
            private List<ImgBean> img;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getNote_info_id() {
                return note_info_id;
            }

            public void setNote_info_id(int note_info_id) {
                this.note_info_id = note_info_id;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getModeltype() {
                return modeltype;
            }

            public void setModeltype(int modeltype) {
                this.modeltype = modeltype;
            }

            public String getModelword() {
                return modelword;
            }

            public void setModelword(String modelword) {
                this.modelword = modelword;
            }

            public String getModelwav() {
                return modelwav;
            }

            public void setModelwav(String modelwav) {
                this.modelwav = modelwav;
            }

            public String getModelwavlen() {
                return modelwavlen;
            }

            public void setModelwavlen(String modelwavlen) {
                this.modelwavlen = modelwavlen;
            }

            public int getRefuse_status() {
                return refuse_status;
            }

            public void setRefuse_status(int refuse_status) {
                this.refuse_status = refuse_status;
            }

            public List<ImgBean> getImg() {
                return img;
            }

            public void setImg(List<ImgBean> img) {
                this.img = img;
            }

            /**
             * Same fields as the other ImgBean classes; a new instance has both fields null until
             * they are set.
             */
            public static class ImgBean {

                private String id;
                private String doc_sub_img;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getDoc_sub_img() {
                    return doc_sub_img;
                }

                public void setDoc_sub_img(String doc_sub_img) {
                    this.doc_sub_img = doc_sub_img;
                }
            }
        }
    }
}
