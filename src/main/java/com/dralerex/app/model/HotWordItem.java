/*
 * One hot search word with its id, timestamps and a deletion flag.
 */
package com.dralerex.app.model;

import java.util.Date;

public class HotWordItem {

    public Date gmtCreated;
    public Date gmtModified;
    public long id;
    public int isDeleted;
    public String word;
}
