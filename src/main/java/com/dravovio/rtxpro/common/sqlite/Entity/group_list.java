/*
 * Holds one group's row values and carries them across Android Parcels. writeToParcel writes the
 * int ID and then nine strings in a fixed order. CREATOR reads them back in that same order
 * through the setters, so a field added or moved must change both sides together.
 */
package com.dravovio.rtxpro.common.sqlite.Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class group_list implements Parcelable {
	
	private int ID;
	private String groupid;
	private String name;
	private String groupnamepy;
	private String description;
	private String number;
	private String onlineNumber;
	/**
	 * ID is an int, while counts such as number and onlineNumber are kept as strings.
	 */
	private String recieveState;
	private String Access;
	private String groupType;
	
	

	/**
	 * Rebuilds an instance by reading in exactly the order writeToParcel writes. A mismatch would
	 * shift every later value into the wrong field without raising any error.
	 */
	public static final Parcelable.Creator<group_list> CREATOR = new Parcelable.Creator<group_list>() {
		public group_list createFromParcel(Parcel source) {
			group_list group = new group_list();

			group.setID(source.readInt());
			group.setGroupid(source.readString());
			group.setName(source.readString());
			group.setGroupnamepy(source.readString());
			group.setDescription(source.readString());
			group.setNumber(source.readString());
			group.setOnlineNumber(source.readString());
			group.setRecieveState(source.readString());
			group.setAccess(source.readString());
			group.setGroupType(source.readString());

			return group;
		}

		// Supplies the typed array the platform needs when unparceling lists of groups.
		public group_list[] newArray(int size) {
			return new group_list[size];
		}
	};

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	public int describeContents() {

		return 0;
	}

	/**
	 * flags is ignored; strings may be null, since Parcel.writeString accepts null and readString
	 * returns it.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ID);
		dest.writeString(groupid);
		dest.writeString(name);
		dest.writeString(groupnamepy);
		dest.writeString(description);
		dest.writeString(number);
		dest.writeString(onlineNumber);
		dest.writeString(recieveState);
		dest.writeString(Access);
		dest.writeString(groupType);

	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupnamepy() {
		return groupnamepy;
	}

	public void setGroupnamepy(String groupnamepy) {
		this.groupnamepy = groupnamepy;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getOnlineNumber() {
		return onlineNumber;
	}

	public void setOnlineNumber(String onlineNumber) {
		this.onlineNumber = onlineNumber;
	}

	public String getRecieveState() {
		return recieveState;
	}

	public void setRecieveState(String recieveState) {
		this.recieveState = recieveState;
	}

	public String getAccess() {
		return Access;
	}

	public void setAccess(String access) {
		Access = access;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

}
