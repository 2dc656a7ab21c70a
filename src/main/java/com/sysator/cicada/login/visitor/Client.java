/*
 * Gson model holding one integer read from the book_status JSON field.
 */
package com.sysator.cicada.login.visitor;

import com.google.gson.annotations.SerializedName;

public class Client {

    @SerializedName("book_status")
    private int bookStatus;

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }
}
