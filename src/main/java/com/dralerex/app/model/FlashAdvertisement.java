/*
 * Launch image record with id, creation and modification times and a deletion flag.
 */
package com.dralerex.app.model;

import java.util.Date;

public class FlashAdvertisement {
    public int id;
    public String launchImg;
    public Date gmtCreated;
    public Date gmtModified;
    public int isDeleted;
}
