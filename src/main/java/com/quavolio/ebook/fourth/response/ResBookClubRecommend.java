/*
 * A CremaJsonObject response whose content list holds items, each with product_id, product_name,
 * rent_count, created_at, published_at and ebook_code.
 */
package com.quavolio.ebook.fourth.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResBookClubRecommend extends CremaJsonObject {
    public ArrayList<contentObject> content;


    public class contentObject extends CremaJsonObject {
        public int product_id;
        public String product_name;
        public int rent_count;
        public String created_at;
        public String published_at;
        public String ebook_code;
    }


}
