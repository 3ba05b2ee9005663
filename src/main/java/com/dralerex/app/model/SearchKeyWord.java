/*
 * Search keyword paired with a description text.
 */
package com.dralerex.app.model;

public class SearchKeyWord {
    public String word;
    public String desc;
}
