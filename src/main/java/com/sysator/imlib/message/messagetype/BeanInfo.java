/*
 * Sender details shared by message payloads: sender id, name, icon, a time string, a co-work flag,
 * and a WorkForce flag that starts as true. getColorFlag derives a small number from the sender
 * id.
 */
package com.sysator.imlib.message.messagetype;

public class BeanInfo {

    private boolean WorkForce=true;
    private int headcolor;
    private String send_user_id;
    private String icon;
    private String send_user_name;
    private String time;
    //共同体
    private boolean is_co_work;

    public boolean isIs_co_work() {
        return is_co_work;
    }

    public void setIs_co_work(boolean is_co_work) {
        this.is_co_work = is_co_work;
    }

    public String getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_id(String send_user_id) {
        this.send_user_id = send_user_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSend_user_name() {
        return send_user_name;
    }

    public void setSend_user_name(String send_user_name) {
        this.send_user_name = send_user_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    /**
     * Parses the last character of send_user_id as a digit and maps 5 to 9 onto 4 to 0 through 9
     * minus the digit, so the result is 0 to 4. For example, id "1027" gives 7, then 9-7 = 2. A
     * null or empty id returns 6. A last character that is not a digit makes Integer.parseInt
     * throw NumberFormatException.
     */
    public int getColorFlag() {
        String str=this.getSend_user_id();
        if(str!=null&&str.length()>0){
            int sign=Integer.parseInt(str.substring(str.length()-1,str.length()));
            if(sign>4){
                sign=9-sign;
            }
            return sign;
        }
        return 6;
    }

    public void setColorFlag(int colorFlag) {
        this.headcolor = colorFlag;
    }

    public boolean isWorkForce() {
        return WorkForce;
    }

    public void setWorkForce(boolean workForce) {
        WorkForce = workForce;
    }
}
