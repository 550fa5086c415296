/*
 * Stand-in for the game platform SDK, not the SDK itself: the order the game asks to be paid.
 */
package com.qdazzle.commonsdk;

public class PayData {
    public int price;
    public int amount;
    public int exchange;
    public String roleId;
    public String roleName;
    public String userId;
    public String userName;
    public String serverId;
    public String serverName;
    public String moneyName;
    public String desc;
    public String order;
    public String extra;

    @Override
    public String toString() {
        return "price=" + price + " amount=" + amount + " exchange=" + exchange + " roleId=" + roleId
                + " roleName=" + roleName + " userId=" + userId + " userName=" + userName
                + " serverId=" + serverId + " serverName=" + serverName + " moneyName=" + moneyName
                + " desc=" + desc + " order=" + order + " extra=" + extra;
    }
}
