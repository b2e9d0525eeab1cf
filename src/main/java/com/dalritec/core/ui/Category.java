package com.dalritec.core.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One category: a tab of UICategoryRecyclerView or a cell of BaseCategoryFragment's grid.
 * itemType is 1 or 2 for the grid's headers, 3 for a chosen ("mine") category and 4 for an
 * offered one; title is shown, titleCode is what the server knows it by. number is a count the
 * caller attaches to the category.
 */
public class Category implements MultiItemEntity, Parcelable {
    public int itemType;
    public String title;
    public String titleCode;
    public int number;

    public Category(int itemType, String title, String titleCode) {
        // number starts at 0 when not given.
        this(itemType, title, titleCode, 0);
    }

    public Category(int itemType, String title, String titleCode, int number) {
        this.itemType = itemType;
        this.title = title;
        this.titleCode = titleCode;
        this.number = number;
    }

    protected Category(Parcel in) {
        // Must read the fields in the order writeToParcel writes them: type, title, code, number.
        itemType = in.readInt();
        title = in.readString();
        titleCode = in.readString();
        number = in.readInt();
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeString(title);
        dest.writeString(titleCode);
        dest.writeInt(number);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so there are no special contents.
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public String toString() {
        // number is left out of this text.
        return "Category{" + itemType + ", " + title + ", " + titleCode + "}";
    }
}
