/*
 * Holds a nested snapshot of a saved note: a top-level result with one DataBean, which carries
 * identifiers and timestamps plus a ContentBean grouping eight section objects and a list of
 * strings. Every class is a plain holder with a getter and setter per private field and no logic,
 * validation or copying, so whatever a caller or a reflective binder puts in comes back out
 * unchanged. Six sections share the same nine-field shape, and five of them declare their own
 * identical ImgBean type. Accessor names keep the field underscores, such as getBind_id, so
 * JavaBeans property names equal the field names.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * Adds only the data payload on top of whatever YLResult declares.
 */
public class SaveNoteDetailResult extends YLResult {
	
	/**
	 * Stays null until setData is called, so readers must null-check before walking into content.
	 */
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	/**
	 * Stores the reference itself; later changes to the passed DataBean show through this result.
	 */
	public void setData(DataBean data) {
		this.data = data;
	}

	/**
	 * Static nested, so an instance can be built with new DataBean() alone, without any outer
	 * result object; every field here, id included, is a String, so nothing is parsed or
	 * range-checked.
	 */
	public static class DataBean {

		private ContentBean content;
		private String bind_id;
		/**
		 * created and updated are kept as raw strings; any date parsing or comparison is left to
		 * callers, and plain string order need not match time order.
		 */
		private String created;
		private String id;
		private String status;
		private String type;
		private String updated;

		public ContentBean getContent() {
			return content;
		}

		/**
		 * Null is accepted and stored as is.
		 */
		public void setContent(ContentBean content) {
			this.content = content;
		}

		public String getBind_id() {
			return bind_id;
		}

		public void setBind_id(String bind_id) {
			this.bind_id = bind_id;
		}

		public String getCreated() {
			return created;
		}

		public void setCreated(String created) {
			this.created = created;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getUpdated() {
			return updated;
		}

		public void setUpdated(String updated) {
			this.updated = updated;
		}

		/**
		 * Any section, and refuse_remark, may be null, because no constructor or setter fills in
		 * defaults.
		 */
		public static class ContentBean {

			private BasicBean basic;
			private DigestBean digest;
			private EffectBean effect;
			private FeelBean feel;
			private InfoBean info;
			private NoticeBean notice;
			private ProcesBean proces;
			private ViewBean view;
			/**
			 * The only list here with a declared String element type; an empty list and null are
			 * both possible and differ for a caller that checks size.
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
			 * Returns the stored list itself, or null if it was never set.
			 */
			public List<String> getRefuse_remark() {
				return refuse_remark;
			}

			/**
			 * Keeps the caller's list object, so adding to it afterwards changes what
			 * getRefuse_remark returns.
			 */
			public void setRefuse_remark(List<String> refuse_remark) {
				this.refuse_remark = refuse_remark;
			}

			/**
			 * Most values come in pairs such as basicinfo and basicinfo_u; each pair is two
			 * independent fields with no syncing between them.
			 */
			public static class BasicBean {

				private String basicinfo;
				private String basicinfo_u;
				private String created;
				private String curecycle;
				/**
				 * Unlike the other _u fields this one is typed Object, so it can hold a string,
				 * number, map or null depending on what was assigned; cast only after an
				 * instanceof check.
				 */
				private Object curecycle_u;
				private String cureplan;
				private String cureplan_u;
				private String cureresult;
				private String cureresult_u;
				private String disetype;
				private String disetype_u;
				/**
				 * id, note_info_id, refuse_status and status are primitive ints that default to 0
				 * when never set, so an absent value and a real 0 look the same.
				 */
				private int id;
				private int note_info_id;
				private int refuse_status;
				private String sadhospital;
				private String sadhospital_u;
				private String sadtime;
				private String sadtime_u;
				private int status;
				private String updated;
				/**
				 * Wildcard element type: items can be read only as Object, and nothing but null
				 * can be added through this reference.
				 */
				private List<?> img;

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

				public String getCreated() {
					return created;
				}

				public void setCreated(String created) {
					this.created = created;
				}

				public String getCurecycle() {
					return curecycle;
				}

				public void setCurecycle(String curecycle) {
					this.curecycle = curecycle;
				}

				/**
				 * Returns the stored Object untouched; a caller that casts it to String like its
				 * neighbours risks a ClassCastException.
				 */
				public Object getCurecycle_u() {
					return curecycle_u;
				}

				public void setCurecycle_u(Object curecycle_u) {
					this.curecycle_u = curecycle_u;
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

				public int getRefuse_status() {
					return refuse_status;
				}

				public void setRefuse_status(int refuse_status) {
					this.refuse_status = refuse_status;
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

				public int getStatus() {
					return status;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public String getUpdated() {
					return updated;
				}

				public void setUpdated(String updated) {
					this.updated = updated;
				}

				/**
				 * Returns the live list, not a copy.
				 */
				public List<?> getImg() {
					return img;
				}

				public void setImg(List<?> img) {
					this.img = img;
				}
			}

			/**
			 * Same nine fields as EffectBean, FeelBean, NoticeBean, ProcesBean and ViewBean,
			 * except that img is List<?> here rather than a typed ImgBean list.
			 */
			public static class DigestBean {

				private int id;
				private int modeltype;
				private String modelwav;
				/**
				 * modelwavlen is a String while modeltype beside it is an int, so numeric use
				 * needs parsing by the caller, where a malformed value would fail.
				 */
				private String modelwavlen;
				private String modelword;
				private int note_info_id;
				private int refuse_status;
				private int status;
				/**
				 * Untyped elements cannot be moved into the typed img lists of the other sections
				 * without a conversion.
				 */
				private List<?> img;

				public int getId() {
					return id;
				}

				public void setId(int id) {
					this.id = id;
				}

				public int getModeltype() {
					return modeltype;
				}

				public void setModeltype(int modeltype) {
					this.modeltype = modeltype;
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

				public String getModelword() {
					return modelword;
				}

				public void setModelword(String modelword) {
					this.modelword = modelword;
				}

				public int getNote_info_id() {
					return note_info_id;
				}

				public void setNote_info_id(int note_info_id) {
					this.note_info_id = note_info_id;
				}

				public int getRefuse_status() {
					return refuse_status;
				}

				public void setRefuse_status(int refuse_status) {
					this.refuse_status = refuse_status;
				}

				public int getStatus() {
					return status;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public List<?> getImg() {
					return img;
				}

				public void setImg(List<?> img) {
					this.img = img;
				}
			}

			/**
			 * Shares its field layout with the other section beans, but no common supertype or
			 * interface links them, so code handling several sections must be written once per
			 * class.
			 */
			public static class EffectBean {

				private int id;
				private int modeltype;
				private String modelwav;
				private String modelwavlen;
				private String modelword;
				private int note_info_id;
				private int refuse_status;
				private int status;
				/**
				 * Typed by EffectBean.ImgBean; a list of FeelBean.ImgBean or any other section's
				 * ImgBean will not compile here despite identical fields.
				 */
				private List<ImgBean> img;

				public int getId() {
					return id;
				}

				public void setId(int id) {
					this.id = id;
				}

				public int getModeltype() {
					return modeltype;
				}

				public void setModeltype(int modeltype) {
					this.modeltype = modeltype;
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

				public String getModelword() {
					return modelword;
				}

				public void setModelword(String modelword) {
					this.modelword = modelword;
				}

				public int getNote_info_id() {
					return note_info_id;
				}

				public void setNote_info_id(int note_info_id) {
					this.note_info_id = note_info_id;
				}

				public int getRefuse_status() {
					return refuse_status;
				}

				public void setRefuse_status(int refuse_status) {
					this.refuse_status = refuse_status;
				}

				public int getStatus() {
					return status;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public List<ImgBean> getImg() {
					return img;
				}

				/**
				 * Stores the list reference directly; null is accepted.
				 */
				public void setImg(List<ImgBean> img) {
					this.img = img;
				}

				/**
				 * Both fields are Strings, id included, unlike the int id of the enclosing
				 * section.
				 */
				public static class ImgBean {

					private String doc_sub_img;
					private String id;

					public String getDoc_sub_img() {
						return doc_sub_img;
					}

					public void setDoc_sub_img(String doc_sub_img) {
						this.doc_sub_img = doc_sub_img;
					}

					public String getId() {
						return id;
					}

					public void setId(String id) {
						this.id = id;
					}
				}
			}

			/**
			 * Field-for-field copy of EffectBean; an edit to one is not reflected in the other and
			 * has to be made in each.
			 */
			public static class FeelBean {

				private int id;
				private int modeltype;
				private String modelwav;
				private String modelwavlen;
				private String modelword;
				private int note_info_id;
				private int refuse_status;
				private int status;
				/**
				 * Element type is FeelBean.ImgBean, a class distinct from every other ImgBean in
				 * this result.
				 */
				private List<ImgBean> img;

				public int getId() {
					return id;
				}

				public void setId(int id) {
					this.id = id;
				}

				public int getModeltype() {
					return modeltype;
				}

				public void setModeltype(int modeltype) {
					this.modeltype = modeltype;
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

				public String getModelword() {
					return modelword;
				}

				public void setModelword(String modelword) {
					this.modelword = modelword;
				}

				public int getNote_info_id() {
					return note_info_id;
				}

				public void setNote_info_id(int note_info_id) {
					this.note_info_id = note_info_id;
				}

				public int getRefuse_status() {
					return refuse_status;
				}

				public void setRefuse_status(int refuse_status) {
					this.refuse_status = refuse_status;
				}

				public int getStatus() {
					return status;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public List<ImgBean> getImg() {
					return img;
				}

				public void setImg(List<ImgBean> img) {
					this.img = img;
				}

				/**
				 * Duplicates the other ImgBean classes field for field, yet Java treats it as an
				 * unrelated type.
				 */
				public static class ImgBean {

					private String doc_sub_img;
					private String id;

					public String getDoc_sub_img() {
						return doc_sub_img;
					}

					public void setDoc_sub_img(String doc_sub_img) {
						this.doc_sub_img = doc_sub_img;
					}

					public String getId() {
						return id;
					}

					public void setId(String id) {
						this.id = id;
					}
				}
			}

			/**
			 * Unlike the section beans it has no img list or modelword fields, and its id is a
			 * String rather than an int.
			 */
			public static class InfoBean {

				/**
				 * back_step, step and pay_step are plain ints with no bounds checked here; any
				 * value, negatives included, is stored.
				 */
				private int back_step;
				private int doctor_id;
				private String doctor_submit_time;
				/**
				 * Held as text rather than a number, so arithmetic needs parsing and a malformed
				 * value fails in the caller.
				 */
				private String fee;
				/**
				 * Typed Object while the other time values are String or int, so its runtime class
				 * depends entirely on what was set.
				 */
				private Object first_pass_time;
				private String first_submit_time;
				private String id;
				private int is_return;
				/**
				 * An int rather than a boolean, as is is_return; any int is stored, and callers
				 * decide how to read values other than 0 and 1.
				 */
				private int is_settlement;
				private int pay_step;
				private int qid;
				/**
				 * The only time-named field held as an int; doctor_submit_time, first_submit_time,
				 * created and updated are Strings, so comparing them needs conversion.
				 */
				private int settlement_time;
				private int step;
				private String title;
				private String updated;
				private String uuid;
				private String created;

				public int getBack_step() {
					return back_step;
				}

				public void setBack_step(int back_step) {
					this.back_step = back_step;
				}

				public int getDoctor_id() {
					return doctor_id;
				}

				public void setDoctor_id(int doctor_id) {
					this.doctor_id = doctor_id;
				}

				public String getDoctor_submit_time() {
					return doctor_submit_time;
				}

				public void setDoctor_submit_time(String doctor_submit_time) {
					this.doctor_submit_time = doctor_submit_time;
				}

				public String getFee() {
					return fee;
				}

				public void setFee(String fee) {
					this.fee = fee;
				}

				public Object getFirst_pass_time() {
					return first_pass_time;
				}

				public void setFirst_pass_time(Object first_pass_time) {
					this.first_pass_time = first_pass_time;
				}

				public String getFirst_submit_time() {
					return first_submit_time;
				}

				public void setFirst_submit_time(String first_submit_time) {
					this.first_submit_time = first_submit_time;
				}

				public String getId() {
					return id;
				}

				public void setId(String id) {
					this.id = id;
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

				public int getPay_step() {
					return pay_step;
				}

				public void setPay_step(int pay_step) {
					this.pay_step = pay_step;
				}

				public int getQid() {
					return qid;
				}

				public void setQid(int qid) {
					this.qid = qid;
				}

				public int getSettlement_time() {
					return settlement_time;
				}

				public void setSettlement_time(int settlement_time) {
					this.settlement_time = settlement_time;
				}

				public int getStep() {
					return step;
				}

				public void setStep(int step) {
					this.step = step;
				}

				public String getTitle() {
					return title;
				}

				public void setTitle(String title) {
					this.title = title;
				}

				public String getUpdated() {
					return updated;
				}

				public void setUpdated(String updated) {
					this.updated = updated;
				}

				public String getUuid() {
					return uuid;
				}

				public void setUuid(String uuid) {
					this.uuid = uuid;
				}

				public String getCreated() {
					return created;
				}

				public void setCreated(String created) {
					this.created = created;
				}
			}

			/**
			 * Same layout as EffectBean, with its own ImgBean type.
			 */
			public static class NoticeBean {

				private int id;
				private int modeltype;
				private String modelwav;
				private String modelwavlen;
				private String modelword;
				private int note_info_id;
				private int refuse_status;
				private int status;
				private List<ImgBean> img;

				public int getId() {
					return id;
				}

				public void setId(int id) {
					this.id = id;
				}

				public int getModeltype() {
					return modeltype;
				}

				public void setModeltype(int modeltype) {
					this.modeltype = modeltype;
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

				public String getModelword() {
					return modelword;
				}

				public void setModelword(String modelword) {
					this.modelword = modelword;
				}

				public int getNote_info_id() {
					return note_info_id;
				}

				public void setNote_info_id(int note_info_id) {
					this.note_info_id = note_info_id;
				}

				public int getRefuse_status() {
					return refuse_status;
				}

				public void setRefuse_status(int refuse_status) {
					this.refuse_status = refuse_status;
				}

				public int getStatus() {
					return status;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public List<ImgBean> getImg() {
					return img;
				}

				public void setImg(List<ImgBean> img) {
					this.img = img;
				}

				public static class ImgBean {

					private String doc_sub_img;
					private String id;

					public String getDoc_sub_img() {
						return doc_sub_img;
					}

					public void setDoc_sub_img(String doc_sub_img) {
						this.doc_sub_img = doc_sub_img;
					}

					public String getId() {
						return id;
					}

					public void setId(String id) {
						this.id = id;
					}
				}
			}

			/**
			 * Same layout as EffectBean; status and refuse_status are independent ints, and
			 * nothing keeps them consistent.
			 */
			public static class ProcesBean {

				private int id;
				private int modeltype;
				private String modelwav;
				private String modelwavlen;
				private String modelword;
				private int note_info_id;
				private int refuse_status;
				private int status;
				private List<ImgBean> img;

				public int getId() {
					return id;
				}

				public void setId(int id) {
					this.id = id;
				}

				public int getModeltype() {
					return modeltype;
				}

				public void setModeltype(int modeltype) {
					this.modeltype = modeltype;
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

				public String getModelword() {
					return modelword;
				}

				public void setModelword(String modelword) {
					this.modelword = modelword;
				}

				public int getNote_info_id() {
					return note_info_id;
				}

				public void setNote_info_id(int note_info_id) {
					this.note_info_id = note_info_id;
				}

				public int getRefuse_status() {
					return refuse_status;
				}

				public void setRefuse_status(int refuse_status) {
					this.refuse_status = refuse_status;
				}

				public int getStatus() {
					return status;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public List<ImgBean> getImg() {
					return img;
				}

				public void setImg(List<ImgBean> img) {
					this.img = img;
				}

				public static class ImgBean {

					private String doc_sub_img;
					private String id;

					public String getDoc_sub_img() {
						return doc_sub_img;
					}

					public void setDoc_sub_img(String doc_sub_img) {
						this.doc_sub_img = doc_sub_img;
					}

					public String getId() {
						return id;
					}

					public void setId(String id) {
						this.id = id;
					}
				}
			}

			/**
			 * Last of the six sections sharing the nine-field layout; a field added to one of them
			 * is not added to the others.
			 */
			public static class ViewBean {

				private int id;
				private int modeltype;
				private String modelwav;
				private String modelwavlen;
				private String modelword;
				private int note_info_id;
				private int refuse_status;
				private int status;
				private List<ImgBean> img;

				public int getId() {
					return id;
				}

				public void setId(int id) {
					this.id = id;
				}

				public int getModeltype() {
					return modeltype;
				}

				public void setModeltype(int modeltype) {
					this.modeltype = modeltype;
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

				public String getModelword() {
					return modelword;
				}

				public void setModelword(String modelword) {
					this.modelword = modelword;
				}

				public int getNote_info_id() {
					return note_info_id;
				}

				public void setNote_info_id(int note_info_id) {
					this.note_info_id = note_info_id;
				}

				public int getRefuse_status() {
					return refuse_status;
				}

				public void setRefuse_status(int refuse_status) {
					this.refuse_status = refuse_status;
				}

				public int getStatus() {
					return status;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public List<ImgBean> getImg() {
					return img;
				}

				public void setImg(List<ImgBean> img) {
					this.img = img;
				}

				/**
				 * A change to this ImgBean, such as a new field, must be repeated in the four
				 * other ImgBean classes to keep the sections alike.
				 */
				public static class ImgBean {

					private String doc_sub_img;
					private String id;

					public String getDoc_sub_img() {
						return doc_sub_img;
					}

					public void setDoc_sub_img(String doc_sub_img) {
						this.doc_sub_img = doc_sub_img;
					}

					public String getId() {
						return id;
					}

					public void setId(String id) {
						this.id = id;
					}
				}
			}
		}
	}
}
