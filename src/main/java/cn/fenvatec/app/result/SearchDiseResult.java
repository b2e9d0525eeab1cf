/*
 * Wraps a list of Dise entries, each an id and keyword that Android can pass between components as
 * a Parcelable.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class SearchDiseResult extends YLResult {
    private List<Dise> data;

    /**
     * Returns the list itself, or null if none was set.
     */
    public List<Dise> getDises() {
        return data;
    }

    public static class Dise implements Parcelable {
        private int id;
        private String keyword;

        public int getId() {
            return id;
        }

        public String getName() {
            return keyword;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes id, then keyword; Dise(Parcel) must read them in this same order, or the int and
         * the string would be misread.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.keyword);
        }

        public Dise() {
        }

        public Dise(Parcel in) {
            this.id = in.readInt();
            this.keyword = in.readString();
        }

        /**
         * Android uses this to rebuild entries; newArray only allocates, leaving every slot null.
         */
        public static final Parcelable.Creator<Dise> CREATOR = new Parcelable.Creator<Dise>() {
            @Override
            public Dise createFromParcel(Parcel source) {
                return new Dise(source);
            }

            @Override
            public Dise[] newArray(int size) {
                return new Dise[size];
            }
        };
    }
}
