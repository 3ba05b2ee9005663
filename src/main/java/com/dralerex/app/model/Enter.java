package com.dralerex.app.model;

/**
 * An entry view of the home page data (IndexView).
 */
public class Enter {
}
