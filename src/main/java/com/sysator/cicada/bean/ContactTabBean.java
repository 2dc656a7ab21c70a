/*
 * Describes one contact tab as a name with a user count and a user group number, all set by the
 * constructor and changeable afterwards through setters.
 */
package com.sysator.cicada.bean;

public class ContactTabBean {
    /**
     * Name : 全部联系人
     * UserCount : 16
     * UserGroup : 0
     */

    private String Name;
    private int UserCount;
    private int UserGroup;

    /**
     * This is the only constructor, so code creating a tab with new must supply all three values
     * up front.
     */
    public ContactTabBean(String name, int userCount, int userGroup) {
        Name = name;
        UserCount = userCount;
        UserGroup = userGroup;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public int getUserCount() {
        return UserCount;
    }

    public void setUserCount(int UserCount) {
        this.UserCount = UserCount;
    }

    public int getUserGroup() {
        return UserGroup;
    }

    public void setUserGroup(int UserGroup) {
        this.UserGroup = UserGroup;
    }
}
