/*
 * Response wrapper holding a success flag and the list of hot words.
 */
package com.dralerex.app.model;

import java.util.List;

public class HotWordReturnData {

    public List<HotWordItem> data;
    public boolean success;
}
