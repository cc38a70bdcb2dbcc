/*
 * Carries one entry's fields (name, address, code, phone, note, extra, category, two counts and a
 * selected flag) between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor move the same fields in the same order, and CREATOR is what the framework calls to
 * rebuild an instance. The items list is never written to the parcel.
 */
package com.renbevan.safetykeeper.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HandicapFindDataVO implements Parcelable {

	/**
	 * The framework looks up this static CREATOR to rebuild instances; newArray returns an array
	 * of nulls of the requested size.
	 */
	public static final Creator<HandicapFindDataVO> CREATOR = new Creator<HandicapFindDataVO>() {
		@Override
		public HandicapFindDataVO createFromParcel(Parcel in) {
			return new HandicapFindDataVO(in);
		}

		@Override
		public HandicapFindDataVO[] newArray(int size) {
			return new HandicapFindDataVO[size];
		}
	};
	public String address;
	public String category;
	public int count;
	public String extra;
	/**
	 * Raw list with no element type; because it is not parceled, an instance rebuilt from a Parcel
	 * has items null.
	 */
	public ArrayList items;
	public String name;
	public String note;
	public boolean selected;
	public String code;
	public String phone;
	public int totalCount;

	
	public HandicapFindDataVO(){
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes (two ints, seven strings, one byte);
	 * changing one order without the other shifts every later field.
	 */
	public HandicapFindDataVO(Parcel in) {
		count = in.readInt();
		totalCount = in.readInt();
		name = in.readString();
		address = in.readString();
		code = in.readString();
		phone = in.readString();
		note = in.readString();
		extra = in.readString();
		category = in.readString();
		// The flag travels as a byte, 1 for true and 0 for false; any nonzero byte reads back as
		// true.
		selected = (in.readByte() != 0);
	}

	public String getAddress() {
		return address;
	}
	public String getPhone() {
		return phone;
	}
	public String getCode() {
		return code;
	}

	public ArrayList getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getNote() {
		return note;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(count);
		dest.writeInt(totalCount);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(code);
		dest.writeString(phone);
		dest.writeString(note);
		dest.writeString(extra);
		dest.writeString(category);
		dest.writeByte((byte) (selected ? 1 : 0));
	}
}
