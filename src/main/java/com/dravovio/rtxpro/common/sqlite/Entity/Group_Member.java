/*
 * Holds one member of a group: the columns of the Group_Member table plus userNameLength,
 * nameLength and sortLetter, which the table does not store. writeToParcel writes the int id and
 * ten strings in one fixed order, and CREATOR reads them back through the setters in the same
 * order. sortLetter is outside both the parcel and toString, so it survives only within the
 * original object. Adding a parceled field means inserting it at the same position in both
 * writeToParcel and createFromParcel.
 */
package com.dravovio.rtxpro.common.sqlite.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 讨论组成员表
 */

public class Group_Member implements Parcelable {
    private int id;
    private String groupid = null; // id
    private String memberCount = null; // 成员数目
    private String userNameLength = null; // 成员登陆名长度
    private String userName = null; // 成员登陆名
    private String nameLength = null; // 成员昵称长度
    private String name = null; // 成员昵称
    private String userLoginState = null; // 登陆状态
    private String userState = null; // 用户状态
    private String gender = null; // 性别
    private String memberProperty = null; //用户权限
    /**
     * Set only through setSortLetter and null by default. It is not parceled, so an unparceled
     * copy has it null.
     */
    private String sortLetter; // 显示数据拼音的首字母

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are among the contents, since only an int and
        // strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written first as an int. createFromParcel must read it with readInt before the
        // strings so that every later string lands in the right field.
        dest.writeInt(id);
        dest.writeString(groupid);
        dest.writeString(memberCount);
        dest.writeString(userNameLength);
        dest.writeString(userName);
        dest.writeString(nameLength);
        dest.writeString(name);
        dest.writeString(userLoginState);
        dest.writeString(userState);
        dest.writeString(gender);
        // memberProperty is the last value written, and it matches the last setter called in
        // createFromParcel.
        dest.writeString(memberProperty);
    }


    public static final Parcelable.Creator<Group_Member> CREATOR = new Creator<Group_Member>() {
        @Override
        public Group_Member[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable array unmarshalling
            // expects.
            return new Group_Member[size];
        }

        @Override
        public Group_Member createFromParcel(Parcel source) {
            // The new member starts with every field null and id 0. The setters below restore ten
            // strings in write order, and sortLetter stays null.
            Group_Member member = new Group_Member();
            member.setId(source.readInt());
            member.setGroupid(source.readString());
            member.setMemberCount(source.readString());
            member.setUserNameLength(source.readString());
            member.setUserName(source.readString());
            member.setNameLength(source.readString());
            member.setName(source.readString());
            member.setUserLoginState(source.readString());
            member.setUserState(source.readString());
            member.setGender(source.readString());
            member.setMemberProperty(source.readString());
            return member;
        }
    };


    public int getId() {
        return id;
    }

    public void setId(int id) {
        // this is needed because the parameter has the same name as the field.
        this.id = id;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public String getUserNameLength() {
        return userNameLength;
    }

    public void setUserNameLength(String userNameLength) {
        this.userNameLength = userNameLength;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNameLength() {
        return nameLength;
    }

    public void setNameLength(String nameLength) {
        this.nameLength = nameLength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserLoginState() {
        return userLoginState;
    }

    public void setUserLoginState(String userLoginState) {
        this.userLoginState = userLoginState;
    }

    public String getUserState() {
        return userState;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMemberProperty() {
        return memberProperty;
    }

    public void setMemberProperty(String memberProperty) {
        this.memberProperty = memberProperty;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    @Override
    public String toString() {
        // Lists every parceled field but omits sortLetter, so two members that differ only in sort
        // letter print the same.
        return "Group_Member [id=" + id + ", groupid=" + groupid + ", memberCount=" + memberCount
                + ", userNameLength=" + userNameLength + ", userName=" + userName + ", nameLength="
                + nameLength + ", name=" + name + ", userLoginState=" + userLoginState + ", userState=" + userState
                + ", gender=" + gender + ", memberProperty=" + memberProperty + "]";
    }


}
