/*
 * Database table record holding a book's title, author, translator, purblish and remainTime text
 * fields.
 */
package com.soltetor.viewer.model;

import com.garvirio.crema.module.db.TableObject;

public class BluetoothSendItem extends TableObject
{
    public String title;

    public String remainTime;
    
    public String purblish;
    
    public String author;
    
    public String translator;
}
